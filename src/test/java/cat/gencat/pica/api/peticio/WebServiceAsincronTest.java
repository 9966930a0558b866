package cat.gencat.pica.api.peticio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.EstatAsincron;
import cat.gencat.pica.api.peticio.core.IPICAServiceAsincron;
import cat.gencat.pica.api.peticio.core.IPICAWithAxisDefinitionServiceAsincron;
import cat.gencat.pica.api.peticio.core.IPICAWithAxisDefinitionServiceSincron;
import cat.gencat.pica.api.peticio.core.PICAServiceFactory;
import cat.gencat.pica.api.peticio.core.engine.sftp.PICASFtpAsincron;
import cat.gencat.pica.api.peticio.core.engine.ws.PICAWithAxisDefinitionWebServiceAsincron;
import cat.gencat.pica.api.peticio.core.engine.ws.PICAWithAxisDefinitionWebServiceSincron;
import cat.gencat.pica.api.peticio.core.exception.PICAException;
import cat.gencat.pica.stubs.WsDispatcherStandIn;

import com.generalitat.mp.ws.ObtindreResultatResponseDocument;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;

/**
 * Crida asíncrona pel servei web, crides amb la definició de l'Axis2 d'un Resource i tria del protocol.
 */
public class WebServiceAsincronTest {

	private static WsDispatcherStandIn standIn;
	private static String url;

	@BeforeClass
	public static void engegar() throws Exception {
		standIn = new WsDispatcherStandIn(0);
		url = "http://127.0.0.1:" + standIn.getPort() + "/WsDispatcher";
	}

	@AfterClass
	public static void aturar() {
		standIn.stop();
	}

	/**
	 * Generic so that callers keep their own interface type. Every request carries two
	 * solicitudes, SOL1 and SOL2.
	 */
	private static <T extends IPICAServiceAsincron> T peticio(T servei, String user, String id) throws Exception {
		return ProvesPICA.peticio(servei, ProvesPICA.requeridor(user), ProvesPICA.producteModalitat(url), id,
			ProvesPICA.dades("SOL1", "11111111H"), ProvesPICA.dades("SOL2", "22222222J"));
	}

	private static void comprovarCridaAsincrona(IPICAServiceAsincron servei, String user, String id) throws Exception {
		// The immediate answer is only a confirmation. PeticioEnProces and the estimate of 48 are
		// the values WsDispatcherStandIn always returns.
		EstatAsincron confirmacio = servei.getEstatPeticio(servei.ferPeticioAlServei());
		assertEquals("PeticioEnProces", confirmacio.getCodiEstat());
		assertEquals(48, confirmacio.getTempsEstimatResposta());

		// No id is passed. The poll must reuse the IdPeticion of the request built earlier, which
		// is checked against the last received message below.
		ObtindreResultatResponseDocument resultat = servei.obtindreResultatPeticio();
		assertEquals("PeticioFinalitzada", servei.getEstatPeticio(resultat).getCodiEstat());
		List<DadesEspecifiques> dades = servei.getDadesEspecifiquesResposta(resultat);
		assertEquals(2, dades.size());
		assertEquals("SOL2", dades.get(1).getIdSolicitud());
		assertTrue(dades.get(1).getDadesXML().contains("22222222J"));

		// The last received message must be the obtindreResultat poll. This holds only if no other
		// call reaches the shared server in between.
		String obtindre = standIn.getRebuts().get(standIn.getRebuts().size() - 1);
		assertTrue(obtindre.contains("<wsse:Username>" + user + "</wsse:Username>"));
		assertTrue(obtindre.contains("<sol:IdPeticion>" + id + "</sol:IdPeticion>"));
		assertTrue(obtindre.contains("<ws:IdAplicacion>" + user + "</ws:IdAplicacion>"));
	}

	@Test
	public void laCridaAsincronaConfirmaIDespresDonaElResultat() throws Exception {
		comprovarCridaAsincrona(peticio(PICAServiceFactory.getServiceAsincron(url), "asincron", "ASINC-1"), "asincron", "ASINC-1");
	}

	@Test
	public void unaPeticioDesconegudaDonaPeticioErronia() throws Exception {
		// Nothing is sent with cridaAsincrona first, so the server has no record of this id and
		// must answer PeticioErronia naming it.
		IPICAServiceAsincron servei = peticio(PICAServiceFactory.getPICAWSAsincronServiceInstance(), "desconegut", "ASINC-DESCONEGUDA");

		EstatAsincron estat = servei.getEstatPeticio(servei.obtindreResultatPeticio());

		assertEquals("PeticioErronia", estat.getCodiEstat());
		assertTrue(estat.getLiteralError().contains("ASINC-DESCONEGUDA"));
	}

	@Test
	public void ambLaDefinicioAxisDUnResourceLesCridesFuncionen() throws Exception {
		IPICAWithAxisDefinitionServiceSincron sincron = new PICAWithAxisDefinitionWebServiceSincron();
		// Covers both a classpath Resource and a file-system Resource. The second is a path
		// relative to the working directory, pointing at the build output folder.
		sincron.setAxisDefinition(new ClassPathResource("axis2client/"));
		ProvesPICA.peticio(sincron, ProvesPICA.requeridor("definicio"), ProvesPICA.producteModalitat(url), "DEF-SINC",
			ProvesPICA.dades("SOL1", "11111111H"));
		assertEquals("PeticioFinalitzada", sincron.getEstatPeticio(sincron.ferPeticioAlServei()).getCodiEstat());
		assertTrue(standIn.getRebuts().get(standIn.getRebuts().size() - 1).contains("<wsse:Username>definicio</wsse:Username>"));

		IPICAWithAxisDefinitionServiceAsincron asincron = new PICAWithAxisDefinitionWebServiceAsincron();
		asincron.setAxisDefinition(new FileSystemResource("target/classes/axis2client/"));
		comprovarCridaAsincrona(peticio(asincron, "definicio-asincron", "DEF-ASINC"), "definicio-asincron", "DEF-ASINC");
	}

	@Test
	public void elProtocolTriaElServeiAsincron() throws Exception {
		// Only the chosen type is checked here.
		assertTrue(PICAServiceFactory.getServiceAsincron("sftp://127.0.0.1:2222/pica") instanceof PICASFtpAsincron);
		try {
			// An unknown scheme must fail, with the URL in the message.
			PICAServiceFactory.getServiceAsincron("ftp://127.0.0.1/pica");
			fail("S'esperava PICAException per a un protocol desconegut");
		} catch (PICAException e) {
			assertTrue(e.getMessage().contains("ftp://127.0.0.1/pica"));
		}
	}
}
