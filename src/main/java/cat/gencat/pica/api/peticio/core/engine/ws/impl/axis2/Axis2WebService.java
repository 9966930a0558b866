/*
 * Wraps an Axis2 WsDispatcherStub for calls to the PICA dispatcher, keeping the requester context
 * and product-mode settings that shape it. init builds an Axis2 configuration context from a
 * config file and a repository found through the thread's context class loader. It then engages
 * rampart with an OutflowSecurity parameter when asked to, and creates the stub against the
 * product's URL with SOAP 1.1 and a one-minute timeout. Subclasses send requests through the
 * protected stub, and getStub, setSoapVersion and setTimeout all read it, so init has to run
 * first; Axis2WebServiceFactory calls it right after construction.
 */
package cat.gencat.pica.api.peticio.core.engine.ws.impl.axis2;

import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.beans.Requeridor;
import cat.gencat.pica.api.peticio.conf.Constantes;
import cat.gencat.pica.api.peticio.core.engine.ws.impl.IWebServiceImpl;
import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;

import com.generalitat.mp.ws.WsDispatcherStub;

import java.net.MalformedURLException;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.engine.AxisConfiguration;

/**
 * Classe abstracta que encapsula l'object de generaci√≥ de les crides al PICA.
 * 
 */
public abstract class Axis2WebService implements IWebServiceImpl {

    /**
     * Context d'execucio
     */
    protected Requeridor req;

    /**
     * Parametres del servei
     */
    protected ProducteModalitat prodMod;

    /**
     * Stub del servei web.
     */
    protected WsDispatcherStub stub;

    /**
     * Constructor amb parametres
     */
    public Axis2WebService(Requeridor req, ProducteModalitat prodMod) {
        // Only the references are kept here; the stub stays null until init is called.
        this.req = req;
        this.prodMod = prodMod;
    }

    /**
     * {@inheritDoc}
     */
    public void init() throws AxisFault, MalformedURLException {
        // The context class loader resolves both names against the calling thread's classpath;
        // getResource yields null for a name it cannot find.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();

        java.net.URL configFileResource = cl.getResource(Constantes.AXIS2_CONF);
        java.net.URL axis2_repo = cl.getResource(Constantes.AXIS2_HOME);

        ConfigurationContext confCtx = ConfigurationContextFactory.createConfigurationContextFromURIs(configFileResource, axis2_repo);

        // Security handling is added only when the requester asks for a SOAP header; otherwise the
        // context is used as loaded.
        if (req.isCrearSoapHeader()){
            AxisConfiguration aConf = confCtx.getAxisConfiguration();
            aConf.engageModule("rampart");

            // As an OM_PARAMETER, the parameter's value is the XML element set next, the
            // OutflowSecurity tree, not the empty string passed here.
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
            // Signed products send a timestamp, the username token and a signature whose
            // properties come from the requester's signature file and whose key is referenced
            // directly; unsigned products send only the username token.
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
            // The parameter is registered on the whole AxisConfiguration, so it applies to
            // messages sent from this context.
            aConf.addParameter(param);
        }

        // The stub is built from the context prepared above, so the rampart module and security
        // parameter have to be in place before this line to take effect.
        stub = new WsDispatcherStub(confCtx, prodMod.getUrlPICA());
        stub._getServiceClient().getOptions().setSoapVersionURI(org.apache.axis2.namespace.Constants.URI_SOAP11_ENV);
        // 1 * 60000 ms is one minute; setTimeout can change it later.
        stub._getServiceClient().getOptions().setTimeOutInMilliSeconds(1*60000);
    }

    /**
     * {@inheritDoc}
     */
    public ProducteModalitat getProdMod() {
        return prodMod;
    }

    /**
     * {@inheritDoc}
     */
    public WsDispatcherStub getStub() {
        return stub;
    }

    /**
     * {@inheritDoc}
     */
    public void setSoapVersion(Constantes.SOAPVersion version) throws PICAServiceException {
        // Any value other than SOAP1_1 or SOAP1_2 leaves the current version unchanged, and a null
        // version fails on the first equals call.
        if( version.equals( Constantes.SOAPVersion.SOAP1_1 )){
            stub._getServiceClient().getOptions().setSoapVersionURI(org.apache.axis2.namespace.Constants.URI_SOAP11_ENV);
        }else if( version.equals( Constantes.SOAPVersion.SOAP1_2 )){
            stub._getServiceClient().getOptions().setSoapVersionURI(org.apache.axis2.namespace.Constants.URI_SOAP12_ENV);
        }

    }

    /**
     * {@inheritDoc}
     */
    public void setTimeout(long milisegons) throws PICAServiceException {
        this.stub._getServiceClient().getOptions().setTimeOutInMilliSeconds(milisegons);
        // El transport HTTP de l'Axis2 1.6 llegeix el temps d'espera de lectura d'aquesta propietat
        this.stub._getServiceClient().getOptions().setProperty(org.apache.axis2.transport.http.HTTPConstants.SO_TIMEOUT, (int) milisegons);
    }

}
