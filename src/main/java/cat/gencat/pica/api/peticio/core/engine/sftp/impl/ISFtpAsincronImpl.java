package cat.gencat.pica.api.peticio.core.engine.sftp.impl;

import cat.gencat.pica.api.peticio.conf.Constantes;
import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;

import com.generalitat.mp.ws.CridaAsincronaResponseDocument;
import com.generalitat.mp.ws.ObtindreResultatResponseDocument;

import net.gencat.scsp.esquemes.peticion.PeticionDocument;

/**
 * Interfície amb els mètodes que implementen el connector amb el servei Asíncron de PICA.
 * Serveix per abstreure el tipus de connexió que realitzem a PICA amb un mètode comú per a totes les implementacions.
 */
public interface ISFtpAsincronImpl{

	/**
	 * Estableix el format de la petició.
	 * 
	 * @param format tipus de format definit en Constantes.FormatoPeticion.
	 */
	void setFormatPeticio(Constantes.FormatoPeticion format);

	/**
	 * Establim el temps màxim el qual estarem en espera de resposta continuada (en milisegons).
	 * 
	 * @param timeout el valor del timeout en milisegons a establir.
	 * @throws PICAServiceException
	 */
	void setTimeout(long timeout) throws PICAServiceException;

	/**
	 * Establim la versió del SOAP que serà utilitzada en la invocació dels serveis de PICA.
	 * 
	 * @param soapVersion la versió del SOAP a establir. Consultar les possibles opcions a Constantes.SOAPVersion.
	 * @throws PICAServiceException
	 */
	public void setSoapVersion(Constantes.SOAPVersion soapVersion) throws PICAServiceException;
	
	/**
	 * Envia la petició al servei asíncron de PICA.
	 * Retorna un objecte de tipus CridaAsincronaResponseDocument amb la informació de confirmació de la petició.
	 *
	 * @param peticio la petició a enviar.
	 * @return objecte de tipus CridaAsincronaResponseDocument amb la confirmació de la petició.
	 * @throws PICAServiceException
	 */
	public CridaAsincronaResponseDocument enviarPeticio(PeticionDocument.Peticion peticio) throws PICAServiceException;

	/**
	 * Obté del servei asíncron de PICA el resultat de la petició.
	 *
	 * @param peticio la petició de la qual es vol obtenir el resultat.
	 * @return objecte de tipus ObtindreResultatResponseDocument amb el resultat de la petició.
	 * @throws PICAServiceException
	 */
	public ObtindreResultatResponseDocument obtindreResultat(PeticionDocument.Peticion peticio) throws PICAServiceException;
}
