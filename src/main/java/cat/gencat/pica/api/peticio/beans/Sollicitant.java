package cat.gencat.pica.api.peticio.beans;

/**
 * Dades del sol·licitant de la petició (opcional).
 */
public class Sollicitant {

	/** Valors admesos del consentiment. */
	public enum CONSENTIMIENTO { SI, LEY }

	/** Consentiment de la sol·licitud. */
	private CONSENTIMIENTO consentimiento;

	public CONSENTIMIENTO getConsentimiento() {
		return consentimiento;
	}

	public void setConsentimiento(CONSENTIMIENTO consentimiento) {
		this.consentimiento = consentimiento;
	}
}
