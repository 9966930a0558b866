package cat.gencat.pica.api.peticio.core.engine.ws;

import cat.gencat.pica.api.peticio.core.IPICAWithAxisDefinitionServiceAsincron;
import cat.gencat.pica.api.peticio.core.engine.ws.impl.IWebServiceAsincronImpl;
import cat.gencat.pica.api.peticio.core.engine.ws.impl.axis2.Axis2WithAxisDefinitionWebServiceFactory;

import org.springframework.core.io.Resource;

/**
 * Servei web asíncron del PICA que llegeix la definició de l'axis2 (conf/client.axis2.xml i modules/)
 * d'un Resource d'Spring.
 */
public class PICAWithAxisDefinitionWebServiceAsincron extends PICAWebServiceAsincron implements IPICAWithAxisDefinitionServiceAsincron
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
	protected IWebServiceAsincronImpl crearServei() throws Exception
	{

		return Axis2WithAxisDefinitionWebServiceFactory.getAxis2WSAsincronServiceInstance(req, prodMod, axisDefinition);
	}
}
