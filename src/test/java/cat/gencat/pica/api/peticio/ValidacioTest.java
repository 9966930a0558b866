package cat.gencat.pica.api.peticio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cat.gencat.pica.api.peticio.beans.ErrorsValidacio;
import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.beans.Requeridor;
import cat.gencat.pica.api.peticio.conf.Constantes;
import cat.gencat.pica.api.peticio.conf.SSLConfiguration;
import cat.gencat.pica.api.peticio.core.IPICAServiceAsincron;
import cat.gencat.pica.api.peticio.core.IPICAServiceSincron;
import cat.gencat.pica.api.peticio.core.PICAServiceFactory;
import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;
import cat.gencat.pica.api.peticio.core.exception.PICAXMLValidationException;
import cat.gencat.pica.stubs.WsDispatcherStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Validació XSD de peticions i respostes en una crida síncrona, i configuració SSL.
 */
public class ValidacioTest {

	/**
	 * Shared by every test in the class. Tests that read the last received message rely on them
	 * not running at the same time.
	 */
	private static WsDispatcherStandIn standIn;
	private static String url;

	@BeforeClass
	public static void engegar() throws Exception {
		// Port 0 lets the OS pick a free port, and the URL is built from the port actually bound.
		standIn = new WsDispatcherStandIn(0);
		url = "http://127.0.0.1:" + standIn.getPort() + "/WsDispatcher";
	}

	@AfterClass
	public static void aturar() {
		standIn.stop();
	}

	/**
	 * Fails on any warning, error or fatal error. The errors check carries the message list so
	 * that a failure shows it.
	 */
	private static void senseErrors(ErrorsValidacio errors) {
		assertTrue(errors.getErrorMessages(Constantes.VALIDATION_WARNINGS).isEmpty());
		assertTrue(errors.getErrorMessages(Constantes.VALIDATION_ERRORS).toString(), errors.getErrorMessages(Constantes.VALIDATION_ERRORS).isEmpty());
		assertTrue(errors.getErrorMessages(Constantes.VALIDATION_FATALERRORS).isEmpty());
	}

	@Test
	public void lesDadesEspecifiquesEsValidenContraLXSDDelProducte() throws Exception {
		// The schema accepts only eight digits followed by an uppercase letter in documentacion.
		// "11111111H" passes and "NO-VALID" does not.
		File xsd = File.createTempFile("padro", ".xsd");
		Files.write(xsd.toPath(), ("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\""
			+ ProvesPICA.NS_PADRO + "\" elementFormDefault=\"qualified\"><xs:element name=\"peticionResidente\">"
			+ "<xs:complexType><xs:sequence><xs:element name=\"documentacion\"><xs:simpleType><xs:restriction base=\"xs:string\">"
			+ "<xs:pattern value=\"[0-9]{8}[A-Z]\"/></xs:restriction></xs:simpleType></xs:element></xs:sequence>"
			+ "</xs:complexType></xs:element></xs:schema>").getBytes(StandardCharsets.UTF_8));
		// The same XSD checks the specific data of both request and response, since the response
		// echoes the request's specific data.
		ProducteModalitat prodMod = ProvesPICA.producteModalitat(url);
		prodMod.setValidaXsdPeticionEspecifica(true);
		prodMod.setXsdFilePeticionEspecifica(xsd.getPath());
		prodMod.setValidaXsdRespuestaEspecifica(true);
		prodMod.setXsdFileRespuestaEspecifica(xsd.getPath());
		IPICAServiceSincron servei = ProvesPICA.peticio(PICAServiceFactory.getServiceSincron(url), ProvesPICA.requeridor("especifica"),
			prodMod, "VAL-1", ProvesPICA.dades("SOL1", "11111111H"));

		servei.ferPeticioAlServei();
		senseErrors(servei.getErrorsValidacioPeticioEspecifica());
		senseErrors(servei.getErrorsValidacioRespostaEspecifica());

		// Two solicitudes, of which only SOL2 is invalid. The first error message must name its
		// value.
		servei.setDadesEspecifiques(Arrays.asList(ProvesPICA.dades("SOL1", "11111111H"), ProvesPICA.dades("SOL2", "NO-VALID")));
		servei.crearPeticio("VAL-2");
		servei.ferPeticioAlServei();
		List<String> errors = servei.getErrorsValidacioPeticioEspecifica().getErrorMessages(Constantes.VALIDATION_ERRORS);
		assertTrue(errors.toString(), errors.get(0).contains("NO-VALID"));
		// Specific-data errors are collected rather than thrown: the call still completes and the
		// response is validated too.
		assertTrue(servei.getErrorsValidacioRespostaEspecifica().getErrorMessages(Constantes.VALIDATION_ERRORS).get(0).contains("NO-VALID"));
	}

	@Test
	public void laPeticioILaRespostaEsValidenContraElsXSDGenerics() throws Exception {
		Requeridor req = ProvesPICA.requeridor("generica");
		req.setValidaXsdPeticionGenerica(true);
		req.setXsdFilePeticionGenerica("src/main/resources/xsd/peticion.xsd");
		req.setValidaXsdRespuestaGenerica(true);
		req.setXsdFileRespuestaGenerica("src/main/resources/xsd/respuesta.xsd");
		IPICAServiceSincron servei = ProvesPICA.peticio(PICAServiceFactory.getServiceSincron(url), req,
			ProvesPICA.producteModalitat(url), "VAL-GEN", ProvesPICA.dades("SOL1", "11111111H"));

		servei.ferPeticioAlServei();
		senseErrors(servei.getErrorsValidacioPeticioGenerica());
		senseErrors(servei.getErrorsValidacioRespostaGenerica());

		// With an XSD that does not exist, generic validation cannot run, and the call must fail
		// instead of going out unvalidated.
		req.setXsdFilePeticionGenerica("no-existeix.xsd");
		// Taken before both failing calls, so the final check covers the sync and async engines
		// together.
		int rebuts = standIn.getRebuts().size();
		try {
			servei.ferPeticioAlServei();
			fail("S'esperava que la crida fallés sense l'XSD");
		} catch (PICAServiceException e) {
			assertTrue(e.getCause() instanceof PICAXMLValidationException);
		}
		// Reuses the same Requeridor with the missing XSD, so the async engine is held to the same
		// rule.
		IPICAServiceAsincron asincron = ProvesPICA.peticio(PICAServiceFactory.getServiceAsincron(url), req,
			ProvesPICA.producteModalitat(url), "VAL-GEN-ASINC", ProvesPICA.dades("SOL1", "11111111H"));
		try {
			asincron.ferPeticioAlServei();
			fail("S'esperava que la crida asíncrona fallés sense l'XSD");
		} catch (PICAServiceException e) {
			assertTrue(e.getCause() instanceof PICAXMLValidationException);
		}
		// la petició que no s'ha pogut validar no arriba al PICA
		assertEquals(rebuts, standIn.getRebuts().size());
	}

	@Test
	public void initSSLIResetSSLPosenITornenLesPropietats() {
		// System properties are JVM-wide. This test sets and clears them and must leave them as it
		// found them.
		System.setProperty("javax.net.ssl.trustStore", "anterior.jks");
		System.clearProperty("javax.net.ssl.trustStoreType");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		SSLConfiguration.setTrustStoreSSLKeystore("pica.jks");
		SSLConfiguration.setTrustStoreSSLKeystoreType(SSLConfiguration.TIPUS_KEYSTORE_JKS);
		// A null password is the case where initSSL must leave the existing trustStore untouched.
		SSLConfiguration.setTrustStoreSSLKeystorePassword(null);

		SSLConfiguration.initSSL();
		assertEquals("anterior.jks", System.getProperty("javax.net.ssl.trustStore"));

		// Once a password is set, initSSL writes all three properties.
		SSLConfiguration.setTrustStoreSSLKeystorePassword("changeit");
		SSLConfiguration.initSSL();
		assertEquals("pica.jks", System.getProperty("javax.net.ssl.trustStore"));
		assertEquals("JKS", System.getProperty("javax.net.ssl.trustStoreType"));
		assertEquals("changeit", System.getProperty("javax.net.ssl.trustStorePassword"));

		// resetSSL restores the values seen before initSSL, and clears type and password again
		// because they were unset then.
		SSLConfiguration.resetSSL();
		assertEquals("anterior.jks", System.getProperty("javax.net.ssl.trustStore"));
		assertNull(System.getProperty("javax.net.ssl.trustStoreType"));
		assertNull(System.getProperty("javax.net.ssl.trustStorePassword"));
		// Removes the value the test itself put in place so it does not leak into later tests.
		System.clearProperty("javax.net.ssl.trustStore");
	}
}
