/*
 * Checked exception at the root of the API's exception types; each constructor hands its message
 * and cause straight to Exception.
 */
package cat.gencat.pica.api.peticio.core.exception;

public class PICAException extends Exception {

	public PICAException() {
		super();
	}

	public PICAException(String message) {
		super(message);
	}

	public PICAException(Throwable cause) {
		super(cause);
	}

	public PICAException(String message, Throwable cause) {
		super(message, cause);
	}	
	
}
