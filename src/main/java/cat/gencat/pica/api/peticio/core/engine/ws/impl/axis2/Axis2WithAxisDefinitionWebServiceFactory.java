package cat.gencat.pica.api.peticio.core.engine.ws.impl.axis2;

import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.beans.Requeridor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.Resource;

/**
 * Aquesta factory obte instancies preparades per a cridar un servei web utilitzant el client AXIS2.
 * Aquesta versio especifica, rep un objecte Resource d'spring per a obtenir les definicions dels articles
 * de configuracio dels axis.
 */
public class Axis2WithAxisDefinitionWebServiceFactory {

    /**
     * Instances are cached for the life of the class and never removed, one per getKey value;
     * callers with equal keys share one stub and its settings.
     */
    private static Map<String, Axis2WithAxisDefinitionWebServiceSincron> sincronInstances;
    private static Map<String, Axis2WithAxisDefinitionWebServiceAsincron> asincronInstances;

    /**
     * Private constructor.
     *
     */
    private Axis2WithAxisDefinitionWebServiceFactory() {
        super();
    }

    static {
        sincronInstances = new HashMap<String, Axis2WithAxisDefinitionWebServiceSincron>();
        asincronInstances = new HashMap<String, Axis2WithAxisDefinitionWebServiceAsincron>();
    }

    /**
     * Returns a client.
     * @param req Contexte d'execucio
     * @param prodMod Parametres configuracio del servei
     * @param axisDefinition spring's resource. Articles d'axis2
     * @return service
     * @throws IOException error
     */
    public static Axis2WithAxisDefinitionWebServiceSincron getAxis2WSSincronServiceInstance(Requeridor req, ProducteModalitat prodMod, Resource axisDefinition) throws  IOException {
        Axis2WithAxisDefinitionWebServiceSincron service = null;
        String key = getKey(req, prodMod);
        // init runs inside the lock, so concurrent first calls for one key receive the same
        // instance; if init throws, nothing is stored and the next call retries.
        synchronized (sincronInstances) {
            if (sincronInstances.containsKey(key)){
                service = sincronInstances.get(key);
            }else{
                service = new Axis2WithAxisDefinitionWebServiceSincron(req, prodMod);
                // axisDefinition is used only when the key is new; later calls with the same key
                // get the instance built from the first resource, whatever resource they pass.
                service.init(axisDefinition);
                sincronInstances.put(key, service);
            }
        }
        return service;
    }

    /**
     * Returns a client.
     * @param req Contexte d'execucio
     * @param prodMod Parametres configuracio del servei
     * @param axisDefinition spring's resource. Articles d'axis2
     * @return service
     * @throws IOException error
     */
    public static Axis2WithAxisDefinitionWebServiceAsincron getAxis2WSAsincronServiceInstance(Requeridor req, ProducteModalitat prodMod, Resource axisDefinition) throws  IOException {
        Axis2WithAxisDefinitionWebServiceAsincron service = null;

        String key = getKey(req, prodMod);
        synchronized (asincronInstances) {
            if (asincronInstances.containsKey(key)){
                service = asincronInstances.get(key);
            }else{
                service = new Axis2WithAxisDefinitionWebServiceAsincron(req, prodMod);
                service.init(axisDefinition);
                asincronInstances.put(key, service);
            }
        }
        return service;
    }


    /**
     * Fields are joined with no separator, e.g. "A", "f", "P", "C", "PT", true, "u" give
     * "AfPCPTtrueu". A null user throws NullPointerException; other null fields append "null".
     */
    private static String getKey(Requeridor req, ProducteModalitat prodMod){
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
