package cat.gencat.pica.api.peticio.core.engine.ws;

import cat.gencat.pica.api.peticio.core.IPICAWithAxisDefinitionServiceSincron;
import cat.gencat.pica.api.peticio.core.engine.ws.impl.IWebServiceSincronImpl;
import cat.gencat.pica.api.peticio.core.engine.ws.impl.axis2.Axis2WithAxisDefinitionWebServiceFactory;

import org.springframework.core.io.Resource;

/**
 * Servei web síncron del PICA que llegeix la definició de l'axis2 (conf/client.axis2.xml i modules/)
 * d'un Resource d'Spring.
 */
public class PICAWithAxisDefinitionWebServiceSincron extends PICAWebServiceSincron implements IPICAWithAxisDefinitionServiceSincron
{
	/**
	 * Carpeta amb la definició de l'axis2.
	 */
	private Resource axisDefinition;

	public void setAxisDefinition(Resource resource)
	{
		this.axisDefinition = resource;
	}

	@Override
	protected IWebServiceSincronImpl crearServei() throws Exception
	{

		return Axis2WithAxisDefinitionWebServiceFactory.getAxis2WSSincronServiceInstance(req, prodMod, axisDefinition);
	}
}
