/*
 * Checked PICAException subtype; XSDValidation.validateXML throws it, wrapping the SAXException or
 * IOException raised while loading the schema or validating.
 */
package cat.gencat.pica.api.peticio.core.exception;

public class PICAXMLValidationException extends PICAException {
	
	public PICAXMLValidationException() {
		super();
	}

	public PICAXMLValidationException(String message) {
		super(message);
	}

	public PICAXMLValidationException(Throwable cause) {
		super(cause);
	}

	public PICAXMLValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
