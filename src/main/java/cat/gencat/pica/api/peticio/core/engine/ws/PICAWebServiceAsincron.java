package cat.gencat.pica.api.peticio.core.engine.ws;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.EstatAsincron;
import cat.gencat.pica.api.peticio.conf.Constantes;
import cat.gencat.pica.api.peticio.core.IPICAServiceAsincron;
import cat.gencat.pica.api.peticio.core.engine.PICAServiceAsincron;
import cat.gencat.pica.api.peticio.core.engine.ws.impl.IWebServiceAsincronImpl;
import cat.gencat.pica.api.peticio.core.engine.ws.impl.axis2.Axis2WebServiceFactory;
import cat.gencat.pica.api.peticio.core.exception.PICAException;
import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;
import cat.gencat.pica.api.peticio.util.RequeridorWarehouse;

import com.generalitat.mp.ws.CridaAsincronaResponseDocument;
import com.generalitat.mp.ws.ObtindreResultatResponseDocument;

import java.util.List;

import net.gencat.scsp.esquemes.peticion.PeticionDocument;
import net.gencat.scsp.esquemes.solicitudrespuesta.AtributosDocument;
import net.gencat.scsp.esquemes.solicitudrespuesta.SolicitudRespuestaDocument;

/**
 * Classe què implementa l'API de cara al requeridor per realitzar peticions de PICA Asíncron a través del servei web.
 * Amb un objecte d'aquesta classe podrem enviar peticions asíncrones (ferPeticioAlServei), rebent una confirmació
 * de la petició, i obtenir-ne després el resultat (obtindreResultatPeticio).
 */
public class PICAWebServiceAsincron extends PICAServiceAsincron implements IPICAServiceAsincron
{
	/**
	 * Instància del servei asíncron a implementar.
	 */
	private IWebServiceAsincronImpl service;

	/**
	 * Establim el temps màxim d'espera de la crida en milisegons.
	 * 
	 * @param milisegons el temps en milisegons a establir.
	 * @throws PICAServiceException
	 */
	public void setCridaTimeout(long milisegons) throws PICAServiceException
	{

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

		try
		{
			PeticionDocument petDoc = PeticionDocument.Factory.newInstance();
			petDoc.setPeticion(peticio);
			validatePetition(petDoc, peticio);

			return getAsincronService().enviarPeticio(this.peticio);
		}
		catch (Exception ex)
		{
			throw new PICAServiceException(ex);
		}
	}

	/**
	 * Obté del servei asíncron de PICA el resultat de la petició, amb una SolicitudRespuesta feta
	 * a partir dels atributs de la petició, i en valida la resposta.
	 *
	 * @return objecte de tipus ObtindreResultatResponseDocument amb el resultat de la petició.
	 * @throws PICAServiceException
	 */
	public ObtindreResultatResponseDocument obtindreResultatPeticio() throws PICAServiceException
	{

		try
		{
			SolicitudRespuestaDocument.SolicitudRespuesta solicitud = SolicitudRespuestaDocument.SolicitudRespuesta.Factory
				.newInstance();
			AtributosDocument.Atributos atrib = solicitud.addNewAtributos();
			atrib.setIdPeticion(peticio.getAtributos().getIdPeticion());
			atrib.setNumElementos(peticio.getAtributos().getNumElementos());
			atrib.setTimeStamp(peticio.getAtributos().getTimeStamp());
			atrib.setCodigoCertificado(peticio.getAtributos().getCodigoCertificado());

			ObtindreResultatResponseDocument resposta = getAsincronService().obtindreResultat(solicitud);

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

	@Override
	public EstatAsincron getEstatPeticio(CridaAsincronaResponseDocument response) throws PICAException
	{
		return super.getEstatPeticio(response);
	}

	@Override
	public EstatAsincron getEstatPeticio(ObtindreResultatResponseDocument response) throws PICAException
	{
		return super.getEstatPeticio(response);
	}

	@Override
	public List<DadesEspecifiques> getDadesEspecifiquesResposta(ObtindreResultatResponseDocument response)
		throws PICAException
	{
		return super.getDadesEspecifiquesResposta(response);
	}

	/**
	 * Retorna la implementació instanciada del servei web asíncron, i deixa el requeridor a
	 * RequeridorWarehouse per al callback de contrasenyes.
	 * Si aquesta no ha estat instanciada previament, es crearà automàticament.
	 * 
	 * @return implementació instanciada del servei web asíncron.
	 * @throws PICAServiceException si no s'ha pogut crear.
	 */
	protected IWebServiceAsincronImpl getAsincronService() throws PICAServiceException
	{

		if (service == null)
		{
			try
			{
				service = crearServei();
			}
			catch (Exception e)
			{
				throw new PICAServiceException(e);
			}
		}
		RequeridorWarehouse.getInstance().putRequeridor(req);

		return service;
	}

	/**
	 * Crea la implementació del servei web asíncron.
	 */
	protected IWebServiceAsincronImpl crearServei() throws Exception
	{

		return Axis2WebServiceFactory.getAxis2WSAsincronServiceInstance(req, prodMod);
	}
}
