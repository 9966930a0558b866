package cat.gencat.pica.api.peticio.core;

import cat.gencat.pica.api.peticio.conf.Constantes;
import cat.gencat.pica.api.peticio.core.engine.sftp.PICASFtpAsincron;
import cat.gencat.pica.api.peticio.core.engine.ws.PICAWebServiceAsincron;
import cat.gencat.pica.api.peticio.core.engine.ws.PICAWebServiceSincron;
import cat.gencat.pica.api.peticio.core.exception.PICAException;

public class PICAServiceFactory {

	private PICAServiceFactory() {
		
	}
	
	/**
	 * Crear una instància Sincrona del tipus de WS
	 * @return IPICAServiceSincron
	 * @throws PICAException
	 */
	public static IPICAServiceSincron getPICAWSSincronServiceInstance()
			throws PICAException {
		// Each factory method returns a new instance, and none is shared.
		return new PICAWebServiceSincron();
	}

	/**
	 * Crear una instància Asincrona del tipus de WS
	 * @return IPICAServiceAsincron
	 * @throws PICAException
	 */
	public static IPICAServiceAsincron getPICAWSAsincronServiceInstance()
			throws PICAException {
		return new PICAWebServiceAsincron();
	}

	/**
	 * Crear una instància Asincrona del tipus de SFTP.
	 * @return IPICAServiceAsincron
	 * @throws PICAException
	 */
	public static IPICAServiceAsincron getPICASFTPAsincronServiceInstance()
			throws PICAException {
		return new PICASFtpAsincron();
	}

	/**
	 * Crea una instància Sincrona del tipus serveiUrl
	 * @return IPICAServiceSincron
	 * @throws PICAException
	 */
	public static IPICAServiceSincron getServiceSincron(final String serveiUrl) throws PICAException {
		// serveiUrl is not inspected; every call returns a new synchronous web-service instance.
		return PICAServiceFactory.getPICAWSSincronServiceInstance();
	}

	/**
	 * Crea una instància Asincrona del tipus serveiUrl
	 * @return IPICAServiceAsincron
	 * @throws PICAException 
	 */
	public static IPICAServiceAsincron getServiceAsincron(final String serveiUrl) throws PICAException {
		
		final String serveiUrlNuevo = serveiUrl.toLowerCase().trim();
		
		// http and https go to the web-service engine and sftp to the SFTP engine. Any other
		// scheme raises PICAException quoting the URL as given.
		if (!serveiUrlNuevo.startsWith (Constantes.PROTOCOL_HTTP) && !serveiUrlNuevo.startsWith (Constantes.PROTOCOL_HTTPS)) {
			if (serveiUrlNuevo.startsWith (Constantes.PROTOCOL_SFTP)) {
				return PICAServiceFactory.getPICASFTPAsincronServiceInstance();
			}
			throw new PICAException ("No existeix cap servei per a al protocol indicat: " + serveiUrl);
		}
		return PICAServiceFactory.getPICAWSAsincronServiceInstance();
	}
}
