package cat.gencat.pica.api.peticio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.beans.Requeridor;
import cat.gencat.pica.api.peticio.conf.Constantes;
import cat.gencat.pica.api.peticio.core.IPICAServiceAsincron;
import cat.gencat.pica.api.peticio.core.PICAServiceFactory;
import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;

import com.generalitat.mp.ws.ObtindreResultatResponseDocument;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.server.FileHandle;
import org.apache.sshd.sftp.server.SftpEventListener;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Intercanvi asíncron per SFTP (PICASFtpAsincron) contra un servidor SFTP real (Apache MINA SSHD) a 127.0.0.1.
 */
public class SFtpAsincronTest {

	private static final String RESPUESTA = "<Respuesta xmlns=\"http://gencat.net/scsp/esquemes/respuesta\"><Atributos>"
		+ "<IdPeticion>%1$s</IdPeticion><NumElementos>1</NumElementos><TimeStamp>2026-12-10 10:00:00</TimeStamp>"
		+ "<Estado><CodigoEstado>%2$s</CodigoEstado><LiteralError>%3$s</LiteralError></Estado>"
		+ "<CodigoCertificado>RESIDENT</CodigoCertificado></Atributos></Respuesta>";

	private static SshServer sshd;
	private static Path arrel;

	@BeforeClass
	public static void engegar() throws Exception {
		arrel = Files.createTempDirectory("pica-sftp");
		for (String carpeta : new String[] { "in", "out", "err" }) {
			Files.createDirectory(arrel.resolve(carpeta));
		}
		// el BouncyCastle antic que porta Rampart no té les corbes que fa servir l'SSHD
		System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(arrel.resolve("clau-servidor.ser")));
		sshd.setPasswordAuthenticator((user, password, session) -> "pica".equals(user) && "secret-pica".equals(password));
		SftpSubsystemFactory sftp = new SftpSubsystemFactory();
		// el servidor refusa escriure els fitxers que es diuen SFTP-PLE*
		sftp.addSftpEventListener(new SftpEventListener() {
			@Override
			public void writing(ServerSession session, String remoteHandle, FileHandle localHandle, long offset, byte[] data,
					int dataOffset, int dataLen) throws IOException {
				if (localHandle.getFile().getFileName().toString().startsWith("SFTP-PLE")) {
					throw new IOException("Disc ple");
				}
			}
		});
		sshd.setSubsystemFactories(Collections.singletonList(sftp));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(arrel));
		sshd.start();
		com.jcraft.jsch.JSch.setConfig("StrictHostKeyChecking", "no");
	}

	@AfterClass
	public static void aturar() throws Exception {
		sshd.stop();
	}

	private static IPICAServiceAsincron servei(Constantes.FormatoPeticion format, String id, DadesEspecifiques dades) throws Exception {
		String url = "sftp://127.0.0.1:" + sshd.getPort();
		ProducteModalitat prodMod = ProvesPICA.producteModalitat(url);
		prodMod.setPathSftpIn("in");
		prodMod.setPathSftpOut("out");
		prodMod.setPathSftpErr("err");
		IPICAServiceAsincron servei = PICAServiceFactory.getServiceAsincron(url);
		servei.setRequeridor(ProvesPICA.requeridor("pica"));
		servei.setProducteModalitat(prodMod);
		servei.setFormatPeticio(format);
		return ProvesPICA.peticio(servei, ProvesPICA.requeridor("pica"), prodMod, id, dades);
	}

	private static void escriure(String fitxer, String contingut) throws Exception {
		Files.write(arrel.resolve(fitxer), contingut.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void ambXMLLaPeticioVaAInIElResultatVeDeOut() throws Exception {
		IPICAServiceAsincron servei = servei(Constantes.FormatoPeticion.XML, "SFTP-XML", ProvesPICA.dades("SOL1", "11111111H"));

		assertEquals("PeticioEnProces", servei.getEstatPeticio(servei.ferPeticioAlServei()).getCodiEstat());
		String enviat = new String(Files.readAllBytes(arrel.resolve("in/SFTP-XML.xml")), StandardCharsets.UTF_8);
		assertTrue(enviat.contains("http://schemas.xmlsoap.org/soap/envelope/"));
		assertTrue(enviat.contains("cridaAsincrona"));
		assertTrue(enviat.contains("11111111H"));
		assertEquals("PeticioEnProces", servei.getEstatPeticio(servei.obtindreResultatPeticio()).getCodiEstat());

		escriure("out/SFTP-XML.xml", "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
			+ String.format(RESPUESTA, "SFTP-XML", "PeticioFinalitzada", "") + "</soapenv:Body></soapenv:Envelope>");
		ObtindreResultatResponseDocument resultat = servei.obtindreResultatPeticio();
		assertEquals("PeticioFinalitzada", servei.getEstatPeticio(resultat).getCodiEstat());
		assertEquals("SFTP-XML", resultat.getObtindreResultatResponse().getRespuesta().getAtributos().getIdPeticion());
	}

	@Test
	public void ambPFPLaPeticioVaEnPFPIElResultatEsLlegeixDeLRFP() throws Exception {
		DadesEspecifiques dades = new DadesEspecifiques();
		dades.setIdSolicitud("SOL1");
		dades.setDadesPFP(">dades>document\n11111111H\n");
		IPICAServiceAsincron servei = servei(Constantes.FormatoPeticion.PFP, "SFTP-PFP", dades);

		assertEquals("PeticioEnProces", servei.getEstatPeticio(servei.ferPeticioAlServei()).getCodiEstat());
		String enviat = new String(Files.readAllBytes(arrel.resolve("in/SFTP-PFP.pfp")), StandardCharsets.UTF_8);
		assertTrue(enviat.startsWith(">Peticion>Atributos>IdPeticion|"));
		assertTrue(enviat.contains("|>dades>document"));
		assertTrue(enviat.contains("|11111111H"));

		escriure("out/SFTP-PFP.rfp", "capcalera\n"
			+ "SFTP-PFP|1|2026-12-10 10:00:00|PeticioFinalitzada|||0|RESIDENT|PADRO|Q0801175A|CAOC|||Anna Puig|12345678Z|\n"
			+ "c1|c2|c3|c4|c5|c6|c7|c8|c9|c10|c11|c12|c13|>resposta>empadronat\n"
			+ "Q0801175A|CAOC|CAOC|Consorci AOC|PROVES|Si|Anna Puig|12345678Z||RESIDENT|SOL1|EXP-1|2026-12-10|S\n");
		ObtindreResultatResponseDocument resultat = servei.obtindreResultatPeticio();
		assertEquals("PeticioFinalitzada", servei.getEstatPeticio(resultat).getCodiEstat());
		List<DadesEspecifiques> resposta = servei.getDadesEspecifiquesResposta(resultat);
		assertEquals("SOL1", resposta.get(0).getIdSolicitud());
		assertTrue(resposta.get(0).getDadesPFP().split("\\r?\\n")[0].matches(">resposta[^>]*>empadronat"));
		assertEquals("S", resposta.get(0).getDadesPFP().split("\\r?\\n")[1]);
	}

	@Test
	public void unFitxerDErrorDonaPICAServiceExceptionAmbElSeuLiteral() throws Exception {
		DadesEspecifiques dades = new DadesEspecifiques();
		dades.setIdSolicitud("SOL1");
		dades.setDadesPFP(">dades>document\n11111111H\n");
		IPICAServiceAsincron servei = servei(Constantes.FormatoPeticion.PFP, "SFTP-ERR", dades);
		servei.ferPeticioAlServei();
		escriure("err/SFTP-ERR.xml.error", String.format(RESPUESTA, "SFTP-ERR", "PeticioErronia", "Document no trobat"));

		try {
			servei.obtindreResultatPeticio();
			fail("S'esperava PICAServiceException");
		} catch (PICAServiceException e) {
			assertTrue(e.getMessage().contains("Document no trobat"));
		}

		// en XML la resposta d'error es diu com el fitxer d'error de format (<id>.xml.error)
		servei = servei(Constantes.FormatoPeticion.XML, "SFTP-ERR-XML", ProvesPICA.dades("SOL1", "11111111H"));
		servei.ferPeticioAlServei();
		escriure("err/SFTP-ERR-XML.xml.error", String.format(RESPUESTA, "SFTP-ERR-XML", "PeticioErronia", "Titular desconegut"));
		try {
			servei.obtindreResultatPeticio();
			fail("S'esperava PICAServiceException");
		} catch (PICAServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Titular desconegut"));
		}
	}

	@Test
	public void unaPeticioNoValidaOQueElServidorNoEscriuNoEsDonaPerEnviada() throws Exception {
		IPICAServiceAsincron servei = servei(Constantes.FormatoPeticion.XML, "SFTP-NO-VALIDA", ProvesPICA.dades("SOL1", "11111111H"));
		Requeridor req = ProvesPICA.requeridor("pica");
		req.setValidaXsdPeticionGenerica(true);
		req.setXsdFilePeticionGenerica("no-existeix.xsd");
		servei.setRequeridor(req);
		try {
			servei.ferPeticioAlServei();
			fail("S'esperava PICAServiceException sense l'XSD");
		} catch (PICAServiceException e) {
			assertFalse(Files.exists(arrel.resolve("in/SFTP-NO-VALIDA.xml")));
		}

		servei = servei(Constantes.FormatoPeticion.XML, "SFTP-PLE", ProvesPICA.dades("SOL1", "11111111H"));
		try {
			servei.ferPeticioAlServei();
			fail("S'esperava PICAServiceException");
		} catch (PICAServiceException e) {
			assertEquals(0, Files.size(arrel.resolve("in/SFTP-PLE.xml")));
		}
	}
}
