/*
 * Works like Axis2WebService, but its init takes a Spring Resource for the Axis2 repository
 * instead of looking up fixed names on the class loader. The config file is resolved relative to
 * that resource. The same optional rampart OutflowSecurity setup and the same stub settings, SOAP
 * 1.1 and a one-minute timeout, are then applied. The inherited no-argument init is still present,
 * and Axis2WithAxisDefinitionWebServiceFactory calls init(axisDefinition) right after
 * construction.
 */
package cat.gencat.pica.api.peticio.core.engine.ws.impl.axis2;

import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.beans.Requeridor;
import cat.gencat.pica.api.peticio.core.engine.ws.impl.IWebServiceImpl;

import com.generalitat.mp.ws.WsDispatcherStub;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.engine.AxisConfiguration;
import org.springframework.core.io.Resource;

/**
 * Classe abstracta que encapsula l'object de generaci√≥ de les crides al PICA.
 * A diferencia de Axis2WebService, aquesta versio d'implementacio obte els articles de definicio
 * del servei web per axis, utilitzant un ResourceLoader.
 * 
 */
public abstract class Axis2WithAxisDefinitionWebService extends Axis2WebService implements IWebServiceImpl {


    /**
     * Constructor amb parametres
     */
    public Axis2WithAxisDefinitionWebService(Requeridor req, ProducteModalitat prodMod) {
        // As in the parent, the stub is null until one of the init methods runs.
        super(req, prodMod);
    }

    /**
     * Overloads rather than overrides the parent init, and assigns the same protected stub that
     * getStub, setSoapVersion and setTimeout use.
     */
    public void init(Resource axisDefinition) throws IOException {

        // The resource's own URL is the repository, and the config file is created at
        // conf/client.axis2.xml relative to it, following the Resource implementation's rules for
        // relative paths; getURL throws IOException when either cannot be resolved as a URL.
        ConfigurationContext confCtx = ConfigurationContextFactory.createConfigurationContextFromURIs(
                axisDefinition.createRelative("/conf/client.axis2.xml").getURL(), axisDefinition.getURL());

        // Same security setup as the parent init: rampart is engaged and an OutflowSecurity
        // element holding user, password type, callback class and items is added only when the
        // requester asks for a SOAP header.
        if (req.isCrearSoapHeader()){
            AxisConfiguration aConf = confCtx.getAxisConfiguration();
            aConf.engageModule("rampart");

            Parameter param = new Parameter("OutflowSecurity", "");
            param.setParameterType(Parameter.OM_PARAMETER);

            param.setParameterElement(OMAbstractFactory.getOMFactory().createOMElement(new QName("OutflowSecurity")));
            OMElement paramElement = param.getParameterElement();
            //create Action
            OMElement elementAction = paramElement.getOMFactory().createOMElement(new QName("action"), paramElement);
            OMElement child = elementAction.getOMFactory().createOMElement(new QName("user"), elementAction);
            child.setText(req.getUser());
            elementAction.addChild(child);
            child = elementAction.getOMFactory().createOMElement(new QName("passwordType"), elementAction);
            child.setText(prodMod.getPasswordType());
            elementAction.addChild(child);
            child = elementAction.getOMFactory().createOMElement(new QName("passwordCallbackClass"), elementAction);
            child.setText(Axis2PWCallback.class.getName());
            elementAction.addChild(child);
            // Signed: timestamp, username token and signature using the requester's signature file
            // and a direct key reference; unsigned: username token only.
            if (prodMod.isSignat()) {
                child = elementAction.getOMFactory().createOMElement(new QName("items"), elementAction);
                child.setText("Timestamp UsernameToken Signature");
                elementAction.addChild(child);
                child = elementAction.getOMFactory().createOMElement(new QName("signaturePropFile"), elementAction);
                child.setText(req.getFitxerSignatura());
                elementAction.addChild(child);
                child = elementAction.getOMFactory().createOMElement(new QName("signatureKeyIdentifier"), elementAction);
                child.setText("DirectReference");
                elementAction.addChild(child);
            }else{
                child = elementAction.getOMFactory().createOMElement(new QName("items"), elementAction);
                child.setText("UsernameToken");
                elementAction.addChild(child);
            }
            param.getParameterElement().addChild(elementAction);
            aConf.addParameter(param);
        }

        // Built after the security parameter is added, so the context it uses already carries it.
        stub = new WsDispatcherStub(confCtx, prodMod.getUrlPICA());
        stub._getServiceClient().getOptions().setSoapVersionURI(org.apache.axis2.namespace.Constants.URI_SOAP11_ENV);
        stub._getServiceClient().getOptions().setTimeOutInMilliSeconds(1*60000);
    }

}
