package cat.gencat.pica.api.peticio.beans;

/**
 * Estat de la resposta d'una petició síncrona.
 */
public class EstatSincron {

	/** Codi d'estat. */
	private String codiEstat;

	/** Codi d'estat secundari. */
	private String codiEstatSecundari;

	/** Literal de l'error. */
	private String literalError;

	public String getCodiEstat() {
		return codiEstat;
	}

	public void setCodiEstat(String codiEstat) {
		this.codiEstat = codiEstat;
	}

	public String getCodiEstatSecundari() {
		return codiEstatSecundari;
	}

	public void setCodiEstatSecundari(String codiEstatSecundari) {
		this.codiEstatSecundari = codiEstatSecundari;
	}

	public String getLiteralError() {
		return literalError;
	}

	public void setLiteralError(String literalError) {
		this.literalError = literalError;
	}
}
