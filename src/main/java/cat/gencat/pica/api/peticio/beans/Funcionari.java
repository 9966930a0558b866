package cat.gencat.pica.api.peticio.beans;

/**
 * Dades del funcionari que genera la petició (opcional).
 */
public class Funcionari {

	/** Nom complet del funcionari. */
	private String nombreFuncionario;

	/** NIF del funcionari. */
	private String nifFuncionario;

	/** Adreça de correu del funcionari. */
	private String emailFuncionario;

	public String getNombreFuncionario() {
		return nombreFuncionario;
	}

	public void setNombreFuncionario(String nombreFuncionario) {
		this.nombreFuncionario = nombreFuncionario;
	}

	public String getNifFuncionario() {
		return nifFuncionario;
	}

	public void setNifFuncionario(String nifFuncionario) {
		this.nifFuncionario = nifFuncionario;
	}

	public String getEmailFuncionario() {
		return emailFuncionario;
	}

	public void setEmailFuncionario(String emailFuncionario) {
		this.emailFuncionario = emailFuncionario;
	}
}
