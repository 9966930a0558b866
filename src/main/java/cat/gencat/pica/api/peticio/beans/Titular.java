package cat.gencat.pica.api.peticio.beans;

/**
 * Dades del titular de la petició (opcional).
 */
public class Titular {

	/** Nom complet del titular. */
	private String titularNombreCompleto;

	/** Document del titular. */
	private String titularDocumentacion;

	/** Tipus de document: 1 CIF, 2 NIF, 3 DNI, 4 Passaport, 5 NIE. */
	private int titularTipoDocumentacion;

	public String getTitularNombreCompleto() {
		return titularNombreCompleto;
	}

	public void setTitularNombreCompleto(String titularNombreCompleto) {
		this.titularNombreCompleto = titularNombreCompleto;
	}

	public String getTitularDocumentacion() {
		return titularDocumentacion;
	}

	public void setTitularDocumentacion(String titularDocumentacion) {
		this.titularDocumentacion = titularDocumentacion;
	}

	public int getTitularTipoDocumentacion() {
		return titularTipoDocumentacion;
	}

	public void setTitularTipoDocumentacion(int titularTipoDocumentacion) {
		this.titularTipoDocumentacion = titularTipoDocumentacion;
	}
}
