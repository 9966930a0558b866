package cat.gencat.pica.api.peticio.core.engine.ws.impl;

import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;

import com.generalitat.mp.ws.CridaAsincronaResponseDocument;
import com.generalitat.mp.ws.ObtindreResultatResponseDocument;

import net.gencat.scsp.esquemes.peticion.PeticionDocument;
import net.gencat.scsp.esquemes.solicitudrespuesta.SolicitudRespuestaDocument;

/**
 * Connector amb les crides asíncrones del servei web del PICA.
 */
public interface IWebServiceAsincronImpl extends IWebServiceImpl {

	/**
	 * Envia la petició (cridaAsincrona) i en retorna la confirmació.
	 */
	CridaAsincronaResponseDocument enviarPeticio(PeticionDocument.Peticion peticion) throws PICAServiceException;

	/**
	 * Demana el resultat d'una petició (obtindreResultat).
	 */
	ObtindreResultatResponseDocument obtindreResultat(SolicitudRespuestaDocument.SolicitudRespuesta solicitud) throws PICAServiceException;
}
