package cat.gencat.pica.api.peticio.core.engine.ws;

import cat.gencat.pica.api.peticio.beans.EstatSincron;
import cat.gencat.pica.api.peticio.conf.Constantes;
import cat.gencat.pica.api.peticio.core.IPICAServiceSincron;
import cat.gencat.pica.api.peticio.core.engine.PICAServiceSincron;
import cat.gencat.pica.api.peticio.core.engine.ws.impl.IWebServiceSincronImpl;
import cat.gencat.pica.api.peticio.core.engine.ws.impl.axis2.Axis2WebServiceFactory;
import cat.gencat.pica.api.peticio.core.exception.PICAException;
import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;
import cat.gencat.pica.api.peticio.util.RequeridorWarehouse;

import com.generalitat.mp.ws.CridaSincronaResponseDocument;

import net.gencat.scsp.esquemes.peticion.PeticionDocument;
import net.gencat.scsp.esquemes.respuesta.EstadoDocument;

/**
 * Classe què implementa l'API de cara al requeridor per realitzar peticions de PICA Síncron a través del servei web.
 * Amb un objecte d'aquesta classe podrem enviar peticions síncrones (ferPeticioAlServei) i llegir-ne la resposta.
 */
public class PICAWebServiceSincron extends PICAServiceSincron implements IPICAServiceSincron
{
	/**
	 * Instància del servei síncron a implementar.
	 */
	private IWebServiceSincronImpl service;

	/**
	 * Establim el temps màxim d'espera de la crida en milisegons.
	 * 
	 * @param milisegons el temps en milisegons a establir.
	 * @throws PICAServiceException
	 */
	public void setCridaTimeout(long milisegons) throws PICAServiceException
	{

		getSincronService().setTimeout(milisegons);
	}

	/**
	 * Establim la versió del SOAP que serà utilitzada en la invocació dels serveis de PICA.
	 * 
	 * @param soapVersion la versió del SOAP a establir. Consultar les possibles opcions a Constantes.SOAPVersion.
	 * @throws PICAServiceException
	 */
	public void setSOAPVersion(Constantes.SOAPVersion soapVersion) throws PICAServiceException
	{

		getSincronService().setSoapVersion(soapVersion);
	}

	/**
	 * Valida la petició, l'envia al servei síncron de PICA i en valida la resposta.
	 * Prèviament s'ha d'haver omplert l'objecte amb les dades de la petició.
	 *
	 * @return objecte de tipus CridaSincronaResponseDocument amb la resposta de la petició.
	 * @throws PICAServiceException
	 */
	public CridaSincronaResponseDocument ferPeticioAlServei() throws PICAServiceException
	{

		try
		{
			PeticionDocument petDoc = PeticionDocument.Factory.newInstance();
			petDoc.setPeticion(peticio);
			validatePetition(petDoc, peticio);

			CridaSincronaResponseDocument resposta = getSincronService().enviarPeticio(this.peticio);

			validateResponse(
				resposta.getCridaSincronaResponse(),
				resposta.getCridaSincronaResponse().getRespuesta());

			return resposta;
		}
		catch (Exception ex)
		{
			throw new PICAServiceException(ex);
		}
	}

	/**
	 * Obtenir l'Estat de la resposta síncrona (codi d'estat, codi secundari i possible literal de l'error).
	 * 
	 * @param response objecte de tipus CridaSincronaResponseDocument amb la resposta de la petició.
	 * @return objecte de tipus EstatSincron amb l'estat de la resposta.
	 * @throws PICAException si no s'ha trobat l'element de l'estat.
	 */
	public EstatSincron getEstatPeticio(CridaSincronaResponseDocument response) throws PICAException
	{

		try
		{
			EstatSincron estat = new EstatSincron();
			EstadoDocument.Estado estado = response.getCridaSincronaResponse().getRespuesta().getAtributos()
				.getEstado();

			estat.setCodiEstat(estado.getCodigoEstado());
			estat.setCodiEstatSecundari(estado.getCodigoEstadoSecundario());
			estat.setLiteralError(estado.getLiteralError());

			return estat;
		}
		catch (NullPointerException npe)
		{
			throw new PICAException(
				"Error a l'obtenir l'estat de la petició: no s'ha trobat l'element 'estat'", npe);
		}
	}

	/**
	 * Retorna la implementació instanciada del servei web síncron, i deixa el requeridor a
	 * RequeridorWarehouse per al callback de contrasenyes.
	 * Si aquesta no ha estat instanciada previament, es crearà automàticament.
	 * 
	 * @return implementació instanciada del servei web síncron.
	 * @throws PICAServiceException si no s'ha pogut crear.
	 */
	protected IWebServiceSincronImpl getSincronService() throws PICAServiceException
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
	 * Crea la implementació del servei web síncron.
	 */
	protected IWebServiceSincronImpl crearServei() throws Exception
	{

		return Axis2WebServiceFactory.getAxis2WSSincronServiceInstance(req, prodMod);
	}
}
