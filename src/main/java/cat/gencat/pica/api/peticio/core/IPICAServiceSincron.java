package cat.gencat.pica.api.peticio.core;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.EstatSincron;
import cat.gencat.pica.api.peticio.beans.Fitxer;
import cat.gencat.pica.api.peticio.core.exception.PICAException;
import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;

import com.generalitat.mp.ws.CridaSincronaResponseDocument;

import java.util.List;

/**
 * Interfície del TF sincron
 */
public interface IPICAServiceSincron extends IPICAService {

	/** Envia la petició al Servei. */

	CridaSincronaResponseDocument ferPeticioAlServei() throws PICAServiceException;

	/** Obtindre l'estat del retorn de la crida sincrona. */
	EstatSincron getEstatPeticio(CridaSincronaResponseDocument response) throws PICAException;

	/** Obtenir les declaracions específiques de la resposta. */
	List<DadesEspecifiques> getDadesEspecifiquesResposta(CridaSincronaResponseDocument response) throws PICAException;

	/** Obtenir els fitxers adjunts a la petició enviada. */
	List<Fitxer> getFitxers(CridaSincronaResponseDocument response, String idSolicitud) throws PICAException;

	/** Obtenir un fitxer específic adjunt a la petició enviada. */
	Fitxer getFitxerById(CridaSincronaResponseDocument response, String idSolicitud, String idFitxer) throws PICAException;

}
