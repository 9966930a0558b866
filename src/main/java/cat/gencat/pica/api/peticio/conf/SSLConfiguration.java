/*
 * Keeps one JVM-wide trust store setting in static fields and applies it to the javax.net.ssl
 * trust store system properties. Callers set all three values first; initSSL then saves the
 * current properties and writes the new ones, and resetSSL puts the saved ones back. Both methods
 * lock on the class, and the initiated flag pairs them so that only one change is applied at a
 * time.
 */
package cat.gencat.pica.api.peticio.conf;

public class SSLConfiguration {

	/**
	 * Constants que fan referència als tipus de SSL admesos.
	 */
	public static final String TIPUS_KEYSTORE_JKS = "JKS";
	public static final String TIPUS_KEYSTORE_PKCS12 = "PKCS12";

	/**
	 * Property values seen just before initSSL applied its own; null means the property was unset.
	 */
	private static String trustStoreSSLKeystoreOld;
	private static String trustStoreSSLKeystoreTypeOld; 
	private static String trustStoreSSLKeystorePasswordOld;

	private static String trustStoreSSLKeystore;
	private static String trustStoreSSLKeystoreType;        
	private static String trustStoreSSLKeystorePassword;

	/**
	 * Stops a second initSSL from saving this class's values as the originals, which would make
	 * resetSSL unable to restore the real ones.
	 */
	private static Boolean initiated = Boolean.FALSE;

	private SSLConfiguration () {	}

	/** Getters i Setters. */

	public static String getTrustStoreSSLKeystore() {
		return trustStoreSSLKeystore;
	}

	/**
	 * Setters only change the stored fields; a new value reaches the system properties only on the
	 * next initSSL after a resetSSL.
	 */
	public static void setTrustStoreSSLKeystore(String trustStoreSSLKeystore) {
		SSLConfiguration.trustStoreSSLKeystore = trustStoreSSLKeystore;
	}

	public static String getTrustStoreSSLKeystoreType() {
		return trustStoreSSLKeystoreType;
	}

	public static void setTrustStoreSSLKeystoreType(String trustStoreSSLKeystoreType) {
		SSLConfiguration.trustStoreSSLKeystoreType = trustStoreSSLKeystoreType;
	}

	public static String getTrustStoreSSLKeystorePassword() {
		return trustStoreSSLKeystorePassword;
	}

	public static void setTrustStoreSSLKeystorePassword(String trustStoreSSLKeystorePassword) {
		SSLConfiguration.trustStoreSSLKeystorePassword = trustStoreSSLKeystorePassword;
	}

	/**
	 * Inicialitza la configuració SSL desant els valors anteriors.
	 */
	public static void initSSL(){

		synchronized (SSLConfiguration.class) {
			// If any of the three values is null, nothing happens and initiated stays false, so a
			// later resetSSL also does nothing.
			if (!initiated && 
					getTrustStoreSSLKeystore()!= null &&
					getTrustStoreSSLKeystoreType() != null && 
					getTrustStoreSSLKeystorePassword() != null) {                

				// Read before the writes below, otherwise the saved values would be this class's
				// own.
				trustStoreSSLKeystoreOld = System.getProperty("javax.net.ssl.trustStore");
				trustStoreSSLKeystoreTypeOld = System.getProperty("javax.net.ssl.trustStoreType");
				trustStoreSSLKeystorePasswordOld = System.getProperty("javax.net.ssl.trustStorePassword");

				System.setProperty("javax.net.ssl.trustStore",getTrustStoreSSLKeystore());
				System.setProperty("javax.net.ssl.trustStoreType",getTrustStoreSSLKeystoreType());
				System.setProperty("javax.net.ssl.trustStorePassword",getTrustStoreSSLKeystorePassword());
				initiated = Boolean.TRUE;
			}
		}
	}

	/**
	 * Restableix la configuració SSL anterior.
	 */
	public static void resetSSL(){

		synchronized (SSLConfiguration.class) {	
			if (initiated) {

				// A null saved value is cleared rather than set, because System.setProperty throws
				// NullPointerException on a null value.
				if(trustStoreSSLKeystoreOld == null) {
				System.clearProperty("javax.net.ssl.trustStore");
				}else
				{
					System.setProperty("javax.net.ssl.trustStore",trustStoreSSLKeystoreOld);
				}
				if(trustStoreSSLKeystoreTypeOld == null) {					
					System.clearProperty("javax.net.ssl.trustStoreType");
				}else
				{
					System.setProperty("javax.net.ssl.trustStoreType",trustStoreSSLKeystoreTypeOld);
				}
				if(trustStoreSSLKeystorePasswordOld == null) {					
					System.clearProperty("javax.net.ssl.trustStorePassword");
				}else
				{
					System.setProperty("javax.net.ssl.trustStorePassword",trustStoreSSLKeystorePasswordOld);
				}
				initiated = Boolean.FALSE;
			}
		}
	}
}
