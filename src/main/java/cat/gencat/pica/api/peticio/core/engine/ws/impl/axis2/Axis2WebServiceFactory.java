package cat.gencat.pica.api.peticio.core.engine.ws.impl.axis2;

import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.beans.Requeridor;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.axis2.AxisFault;

/**
 * Aquesta factory obte instancies preparades per a cridar un servei web utilitzant el client AXIS2.
 */
public class Axis2WebServiceFactory {

    /**
     * Instances are cached for the life of the class and never removed, one per getKey value;
     * callers with equal keys share one stub, including its timeout and SOAP version settings.
     */
    private static Map<String, Axis2WebServiceSincron> sincronInstances = new HashMap<String, Axis2WebServiceSincron>();
    private static Map<String, Axis2WebServiceAsincron> asincronInstances = new HashMap<String, Axis2WebServiceAsincron>();

    private Axis2WebServiceFactory() {
        super();
    }

    /**
     * Cream o retornam una instancia de servei web sincron unica. Es poden obtenir tantes instancies com documents diferents es tinguin
     * @param req Contexte d'execucio
     * @param prodMod Parametres configuracio del servei
     * @return instancia de llibreria que encapsula el motor de generacio de les crides al PICA.
     * @throws AxisFault error de axis
     * @throws java.net.MalformedURLException error URL incorrecte
     */
    public static Axis2WebServiceSincron getAxis2WSSincronServiceInstance(Requeridor req, ProducteModalitat prodMod) throws AxisFault, MalformedURLException {
        Axis2WebServiceSincron service = null;
        String key = getKey(req, prodMod);
        // init runs inside the lock, so concurrent first calls for one key wait and receive the
        // same instance. If init throws, nothing is stored and the next call tries again.
        synchronized (sincronInstances) {
            if (sincronInstances.containsKey(key)){
                service = sincronInstances.get(key);
            }else{
                service = new Axis2WebServiceSincron(req, prodMod);
                service.init();
                sincronInstances.put(key, service);
            }
        }
        return service;
    }

    /**
     * Cream o retornam una instancia de servei web asincron unica. Es poden obtenir tantes instancies com documents diferents es tinguin
     * @param req Contexte d'execucio
     * @param prodMod Parametres configuracio del servei
     * @return instancia de llibreria que encapsula el motor de generacio de les crides al PICA.
     * @throws AxisFault error de axis
     * @throws java.net.MalformedURLException error URL incorrecte
     */
    public static Axis2WebServiceAsincron getAxis2WSAsincronServiceInstance(Requeridor req, ProducteModalitat prodMod) throws AxisFault, MalformedURLException {
        Axis2WebServiceAsincron service = null;

        String key = getKey(req, prodMod);
        // Same locking rule as the synchronous map: one init per key, and a failed init stores
        // nothing.
        synchronized (asincronInstances) {
            if (asincronInstances.containsKey(key)){
                service = asincronInstances.get(key);
            }else{
                service = new Axis2WebServiceAsincron(req, prodMod);
                service.init();
                asincronInstances.put(key, service);
            }
        }
        return service;
    }


    /**
     * Genera la clau per identificar la instancia
     * @param req Contexte d'execucio
     * @param prodMod Parametres configuracio del servei
     * @return clau unica per trobar la instancia
     */
    private static String getKey(Requeridor req, ProducteModalitat prodMod){
        // Fields are joined with no separator, e.g. user "A", file "f", product "P", certificate
        // "C", password type "PT", signed true and URL "u" give "AfPCPTtrueu". A null user throws
        // NullPointerException in the StringBuffer constructor; other null fields append "null".
        StringBuffer sb = new StringBuffer(req.getUser());
        sb.append(req.getFitxerSignatura());
        sb.append(prodMod.getCodProducto());
        sb.append(prodMod.getCodCertificado());
        sb.append(prodMod.getPasswordType());
        sb.append(prodMod.isSignat());
        sb.append(prodMod.getUrlPICA());
        return sb.toString();
    }


}
