/*
 * Runs the synchronous PICA client end to end against a WsDispatcherStandIn on loopback, and
 * checks each call twice: once through the parsed response and once through the raw SOAP text the
 * server recorded. Requests are built through ProvesPICA helpers and sent with
 * IPICAServiceSincron.ferPeticioAlServei. The server is shared by the whole class, so each test
 * tags its request with its own IdPeticion and finds its message by that id. The last test needs
 * no network: it builds a response in memory and reads its files back.
 */
package cat.gencat.pica.api.peticio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.Fitxer;
import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.beans.Requeridor;
import cat.gencat.pica.api.peticio.conf.Constantes;
import cat.gencat.pica.api.peticio.core.IPICAServiceSincron;
import cat.gencat.pica.api.peticio.core.PICAServiceFactory;
import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;
import cat.gencat.pica.stubs.WsDispatcherStandIn;

import com.generalitat.mp.ws.CridaSincronaResponseDocument;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.List;

import net.gencat.scsp.esquemes.respuesta.FicheroDocument;
import net.gencat.scsp.esquemes.respuesta.FicherosDocument;
import net.gencat.scsp.esquemes.respuesta.TransmisionDatosDocument;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Crida síncrona pel servei web contra el stand-in del PICA: resposta, WS-Security, SOAP 1.2 i timeout.
 */
public class WebServiceSincronTest {

	/**
	 * Shared by every test. It is started once in engegar and stopped in aturar, and its list of
	 * received messages grows across tests, so the tests never rely on message order.
	 */
	private static WsDispatcherStandIn standIn;
	private static String url;

	@BeforeClass
	public static void engegar() throws Exception {
		// Port 0 lets the OS pick a free port, so the URL is built from the port actually bound.
		standIn = new WsDispatcherStandIn(0);
		url = "http://127.0.0.1:" + standIn.getPort() + "/WsDispatcher";
	}

	@AfterClass
	public static void aturar() {
		standIn.stop();
	}

	/**
	 * Every request carries two solicitudes, SOL1 with 11111111H and SOL2 with 22222222J. The
	 * first test expects them back in that order, and the client is created for the URL held by
	 * prodMod.
	 */
	private static IPICAServiceSincron peticio(Requeridor req, ProducteModalitat prodMod, String id) throws Exception {
		return ProvesPICA.peticio(PICAServiceFactory.getServiceSincron(prodMod.getUrlPICA()), req, prodMod, id,
			ProvesPICA.dades("SOL1", "11111111H"), ProvesPICA.dades("SOL2", "22222222J"));
	}

	/**
	 * Returns the first recorded message that contains the id as a plain substring. This only
	 * works while no test's id appears inside another test's message.
	 */
	private static String rebut(String idPeticio) {
		for (String missatge : standIn.getRebuts()) {
			if (missatge.contains(idPeticio)) {
				return missatge;
			}
		}
		throw new AssertionError("El stand-in no ha rebut la petició " + idPeticio);
	}

	@Test
	public void laCridaSincronaTornaLaRespostaAmbElUsernameToken() throws Exception {
		IPICAServiceSincron servei = peticio(ProvesPICA.requeridor("sincron"), ProvesPICA.producteModalitat(url), "SINC-1");
		servei.setSOAPVersion(Constantes.SOAPVersion.SOAP1_1);

		CridaSincronaResponseDocument resposta = servei.ferPeticioAlServei();

		assertEquals("PeticioFinalitzada", servei.getEstatPeticio(resposta).getCodiEstat());
		assertEquals("SINC-1", resposta.getCridaSincronaResponse().getRespuesta().getAtributos().getIdPeticion());
		List<DadesEspecifiques> dades = servei.getDadesEspecifiquesResposta(resposta);
		assertEquals(2, dades.size());
		assertEquals("SOL1", dades.get(0).getIdSolicitud());
		assertTrue(dades.get(0).getDadesXML().contains("11111111H"));
		assertEquals("SOL2", dades.get(1).getIdSolicitud());
		assertTrue(dades.get(1).getDadesXML().contains("22222222J"));

		String rebut = rebut("SINC-1");
		assertTrue(rebut.contains("http://schemas.xmlsoap.org/soap/envelope/"));
		assertTrue(rebut.contains("<wsse:Username>sincron</wsse:Username>"));
		// The password travels as PasswordText, in clear. With an unsigned product no Signature
		// element may appear.
		assertTrue(rebut.contains("PasswordText\">secret-sincron</wsse:Password>"));
		assertFalse(rebut.contains("Signature"));
	}

	@Test
	public void ambProducteSignatLaCridaPortaTimestampISignatura() throws Exception {
		Requeridor req = ProvesPICA.requeridor("signant");
		File classes = new File(WebServiceSincronTest.class.getResource("/").toURI());
		File magatzem = new File(classes, "signant.jks");
		// keytool -genkeypair fails if the alias already exists in the keystore, so any store left
		// by an earlier run is removed first.
		magatzem.delete();
		// Uses the keytool of the running JVM to make an RSA 2048 key valid for 2 days. Both the
		// store and the key password are the requeridor's password, so the single password in the
		// properties opens both.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
			"-alias", "signant", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=signant", "-validity", "2",
			"-keystore", magatzem.getPath(), "-storetype", "JKS", "-storepass", req.getPassword(),
			"-keypass", req.getPassword()).inheritIO().start();
		// A non-zero exit means no keystore exists, and the signed call would then fail for an
		// unrelated reason.
		assertEquals(0, keytool.waitFor());
		try (FileWriter props = new FileWriter(new File(classes, "signant.properties"))) {
			// WSS4J Merlin crypto settings that point at the JKS just created.
			props.write("org.apache.ws.security.crypto.provider=org.apache.ws.security.components.crypto.Merlin\n"
				+ "org.apache.ws.security.crypto.merlin.keystore.type=JKS\n"
				+ "org.apache.ws.security.crypto.merlin.keystore.password=" + req.getPassword() + "\n"
				+ "org.apache.ws.security.crypto.merlin.keystore.file=" + magatzem.getPath() + "\n");
		}
		req.setFitxerSignatura("signant.properties");
		ProducteModalitat prodMod = ProvesPICA.producteModalitat(url);
		prodMod.setSignat(true);
		IPICAServiceSincron servei = peticio(req, prodMod, "SINC-SIGNAT");

		assertEquals("PeticioFinalitzada", servei.getEstatPeticio(servei.ferPeticioAlServei()).getCodiEstat());

		String rebut = rebut("SINC-SIGNAT");
		assertTrue(rebut.contains("<wsse:Username>signant</wsse:Username>"));
		assertTrue(rebut.contains("wsu:Timestamp"));
		assertTrue(rebut.contains("ds:SignatureValue"));
	}

	@Test
	public void ambSOAP12LaCridaViatjaEnSOAP12() throws Exception {
		IPICAServiceSincron servei = peticio(ProvesPICA.requeridor("soap12"), ProvesPICA.producteModalitat(url), "SINC-SOAP12");
		servei.setSOAPVersion(Constantes.SOAPVersion.SOAP1_2);

		assertEquals("PeticioFinalitzada", servei.getEstatPeticio(servei.ferPeticioAlServei()).getCodiEstat());
		// This is the SOAP 1.2 envelope namespace. The server replies in the same version, so the
		// call must also parse a 1.2 answer.
		assertTrue(rebut("SINC-SOAP12").contains("http://www.w3.org/2003/05/soap-envelope"));
	}

	@Test
	public void unServidorQueNoRespondTallaLaCridaPelTimeout() throws Exception {
		// The socket is bound but never accepted on, so the connection can be opened yet no reply
		// ever comes. The call can only end through its timeout.
		try (ServerSocket mut = new ServerSocket(0)) {
			IPICAServiceSincron servei = peticio(ProvesPICA.requeridor("timeout"),
				ProvesPICA.producteModalitat("http://127.0.0.1:" + mut.getLocalPort() + "/WsDispatcher"), "SINC-TIMEOUT");
			// The timeout is 500 ms. The 10 s bound leaves room for slow machines while still
			// showing that the call did not wait much longer than it was told to.
			servei.setCridaTimeout(500);
			long inici = System.currentTimeMillis();
			try {
				servei.ferPeticioAlServei();
				fail("S'esperava PICAServiceException");
			} catch (PICAServiceException e) {
				assertTrue(System.currentTimeMillis() - inici < 10000);
			}
		}
	}

	@Test(expected = PICAServiceException.class)
	public void unPICAInaccessibleDonaPICAServiceException() throws Exception {
		// Nothing is expected to listen on loopback port 1. The connection failure must reach the
		// caller as a PICAServiceException.
		peticio(ProvesPICA.requeridor("inaccessible"), ProvesPICA.producteModalitat("http://127.0.0.1:1/WsDispatcher"),
			"SINC-INACCESSIBLE").ferPeticioAlServei();
	}

	@Test
	public void elsFitxersDeLaRespostaEsLlegeixenPerSollicitudIPerId() throws Exception {
		// Built by hand, with one transmission for SOL1 carrying two files, F1 and F2.
		CridaSincronaResponseDocument resposta = CridaSincronaResponseDocument.Factory.newInstance();
		TransmisionDatosDocument.TransmisionDatos td = resposta.addNewCridaSincronaResponse().addNewRespuesta()
			.addNewTransmisiones().addNewTransmisionDatos();
		td.addNewDatosGenericos().addNewTransmision().setIdSolicitud("SOL1");
		FicherosDocument.Ficheros ficheros = td.getDatosGenericos().addNewFicheros();
		for (String id : new String[] { "F1", "F2" }) {
			FicheroDocument.Fichero fichero = ficheros.addNewFichero();
			fichero.setId(id);
			fichero.setNombreFichero("certificat-" + id + ".pdf");
			fichero.setHash(id.getBytes());
			fichero.setVia(FicheroDocument.Fichero.Via.SALIDA);
		}
		IPICAServiceSincron servei = PICAServiceFactory.getPICAWSSincronServiceInstance();

		List<Fitxer> fitxers = servei.getFitxers(resposta, "SOL1");
		assertEquals(2, fitxers.size());
		assertEquals("certificat-F1.pdf", fitxers.get(0).getNombreFichero());
		assertArrayEquals("F1".getBytes(), fitxers.get(0).getHash());
		// The enum value SALIDA comes back as the string "Salida".
		assertEquals("Salida", fitxers.get(0).getVia());
		assertEquals("SOL1", fitxers.get(1).getIdSollicitud());
		// A solicitud with no transmission gives an empty list rather than null, while an unknown
		// file id gives null.
		assertTrue(servei.getFitxers(resposta, "SOL2").isEmpty());
		assertEquals("certificat-F2.pdf", servei.getFitxerById(resposta, "SOL1", "F2").getNombreFichero());
		assertNull(servei.getFitxerById(resposta, "SOL1", "F3"));
	}
}
