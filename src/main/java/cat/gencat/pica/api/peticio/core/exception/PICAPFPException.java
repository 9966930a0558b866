/*
 * Checked PICAException subtype with the same four constructors, so handlers can catch it apart
 * from its siblings or through the shared base.
 */
package cat.gencat.pica.api.peticio.core.exception;

public class PICAPFPException extends PICAException {
	
	public PICAPFPException() {
		super();
	}

	public PICAPFPException(String message) {
		super(message);
	}

	public PICAPFPException(Throwable cause) {
		super(cause);
	}

	public PICAPFPException(String message, Throwable cause) {
		super(message, cause);
	}
}
