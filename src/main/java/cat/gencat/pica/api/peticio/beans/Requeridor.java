package cat.gencat.pica.api.peticio.beans;

/**
 * Dades de l'organisme requeridor que fa la petició: identificació davant del PICA, credencials
 * per a la capçalera WS-Security i validacions XSD genèriques.
 */
public class Requeridor {

	/** Codi identificador de l'organisme requeridor. */
	private String idSolicitante;

	/** Nom de l'organisme requeridor. */
	private String nombreSolicitante;

	/** Identificador de la transmissió (normalment, el número d'expedient). */
	private String idTransmision;

	/** Usuari del requeridor (UsernameToken, SFTP i IdAplicacion). */
	private String user;

	/** Contrasenya de l'usuari (i de la clau de signatura). */
	private String password;

	/** Indica si s'ha d'afegir la capçalera WS-Security a les crides. */
	private boolean crearSoapHeader;

	/** Fitxer de propietats de la signatura (crypto de WSS4J). */
	private String fitxerSignatura;

	/** Indica si es valida la petició genèrica contra l'XSD. */
	private boolean validaXsdPeticionGenerica;

	/** XSD de la petició genèrica. */
	private String xsdFilePeticionGenerica;

	/** Indica si es valida la resposta genèrica contra l'XSD. */
	private boolean validaXsdRespuestaGenerica;

	/** XSD de la resposta genèrica. */
	private String xsdFileRespuestaGenerica;

	public String getIdSolicitante() {
		return idSolicitante;
	}

	public void setIdSolicitante(String idSolicitante) {
		this.idSolicitante = idSolicitante;
	}

	public String getNombreSolicitante() {
		return nombreSolicitante;
	}

	public void setNombreSolicitante(String nombreSolicitante) {
		this.nombreSolicitante = nombreSolicitante;
	}

	public String getIdTransmision() {
		return idTransmision;
	}

	public void setIdTransmision(String idTransmision) {
		this.idTransmision = idTransmision;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isCrearSoapHeader() {
		return crearSoapHeader;
	}

	public void setCrearSoapHeader(boolean crearSoapHeader) {
		this.crearSoapHeader = crearSoapHeader;
	}

	public String getFitxerSignatura() {
		return fitxerSignatura;
	}

	public void setFitxerSignatura(String fitxerSignatura) {
		this.fitxerSignatura = fitxerSignatura;
	}

	public boolean isValidaXsdPeticionGenerica() {
		return validaXsdPeticionGenerica;
	}

	public void setValidaXsdPeticionGenerica(boolean validaXsdPeticionGenerica) {
		this.validaXsdPeticionGenerica = validaXsdPeticionGenerica;
	}

	public String getXsdFilePeticionGenerica() {
		return xsdFilePeticionGenerica;
	}

	public void setXsdFilePeticionGenerica(String xsdFilePeticionGenerica) {
		this.xsdFilePeticionGenerica = xsdFilePeticionGenerica;
	}

	public boolean isValidaXsdRespuestaGenerica() {
		return validaXsdRespuestaGenerica;
	}

	public void setValidaXsdRespuestaGenerica(boolean validaXsdRespuestaGenerica) {
		this.validaXsdRespuestaGenerica = validaXsdRespuestaGenerica;
	}

	public String getXsdFileRespuestaGenerica() {
		return xsdFileRespuestaGenerica;
	}

	public void setXsdFileRespuestaGenerica(String xsdFileRespuestaGenerica) {
		this.xsdFileRespuestaGenerica = xsdFileRespuestaGenerica;
	}
}
