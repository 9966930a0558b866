/*
 * Sends a synchronous PICA call through the stub built by the inherited init, wrapping the
 * caller's Peticion in a CridaSincrona document and returning the dispatcher's response.
 */
package cat.gencat.pica.api.peticio.core.engine.ws.impl.axis2;

import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.beans.Requeridor;
import cat.gencat.pica.api.peticio.core.engine.ws.impl.IWebServiceSincronImpl;
import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;

import com.generalitat.mp.ws.CridaSincronaDocument;
import com.generalitat.mp.ws.CridaSincronaResponseDocument;

import net.gencat.scsp.esquemes.peticion.PeticionDocument;

/**
 * Implementacio de la interficie per cridar un servei web sincron utilitzant el client AXIS2
 * 
 */
public class Axis2WebServiceSincron extends Axis2WebService implements IWebServiceSincronImpl{

    /**
     * Constructor amb parametres
     */
    public Axis2WebServiceSincron(Requeridor req, ProducteModalitat prodMod) {
        super(req, prodMod);
    }

    /**
     * {@inheritDoc}
     */
    public CridaSincronaResponseDocument enviarPeticio(PeticionDocument.Peticion peticion) throws PICAServiceException {

        try {
            // instance per al request
            CridaSincronaDocument cridaSincronaDocument = CridaSincronaDocument.Factory.newInstance();
            // The request body element is created and the Peticion set into it before the document
            // is sent.
            cridaSincronaDocument.addNewCridaSincrona().setPeticion(peticion);
            return stub.cridaSincrona(cridaSincronaDocument);
        } catch (Exception ex) {
            // Any failure while building or sending, including a stub not yet created by init,
            // reaches the caller as a PICAServiceException with the original as cause.
            throw new PICAServiceException(ex);
        }
    }
}
