package cat.gencat.pica.api.peticio.core.engine;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.EstatAsincron;
import cat.gencat.pica.api.peticio.beans.Fitxer;
import cat.gencat.pica.api.peticio.core.exception.PICAException;

import com.generalitat.mp.ws.CridaAsincronaResponseDocument;
import com.generalitat.mp.ws.ObtindreResultatResponseDocument;

import java.util.List;

import net.gencat.scsp.esquemes.confirmacionpeticion.EstadoDocument;

/**
 * Classe abstracta per als serveis PICA què implementen peticions asíncrones.
 * Conté els mètodes comuns per als serveis PICA asíncrons que extenen d'aquesta classe.
 */
public abstract class PICAServiceAsincron extends PICAService
{
	/**
	 * Obtenir i construir informació de l'Estat de la Petició d'una resposta de tipus confirmacionPeticion (Consistent en
	 * bàsicament el codi d'estat, temps estimat per rebre resposta i possible literal del error).
	 * Rep com a paràmetre un objecte de tipus CridaAsincronaResponseDocument amb la resposta confirmacionPeticion.
	 * Retorna un objecte de tipus EstatAsincron amb l'estat de la resposta de la petició asíncrona.
	 * 
	 * @param response objecte de tipus CridaAsincronaResponseDocument amb la confirmació de la petició.
	 * @return objecte de tipus EstatAsincron amb l'estat de la resposta de la petició asíncrona.
	 * @throws PICAException si no s'ha trobat l'element de l'estat.
	 */
	protected EstatAsincron getEstatPeticio(CridaAsincronaResponseDocument response) throws PICAException
	{

		// One try block covers the whole getter chain. A missing response, confirmacionPeticion,
		// atributos or estado element raises NullPointerException, which is turned into a
		// PICAException below.
		try
		{

			EstatAsincron estat = new EstatAsincron();
			// This Estado comes from the confirmacionpeticion schema, which is the type imported
			// at the top of the file. The overload for ObtindreResultatResponseDocument reads the
			// same three fields from the respuesta schema.
			EstadoDocument.Estado estado = response.getCridaAsincronaResponse().getConfirmacionPeticion().getAtributos()
				.getEstado();

			// The three fields are copied as they are, with no check or conversion. Interpreting
			// the state code is left to the caller.
			estat.setCodiEstat(estado.getCodigoEstado());
			estat.setTempsEstimatResposta(estado.getTiempoEstimadoRespuesta());
			estat.setLiteralError(estado.getLiteralError());

			return estat;
		}
		catch (NullPointerException npe)
		{
			// The original NullPointerException is kept as the cause, so the trace still shows
			// which getter returned null.
			throw new PICAException(
				"Error a l'obtenir l'estat de la petició: no s'ha trobat l'element 'estat'", npe);
		}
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
	 * @throws PICAException si no s'ha trobat l'element de l'estat.
	 */
	protected EstatAsincron getEstatPeticio(ObtindreResultatResponseDocument response)
		throws PICAException
	{

		// As in the other overload, a null anywhere in the obtindreResultatResponse, respuesta,
		// atributos or estado chain becomes a PICAException.
		try
		{

			EstatAsincron estat = new EstatAsincron();
			// The name is fully qualified because the imported EstadoDocument belongs to the
			// confirmacionpeticion package. The respuesta type has the same simple name.
			net.gencat.scsp.esquemes.respuesta.EstadoDocument.Estado estado = response.getObtindreResultatResponse()
				.getRespuesta().getAtributos().getEstado();

			estat.setCodiEstat(estado.getCodigoEstado());
			estat.setTempsEstimatResposta(estado.getTiempoEstimadoRespuesta());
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
	 * Retorna la llista de Dades Específiques d'una resposta rebuda a través de l'objecte
	 * ObtindreResultatResponseDocument.
	 * 
	 * @param response objecte de tipus ObtindreResultatResponseDocument el qual conté tota la informació asociada a la
	 *            resposta asíncrona.
	 * @return Una llista d'elements de tipus DadesEspecifiques amb les dades específiques obtingudes a la resposta.
	 * @throws PICAException si no s'ha trobat l'element.
	 */
	protected List<DadesEspecifiques> getDadesEspecifiquesResposta(
		ObtindreResultatResponseDocument response) throws PICAException
	{

		// Unwraps the Respuesta element and hands it to the PICAService overload, so asynchronous
		// and synchronous results share one extraction routine.
		return getDadesEspecifiquesResposta(response.getObtindreResultatResponse().getRespuesta());
	}

	/**
	 * Retorna la llista de Fitxers adjunts a la resposta asíncrona obtinguda a través de l'objecte
	 * ObtindreResultatResponseDocument.
	 * 
	 * @param response objecte de tipus ObtindreResultatResponseDocument el qual conté tota la informació asociada a la
	 *            resposta.
	 * @param idSolicitud identificador de la sol·licitud.
	 * @return Una llista amb informació dels fitxers adjunts.
	 * @throws PICAException.
	 */
	public List<Fitxer> getFitxers(ObtindreResultatResponseDocument response, String idSolicitud)
		throws PICAException
	{

		// Same unwrapping as above. The file lookup itself is done by the PICAService overload
		// that takes the Respuesta.
		return getFitxers(response.getObtindreResultatResponse().getRespuesta(), idSolicitud);
	}

	/**
	 * Retorna el Fitxer amb l'identificador indicat adjunt a la resposta asíncrona obtinguda a través de l'objecte
	 * ObtindreResultatResponseDocument.
	 * 
	 * @param response objecte de tipus ObtindreResultatResponseDocument el qual conté tota la informació asociada a la
	 *            resposta.
	 * @param idSolicitud identificador de la sol·licitud.
	 * @param idFitxer identificador del fitxer del qual es desitja obtenir l'objecte associat.
	 * @return objecte de tipus Fitxer amb informació associada al fitxer.
	 * @throws PICAException.
	 */
	public Fitxer getFitxerById(ObtindreResultatResponseDocument response, String idSolicitud,
		String idFitxer) throws PICAException
	{

		return getFitxerById(response.getObtindreResultatResponse().getRespuesta(), idSolicitud,
			idFitxer);
	}

}
