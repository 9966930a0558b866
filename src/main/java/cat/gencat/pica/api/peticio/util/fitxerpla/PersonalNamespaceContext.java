package cat.gencat.pica.api.peticio.util.fitxerpla;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Context de noms per a les expressions XPath sobre la petició: el prefix 'pet' correspon a
 * l'espai de noms de la petició SCSP.
 */
public class PersonalNamespaceContext implements NamespaceContext {

	/** Espai de noms de la petició. */
	public static final String NS_PETICION = "http://gencat.net/scsp/esquemes/peticion";

	public String getNamespaceURI(String prefix) {
		return "pet".equals(prefix) ? NS_PETICION : XMLConstants.NULL_NS_URI;
	}

	public String getPrefix(String namespaceURI) {
		return NS_PETICION.equals(namespaceURI) ? "pet" : null;
	}

	public Iterator<String> getPrefixes(String namespaceURI) {
		return NS_PETICION.equals(namespaceURI) ? Collections.singletonList("pet").iterator()
				: Collections.<String>emptyList().iterator();
	}
}
