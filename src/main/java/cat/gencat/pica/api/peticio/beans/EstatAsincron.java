package cat.gencat.pica.api.peticio.beans;

/**
 * Estat d'una petició asíncrona (confirmació o resultat).
 */
public class EstatAsincron {

	/** Codi d'estat. */
	private String codiEstat;

	/** Temps estimat de resposta (en hores). */
	private int tempsEstimatResposta;

	/** Literal de l'error. */
	private String literalError;

	public String getCodiEstat() {
		return codiEstat;
	}

	public void setCodiEstat(String codiEstat) {
		this.codiEstat = codiEstat;
	}

	public int getTempsEstimatResposta() {
		return tempsEstimatResposta;
	}

	public void setTempsEstimatResposta(int tempsEstimatResposta) {
		this.tempsEstimatResposta = tempsEstimatResposta;
	}

	public String getLiteralError() {
		return literalError;
	}

	public void setLiteralError(String literalError) {
		this.literalError = literalError;
	}
}
