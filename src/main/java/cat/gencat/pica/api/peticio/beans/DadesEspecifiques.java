package cat.gencat.pica.api.peticio.beans;

/**
 * Dades específiques d'una sol·licitud, en XML o en format PFP.
 */
public class DadesEspecifiques {

	/** Identificador de la sol·licitud. */
	private String idSolicitud;

	/** Dades específiques en XML. */
	private String dadesXML;

	/** Dades específiques en format PFP. */
	private String dadesPFP;

	public String getIdSolicitud() {
		return idSolicitud;
	}

	public void setIdSolicitud(String idSolicitud) {
		this.idSolicitud = idSolicitud;
	}

	public String getDadesXML() {
		return dadesXML;
	}

	public void setDadesXML(String dadesXML) {
		this.dadesXML = dadesXML;
	}

	public String getDadesPFP() {
		return dadesPFP;
	}

	public void setDadesPFP(String dadesPFP) {
		this.dadesPFP = dadesPFP;
	}
}
