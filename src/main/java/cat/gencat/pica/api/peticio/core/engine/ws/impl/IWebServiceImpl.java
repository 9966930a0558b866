package cat.gencat.pica.api.peticio.core.engine.ws.impl;

import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.conf.Constantes;
import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;

import com.generalitat.mp.ws.WsDispatcherStub;

import java.net.MalformedURLException;

import org.apache.axis2.AxisFault;

/**
 * Interfície comuna dels connectors amb el servei web WsDispatcher del PICA.
 */
public interface IWebServiceImpl {

	/**
	 * Inicialitza el connector: configuració del client, capçalera WS-Security i stub del servei.
	 */
	void init() throws AxisFault, MalformedURLException;

	/**
	 * Obté el producte/modalitat amb el qual s'ha creat el connector.
	 */
	ProducteModalitat getProdMod();

	/**
	 * Obté l'stub del servei web.
	 */
	WsDispatcherStub getStub();

	/**
	 * Estableix la versió de SOAP de les crides.
	 */
	void setSoapVersion(Constantes.SOAPVersion version) throws PICAServiceException;

	/**
	 * Estableix el temps màxim d'espera de les crides (en milisegons).
	 */
	void setTimeout(long milisegons) throws PICAServiceException;
}
