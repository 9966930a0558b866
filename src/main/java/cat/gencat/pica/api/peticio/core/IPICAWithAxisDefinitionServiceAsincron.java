package cat.gencat.pica.api.peticio.core;

import org.springframework.core.io.Resource;

/**
 * Lets the axis2 configuration file be supplied as a Spring Resource.
 */
public interface IPICAWithAxisDefinitionServiceAsincron extends IPICAServiceAsincron {
	
	/** Especificar el fitxer des d'on llegir la configuració de l'axis2. */
	void setAxisDefinition(Resource resource);
}
