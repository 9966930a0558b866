package cat.gencat.pica.api.peticio.beans;

/**
 * Fitxer annex a una resposta (etiqueta Fichero de les dades genèriques).
 */
public class Fitxer {

	/** Identificador de la sol·licitud a la qual pertany el fitxer. */
	private String idSollicitud;

	/** Nom del fitxer. */
	private String nombreFichero;

	/** Ruta del fitxer. */
	private String rutaFichero;

	/** URL de descàrrega del fitxer. */
	private String urlDescarga;

	/** Identificador del fitxer. */
	private String id;

	/** Hash del fitxer. */
	private byte[] hash;

	/** Signatura del fitxer. */
	private byte[] firma;

	/** Via del fitxer (Entrada / Salida). */
	private String via;

	public String getIdSollicitud() {
		return idSollicitud;
	}

	public void setIdSollicitud(String idSollicitud) {
		this.idSollicitud = idSollicitud;
	}

	public String getNombreFichero() {
		return nombreFichero;
	}

	public void setNombreFichero(String nombreFichero) {
		this.nombreFichero = nombreFichero;
	}

	public String getRutaFichero() {
		return rutaFichero;
	}

	public void setRutaFichero(String rutaFichero) {
		this.rutaFichero = rutaFichero;
	}

	public String getUrlDescarga() {
		return urlDescarga;
	}

	public void setUrlDescarga(String urlDescarga) {
		this.urlDescarga = urlDescarga;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public byte[] getHash() {
		return hash;
	}

	public void setHash(byte[] hash) {
		this.hash = hash;
	}

	public byte[] getFirma() {
		return firma;
	}

	public void setFirma(byte[] firma) {
		this.firma = firma;
	}

	public String getVia() {
		return via;
	}

	public void setVia(String via) {
		this.via = via;
	}
}
