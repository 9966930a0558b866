package cat.gencat.pica.api.peticio.core.engine.sftp.impl;

import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.beans.Requeridor;
import cat.gencat.pica.api.peticio.core.engine.sftp.impl.vfs.VFSSFtpFactory;
import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;

/**
 * Factoria que obté i crea una implementació d'accés als serveis de PICA.
 * Serveix per abstreure el tipus de connexió que realitzem a PICA amb un mètode comú per a totes les implementacions.
 */
public class SFtpImplFactory
{
	/**
	 * Constructor privat per evitar la instanciació.
	 */
	private SFtpImplFactory(){
	
	}
	
	/**
	 * Retorna la implementació d'accés a la API de PICA Asíncron.
	 * 
	 * @return la implementació d'accés a la API de PICA Asíncron a través de VFS SFtp.
	 * @throws PICAServiceException si no s'ha pogut obtenir la implementació.
	 */
	public static ISFtpAsincronImpl getVFSSFtpAsincronImpl(Requeridor req, ProducteModalitat prodMod) throws PICAServiceException{
		
		// Uses the same factory call as PICASFtpAsincron.getAsincronService. Any failure,
		// including runtime exceptions, is turned into a PICAServiceException, so callers only
		// need to handle that one checked type.
		try{
			return VFSSFtpFactory.getVFSSFtpAsincronServiceInstance(req, prodMod);
		}catch(Exception e){
			throw new PICAServiceException(e);
		}
		
	}
	
}
