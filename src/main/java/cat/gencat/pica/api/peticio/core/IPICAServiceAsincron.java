package cat.gencat.pica.api.peticio.core;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.EstatAsincron;
import cat.gencat.pica.api.peticio.beans.Fitxer;
import cat.gencat.pica.api.peticio.core.exception.PICAException;
import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;

import com.generalitat.mp.ws.CridaAsincronaResponseDocument;
import com.generalitat.mp.ws.ObtindreResultatResponseDocument;

import java.util.List;

/**
 * Interfície del TF asíncron
 */
public interface IPICAServiceAsincron extends IPICAService {

	/** Envia la petició al Servei.*/

	CridaAsincronaResponseDocument ferPeticioAlServei() throws PICAServiceException;

	/** Obtindre l'estat del retorn de la crida asíncrona. */
	EstatAsincron getEstatPeticio(CridaAsincronaResponseDocument response) throws PICAException;

	/** Obtindre el resultat de la petició. */

	ObtindreResultatResponseDocument obtindreResultatPeticio() throws PICAServiceException;

	/** Obtenir l'estat de la petició */

	EstatAsincron getEstatPeticio(ObtindreResultatResponseDocument response) throws PICAException;

	/** Obtenir les declaracions específiques de la resposta. */
	List<DadesEspecifiques> getDadesEspecifiquesResposta(ObtindreResultatResponseDocument response) throws PICAException;

	/** Obtenir els fitxers adjunts a la petició enviada. */
	List<Fitxer> getFitxers(ObtindreResultatResponseDocument response, String idSolicitud) throws PICAException;

	/** Obtenir un fitxer específic adjunt a la petició enviada. */
	Fitxer getFitxerById(ObtindreResultatResponseDocument response, String idSolicitud, String idFitxer) throws PICAException;
}
