package cat.gencat.pica.api.peticio.conf;

public final class Constantes {

	/**
	 * Definició d'Enumerats.
	 */
	
	
	public enum SOAPVersion {
		SOAP1_1,
		SOAP1_2
	}

	public enum FormatoPeticion {
		XML,
		PFP
	}
	
	//Constants de l'Axis
	/** Carpeta on es troba la configuració de l'axis */
	public static final String AXIS2_HOME = "axis2client";
	/** Fitxer del que s'extreu la configuració del cliente de l'axis */
	public static final String AXIS2_CONF = AXIS2_HOME + "/conf/client.axis2.xml";
	
	//Tipus d'errors de validació
	/** Errors Warning*/
	public static final String VALIDATION_WARNINGS = "VALIDATION_WARNINGS";
	/** Errors Error */
	public static final String VALIDATION_ERRORS = "VALIDATION_ERRORS";
	/** Errors Fatal Error */
	public static final String VALIDATION_FATALERRORS = "VALIDATION_FATALERRORS";

	/** Constants de l'estat de les peticions */
	public static final String ESTADO_PETICION_EN_PROCESO = "PeticioEnProces";
	public static final String ESTADO_PETICION_FINALIZADA = "PeticioFinalitzada";
	public static final String ESTADO_PETICION_ERRONEA = "PeticioErronia";

	public static final int TER_DEFAULT = 48;
	
	/** Protocols admesos */
	public static final String PROTOCOL_HTTP = "http://";
	public static final String PROTOCOL_HTTPS = "https://";
	public static final String PROTOCOL_SFTP = "sftp://";
	
	
	/**
	 * Extensions include the leading dot, so they can be appended directly to a base file name.
	 */
	public static final String EXTENSION_XML = ".xml";
	public static final String EXTENSION_PFP = ".pfp";
	public static final String EXTENSION_RFP = ".rfp";
	public static final String EXTENSION_ERROR = ".error";
	
	public static final String SEPARADOR_PFP = "|";
	public static final String SEPARADOR_NIVEL = ">";
	
	/**
	 * Holds only constants and is never instantiated.
	 */
	private Constantes() {
		
	}

}
