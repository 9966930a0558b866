/*
 * Sends asynchronous PICA calls the same way Axis2WebServiceAsincron does, but over a stub
 * prepared by init(Resource) of its parent. enviarPeticio posts a CridaAsincrona wrapping the
 * Peticion, and obtindreResultat queries the outcome with a SolicitudRespuesta.
 */
package cat.gencat.pica.api.peticio.core.engine.ws.impl.axis2;

import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.beans.Requeridor;
import cat.gencat.pica.api.peticio.core.engine.ws.impl.IWebServiceAsincronImpl;
import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;

import com.generalitat.mp.ws.CridaAsincronaDocument;
import com.generalitat.mp.ws.CridaAsincronaResponseDocument;
import com.generalitat.mp.ws.ObtindreResultatDocument;
import com.generalitat.mp.ws.ObtindreResultatResponseDocument;

import net.gencat.scsp.esquemes.peticion.PeticionDocument;
import net.gencat.scsp.esquemes.solicitudrespuesta.SolicitudRespuestaDocument;

/**
 * Implementacio de la interficie per cridar un servei web asincron utilitzant el client AXIS2
 * Aquesta versio en concret diferencia de l'altra, en que les definicions dels axis, les carrega utilitzant
 * un ResourceLoader.
 * 
 */
public class Axis2WithAxisDefinitionWebServiceAsincron extends Axis2WithAxisDefinitionWebService implements IWebServiceAsincronImpl{

    /**
     * Constructor amb parametres
     */
    public Axis2WithAxisDefinitionWebServiceAsincron(Requeridor req, ProducteModalitat prodMod) {
        // The stub is set only once init(axisDefinition) runs.
        super(req, prodMod);
    }

    /**
     * {@inheritDoc}
     */
    public CridaAsincronaResponseDocument enviarPeticio(PeticionDocument.Peticion peticion) throws PICAServiceException {

        try {
            // instance per al request
            CridaAsincronaDocument cridaAsincronaDocument = CridaAsincronaDocument.Factory.newInstance();

            // The Peticion is placed in a freshly created CridaAsincrona element of the new
            // document.
            cridaAsincronaDocument.addNewCridaAsincrona().setPeticion(peticion);

            return stub.cridaAsincrona(cridaAsincronaDocument);
        } catch (Exception ex) {
            // Every exception, local or remote, is rethrown as a PICAServiceException carrying the
            // original.
            throw new PICAServiceException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    public ObtindreResultatResponseDocument obtindreResultat(SolicitudRespuestaDocument.SolicitudRespuesta solicitud) throws PICAServiceException {
        try {           
            ObtindreResultatDocument orDoc = ObtindreResultatDocument.Factory.newInstance();

            orDoc.addNewObtindreResultat().setSolicitudRespuesta(solicitud);
            // The requester's user is sent as the application id, matching the user in the
            // security header when one is configured.
            orDoc.getObtindreResultat().setIdAplicacion(req.getUser());
            return stub.obtindreResultat(orDoc);
        } catch (Exception ex) {
            // Same wrapping as enviarPeticio, so callers handle one exception type.
            throw new PICAServiceException(ex);
        }
    }

}
