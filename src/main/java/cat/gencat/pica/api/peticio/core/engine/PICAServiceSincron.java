package cat.gencat.pica.api.peticio.core.engine;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.Fitxer;
import cat.gencat.pica.api.peticio.conf.Constantes;
import cat.gencat.pica.api.peticio.core.exception.PICAException;

import com.generalitat.mp.ws.CridaSincronaResponseDocument;

import java.util.List;

/**
 * Classe abstracta per als serveis PICA què implementen peticions síncrones.
 * Conté els mètodes comuns per als serveis PICA síncrons que extenen d'aquesta classe.
 */
public abstract class PICAServiceSincron extends PICAService
{

	/**
	 * Estableix el format de la petició. El format PFP no es suporta a les crides síncrones.
	 * 
	 * @param format tipus de format definit en Constantes.FormatoPeticion.
	 * @throws PICAException si el format és PFP.
	 */
	@Override
	public void setFormatPeticio(Constantes.FormatoPeticion format) throws PICAException
	{

		// The check runs before super, so PFP is never stored as the format of a synchronous
		// service.
		if (format.equals(Constantes.FormatoPeticion.PFP))
		{
			throw new PICAException("El format PFP no es suporta a les crides síncrones");
		}

		// Only formats other than PFP reach the parent setter.
		super.setFormatPeticio(format);
	}
	
	/**
	 * Retorna la llista de Dades Específiques d'una resposta rebuda a través de l'objecte CridaSincronaResponseDocument.
	 * 
	 * @param response objecte de tipus CridaSincronaResponseDocument el qual conté tota la informació asociada a la 
	 * resposta.
	 * @return Una llista d'elements de tipus DadesEspecifiques amb les dades específiques obtingudes a la resposta.
	 * @throws PICAException si no s'ha trobat l'element.
	 */
	public List<DadesEspecifiques> getDadesEspecifiquesResposta(CridaSincronaResponseDocument response)
				throws PICAException
	{

		// A synchronous call carries the Respuesta directly inside CridaSincronaResponse, so no
		// separate fetch step is needed.
		return getDadesEspecifiquesResposta(response.getCridaSincronaResponse().getRespuesta());
	}

	/**
	 * Retorna la llista de Fitxers adjunts a la resposta síncrona obtinguda a través de l'objecte
	 * CridaSincronaResponseDocument.
	 *
	 * @param response objecte de tipus CridaSincronaResponseDocument el qual conté tota la informació asociada a la 
	 * resposta.
	 * @param idSolicitud identificador de la sol·licitud.
	 * @return Una llista amb informació dels fitxers adjunts.
	 * @throws PICAException.
	 */
	public List<Fitxer> getFitxers(CridaSincronaResponseDocument response, String idSolicitud) 
				throws PICAException
	{

		// Unwraps the Respuesta and delegates to the shared PICAService overload.
		return getFitxers(response.getCridaSincronaResponse().getRespuesta(), idSolicitud);
	}

	/**
	 * Retorna el Fitxer amb l'identificador indicat adjunt a la resposta síncrona obtinguda a través de l'objecte 
	 * CridaSincronaResponseDocument.
	 *
	 * @param response objecte de tipus CridaSincronaResponseDocument el qual conté tota la informació asociada a la 
	 * resposta.
	 * @param idSolicitud identificador de la sol·licitud.
	 * @param idFitxer identificador del fitxer del qual es desitja obtenir l'objecte associat.
	 * @return objecte de tipus Fitxer amb informació associada al fitxer.
	 * @throws PICAException. 
	 */
	public Fitxer getFitxerById(CridaSincronaResponseDocument response, String idSolicitud, 
				String idFitxer) throws PICAException
	{

		// Same unwrapping as getFitxers, with the file identifier passed through unchanged.
		return getFitxerById(response.getCridaSincronaResponse().getRespuesta(),
					idSolicitud, idFitxer);
	}
}
