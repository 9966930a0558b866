package cat.gencat.pica.api.peticio.core.engine.ws.impl;

import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;

import com.generalitat.mp.ws.CridaSincronaResponseDocument;

import net.gencat.scsp.esquemes.peticion.PeticionDocument;

/**
 * Connector amb la crida síncrona del servei web del PICA.
 */
public interface IWebServiceSincronImpl extends IWebServiceImpl {

	/**
	 * Envia la petició (cridaSincrona) i en retorna la resposta.
	 */
	CridaSincronaResponseDocument enviarPeticio(PeticionDocument.Peticion peticion) throws PICAServiceException;
}
