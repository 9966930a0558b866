package cat.gencat.pica.api.peticio.core.engine.sftp;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.EstatAsincron;
import cat.gencat.pica.api.peticio.conf.Constantes;
import cat.gencat.pica.api.peticio.core.IPICAServiceAsincron;
import cat.gencat.pica.api.peticio.core.engine.PICAServiceAsincron;
import cat.gencat.pica.api.peticio.core.engine.sftp.impl.ISFtpAsincronImpl;
import cat.gencat.pica.api.peticio.core.engine.sftp.impl.vfs.VFSSFtpFactory;
import cat.gencat.pica.api.peticio.core.exception.PICAException;
import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;

import com.generalitat.mp.ws.CridaAsincronaResponseDocument;
import com.generalitat.mp.ws.ObtindreResultatResponseDocument;

import java.util.List;

/**
 * Classe què implementa l'API de cara al requeridor per realitzar peticions de PICA Asíncron a través de VFS SFtp.
 * Amb un objecte d'aquesta classe podrem enviar peticions asíncrones (ferPeticioAlServei), rebent una confirmació
 * de la petició, i obtenir-ne després el resultat (obtindreResultatPeticio).
 */
public class PICASFtpAsincron extends PICAServiceAsincron implements IPICAServiceAsincron
{
	/**
	 * Instància del servei asíncron a implementar.
	 */
	private ISFtpAsincronImpl service;

	/**
	 * Extensió del format de petició.
	 */
	protected String formatoExt;

	/**
	 * Estableix el format de la petició, tant en aquest objecte com en el servei asíncron.
	 * 
	 * @param format tipus de format definit en Constantes.FormatoPeticion.
	 * @throws PICAException.
	 */

	@Override
	public void setFormatPeticio(Constantes.FormatoPeticion format) throws PICAException
	{

		// The parent setter runs first. If it throws, the SFtp service is never updated, and both
		// keep the same format.
		super.setFormatPeticio(format);			
		// This call may create the service, which then captures the current req and prodMod.
		getAsincronService().setFormatPeticio(format);
	}

	/**
	 * Establim el temps màxim el qual estarem en espera de resposta continuada en milisegons.
	 * 
	 * @param milisegons el temps en milisegons a establir.
	 * @throws PICAServiceException
	 */
	public void setCridaTimeout(long milisegons) throws PICAServiceException
	{
	
		// The timeout is stored only in the SFtp service. Calling this setter also creates the
		// service if it does not exist yet.
		getAsincronService().setTimeout(milisegons);
	}

	/**
	 * Establim la versió del SOAP que serà utilitzada en la invocació dels serveis de PICA.
	 * 
	 * @param soapVersion la versió del SOAP a establir. Consultar les possibles opcions a Constantes.SOAPVersion.
	 * @throws PICAServiceException
	 */
	public void setSOAPVersion(Constantes.SOAPVersion soapVersion) throws PICAServiceException
	{

		// The SOAP version is stored only in the SFtp service, which is created on first use if
		// needed.
		getAsincronService().setSoapVersion(soapVersion);
	}

	
	/**
	 * Envia la petició al servei asíncron de PICA.
	 * Prèviament s'ha d'haver omplert l'objecte amb les dades de la petició. 
	 * Retorna un objecte de tipus CridaAsincronaResponseDocument amb la informació de confirmació de la petició.
	 *
	 * @return objecte de tipus CridaAsincronaResponseDocument amb la confirmació de la petició.
	 * @throws PICAServiceException
	 */
	public CridaAsincronaResponseDocument ferPeticioAlServei() throws PICAServiceException
	{

		// Any exception, including a failed validation, reaches the caller wrapped in a
		// PICAServiceException.
		try
		{
			// Validation runs before sending, so a rejected request is never passed to the
			// service.
			validatePetition(peticio, peticio);

			return getAsincronService().enviarPeticio(this.peticio);
		}
		catch (Exception ex)
		{
			throw new PICAServiceException(ex);
		}
	}	
	
	/**
	 * Retorna la llista de Dades Específiques d'una resposta rebuda a través de l'objecte
	 * ObtindreResultatResponseDocument.
	 * 
	 * @param response objecte de tipus ObtindreResultatResponseDocument el qual conté tota la informació asociada a la
	 *            resposta asíncrona.
	 * @return Una llista d'elements de tipus DadesEspecifiques amb les dades específiques obtingudes a la resposta.
	 * @throws PICAException si no s'ha trobat l'element.
	 */
	@Override
	public List<DadesEspecifiques> getDadesEspecifiquesResposta(ObtindreResultatResponseDocument response) throws PICAException{
		// The override widens the inherited method from protected to public, so callers of this
		// class can use it directly.
		return super.getDadesEspecifiquesResposta(response);
	}
	
	/**
	 * Obtenir i construir informació de l'Estat de la Petició d'una resposta de tipus confirmacionPeticion (Consistent en
	 * bàsicament el codi d'estat, temps estimat per rebre resposta i possible literal del error).
	 * Rep com a paràmetre un objecte de tipus CridaAsincronaResponseDocument amb la resposta obtinguda prèviament
	 * pel mètode ferPeticioAlServei().
	 * Retorna un objecte de tipus EstatAsincron amb l'estat de la resposta de la petició asíncrona.
	 * 
	 * @param response objecte de tipus CridaAsincronaResponseDocument amb la resposta prèviament obtinguda amb el
	 *            mètode ferPeticioAlServei().
	 * @return objecte de tipus EstatAsincron amb l'estat de la resposta de la petició asíncrona.
	 * @throws PICAException
	 */
	@Override
	public EstatAsincron getEstatPeticio(CridaAsincronaResponseDocument response) throws PICAException{
		// Widened to public so callers can read the confirmation returned by ferPeticioAlServei.
		return super.getEstatPeticio(response);
	}
	
	/**
	 * Obtenir i construir informació de l'Estat de la Petició d'una resposta de tipus Respuesta (Consistent en bàsicament
	 * el codi d'estat, temps estimat per rebre resposta i possible literal del error).
	 * Rep com a paràmetre un objecte de tipus ObtindreResultatResponseDocument amb la resposta Respuesta creada
	 * prèviament pel mètode obtindreResultatPeticio().
	 * Retorna un objecte de tipus EstatAsincron amb l'estat de la resposta de la petició.
	 * 
	 * @param response objecte de tipus ObtindreResultatResponseDocument amb la resposta prèviament obtinguda amb el
	 *            mètode obtindreResultatPeticio().
	 * @return objecte de tipus EstatAsincron amb l'estat de la resposta de la petició asíncrona.
	 * @throws PICAException
	 */
	@Override
	public EstatAsincron getEstatPeticio(ObtindreResultatResponseDocument response) throws PICAException{
		// Widened to public so callers can read the state of a result returned by
		// obtindreResultatPeticio.
		return super.getEstatPeticio(response);
	}
	
	/**
	 * Obté del servei asíncron de PICA el resultat de la petició i en valida la resposta.
	 *
	 * @return objecte de tipus ObtindreResultatResponseDocument amb el resultat de la petició.
	 * @throws PICAServiceException
	 */
	public ObtindreResultatResponseDocument obtindreResultatPeticio() throws PICAServiceException
	{

		try
		{
			
			// The same peticio object used for the send is passed here to identify which result to
			// fetch.
			ObtindreResultatResponseDocument resposta = getAsincronService().obtindreResultat(peticio);			

			// The response is validated before it is returned. A missing ObtindreResultatResponse
			// raises NullPointerException, which the catch below wraps.
			validateResponse(
				resposta.getObtindreResultatResponse(),
				resposta.getObtindreResultatResponse().getRespuesta());
			
			return resposta;
		}
		catch (Exception ex)
		{
			throw new PICAServiceException(ex);
		}
	}

	/**
	 * Retorna la implementació instanciada del servei SFtp Asincron.
	 * Si aquesta no ha estat instanciada previament, es crearà automàticament.
	 * 
	 * @return implementació instanciada del servei SFtp Asincron.
	 */
	protected ISFtpAsincronImpl getAsincronService()
	{

		if (service == null)
		{
			// The service is built once from the req and prodMod values at the time of first use.
			// Later changes to either field do not reach the cached instance.
			service = VFSSFtpFactory.getVFSSFtpAsincronServiceInstance(req, prodMod);			
		}

		return service;
	}
	

	
}
