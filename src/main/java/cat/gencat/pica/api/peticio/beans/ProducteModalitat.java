package cat.gencat.pica.api.peticio.beans;

/**
 * Dades del producte/modalitat de consum a través del qual es fa la petició: codis, emissor,
 * adreça del PICA, carpetes SFTP, seguretat i validacions XSD específiques.
 */
public class ProducteModalitat {

	/** Codi del certificat (modalitat de consum). */
	private String codCertificado;

	/** Codi del producte. */
	private String codProducto;

	/** Finalitat del consum. */
	private String finalidad;

	/** NIF de l'emissor del servei. */
	private String nifEmisor;

	/** Nom de l'emissor del servei. */
	private String nombreEmisor;

	/** Adreça del PICA (http://, https:// o sftp://). */
	private String urlPICA;

	/** Carpeta SFTP on es deixen les peticions. */
	private String pathSftpIn;

	/** Carpeta SFTP d'on es recullen les respostes. */
	private String pathSftpOut;

	/** Carpeta SFTP dels fitxers d'error. */
	private String pathSftpErr;

	/** Tipus de contrasenya del UsernameToken (PasswordText o PasswordDigest). */
	private String passwordType;

	/** Indica si les crides es signen (Timestamp i Signature). */
	private boolean signat;

	/** Indica si es valida la petició específica contra l'XSD. */
	private boolean validaXsdPeticionEspecifica;

	/** XSD de la petició específica. */
	private String xsdFilePeticionEspecifica;

	/** Indica si es valida la resposta específica contra l'XSD. */
	private boolean validaXsdRespuestaEspecifica;

	/** XSD de la resposta específica. */
	private String xsdFileRespuestaEspecifica;

	public String getCodCertificado() {
		return codCertificado;
	}

	public void setCodCertificado(String codCertificado) {
		this.codCertificado = codCertificado;
	}

	public String getCodProducto() {
		return codProducto;
	}

	public void setCodProducto(String codProducto) {
		this.codProducto = codProducto;
	}

	public String getFinalidad() {
		return finalidad;
	}

	public void setFinalidad(String finalidad) {
		this.finalidad = finalidad;
	}

	public String getNifEmisor() {
		return nifEmisor;
	}

	public void setNifEmisor(String nifEmisor) {
		this.nifEmisor = nifEmisor;
	}

	public String getNombreEmisor() {
		return nombreEmisor;
	}

	public void setNombreEmisor(String nombreEmisor) {
		this.nombreEmisor = nombreEmisor;
	}

	public String getUrlPICA() {
		return urlPICA;
	}

	public void setUrlPICA(String urlPICA) {
		this.urlPICA = urlPICA;
	}

	public String getPathSftpIn() {
		return pathSftpIn;
	}

	public void setPathSftpIn(String pathSftpIn) {
		this.pathSftpIn = pathSftpIn;
	}

	public String getPathSftpOut() {
		return pathSftpOut;
	}

	public void setPathSftpOut(String pathSftpOut) {
		this.pathSftpOut = pathSftpOut;
	}

	public String getPathSftpErr() {
		return pathSftpErr;
	}

	public void setPathSftpErr(String pathSftpErr) {
		this.pathSftpErr = pathSftpErr;
	}

	public String getPasswordType() {
		return passwordType;
	}

	public void setPasswordType(String passwordType) {
		this.passwordType = passwordType;
	}

	public boolean isSignat() {
		return signat;
	}

	public void setSignat(boolean signat) {
		this.signat = signat;
	}

	public boolean isValidaXsdPeticionEspecifica() {
		return validaXsdPeticionEspecifica;
	}

	public void setValidaXsdPeticionEspecifica(boolean validaXsdPeticionEspecifica) {
		this.validaXsdPeticionEspecifica = validaXsdPeticionEspecifica;
	}

	public String getXsdFilePeticionEspecifica() {
		return xsdFilePeticionEspecifica;
	}

	public void setXsdFilePeticionEspecifica(String xsdFilePeticionEspecifica) {
		this.xsdFilePeticionEspecifica = xsdFilePeticionEspecifica;
	}

	public boolean isValidaXsdRespuestaEspecifica() {
		return validaXsdRespuestaEspecifica;
	}

	public void setValidaXsdRespuestaEspecifica(boolean validaXsdRespuestaEspecifica) {
		this.validaXsdRespuestaEspecifica = validaXsdRespuestaEspecifica;
	}

	public String getXsdFileRespuestaEspecifica() {
		return xsdFileRespuestaEspecifica;
	}

	public void setXsdFileRespuestaEspecifica(String xsdFileRespuestaEspecifica) {
		this.xsdFileRespuestaEspecifica = xsdFileRespuestaEspecifica;
	}
}
