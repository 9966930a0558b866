package cat.gencat.pica.api.peticio.beans;

import cat.gencat.pica.api.peticio.conf.Constantes;
import cat.gencat.pica.api.peticio.core.validation.XmlParserErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Llista dels errors de validació XSD d'un missatge, agrupats pels tipus definits a Constantes:
 * VALIDATION_WARNINGS, VALIDATION_ERRORS i VALIDATION_FATALERRORS.
 */
public class ErrorsValidacio {

	/** Missatges d'error per tipus. */
	private Map<String, List<String>> errorMessages = new HashMap<String, List<String>>();

	/**
	 * Constructor
	 */
	public ErrorsValidacio() {
		clearErrorMessages();
	}

	/**
	 * Afegeix els missatges recollits per un gestor d'errors de validació.
	 * 
	 * @param handler gestor d'errors de la validació
	 */
	public void addErrorMessages(XmlParserErrorHandler handler) {
		errorMessages.get(Constantes.VALIDATION_WARNINGS).addAll(handler.getWarnings());
		errorMessages.get(Constantes.VALIDATION_ERRORS).addAll(handler.getErrors());
		errorMessages.get(Constantes.VALIDATION_FATALERRORS).addAll(handler.getFatalErrors());
	}

	/**
	 * Buida la llista d'errors.
	 */
	public void clearErrorMessages() {
		errorMessages.put(Constantes.VALIDATION_WARNINGS, new ArrayList<String>());
		errorMessages.put(Constantes.VALIDATION_ERRORS, new ArrayList<String>());
		errorMessages.put(Constantes.VALIDATION_FATALERRORS, new ArrayList<String>());
	}

	/**
	 * Obté els missatges d'un tipus.
	 * 
	 * @param tipus Constantes.VALIDATION_WARNINGS, VALIDATION_ERRORS o VALIDATION_FATALERRORS
	 * @return la llista de missatges d'aquest tipus (buida si no n'hi ha)
	 */
	public List<String> getErrorMessages(String tipus) {
		return errorMessages.get(tipus);
	}
}
