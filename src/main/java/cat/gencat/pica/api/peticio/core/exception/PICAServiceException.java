/*
 * Checked PICAException subtype with the four standard constructors, each passing its arguments
 * unchanged to the base; catch it alone or as PICAException.
 */
package cat.gencat.pica.api.peticio.core.exception;

public class PICAServiceException extends PICAException {
	
	public PICAServiceException() {
		super();
	}

	public PICAServiceException(String message) {
		super(message);
	}

	public PICAServiceException(Throwable cause) {
		super(cause);
	}

	public PICAServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
