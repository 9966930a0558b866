/*
 * Records SAX warnings, errors and fatal errors from an XSD validation into three separate lists.
 * No method rethrows, so the parser may go on past recoverable errors.
 * ErrorsValidacio.addErrorMessages copies each list into its own category.
 */
package cat.gencat.pica.api.peticio.core.validation;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Gestor d'errors SAX que recull els avisos, errors i errors fatals d'una validació XSD.
 */
public class XmlParserErrorHandler implements ErrorHandler {

	private List<String> warnings = new ArrayList<String>();
	private List<String> errors = new ArrayList<String>();
	private List<String> fatalErrors = new ArrayList<String>();

	public void warning(SAXParseException exception) {
		warnings.add(getMessage(exception));
	}

	public void error(SAXParseException exception) {
		errors.add(getMessage(exception));
	}

	public void fatalError(SAXParseException exception) {
		fatalErrors.add(getMessage(exception));
	}

	public List<String> getWarnings() {
		return warnings;
	}

	public List<String> getErrors() {
		return errors;
	}

	public List<String> getFatalErrors() {
		return fatalErrors;
	}

	/**
	 * Missatge llegible: línia, columna i descripció de l'error.
	 */
	private String getMessage(SAXParseException exception) {
		return "[" + exception.getLineNumber() + "," + exception.getColumnNumber() + "] " + exception.getMessage();
	}
}
