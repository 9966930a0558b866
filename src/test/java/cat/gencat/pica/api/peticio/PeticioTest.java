package cat.gencat.pica.api.peticio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.Sollicitant;
import cat.gencat.pica.api.peticio.beans.Titular;
import cat.gencat.pica.api.peticio.conf.Constantes;
import cat.gencat.pica.api.peticio.core.IPICAService;
import cat.gencat.pica.api.peticio.core.PICAServiceFactory;
import cat.gencat.pica.api.peticio.core.exception.PICAException;
import cat.gencat.pica.api.peticio.util.fitxerpla.DatosEspecificosPFPtoXML;
import cat.gencat.pica.api.peticio.util.fitxerpla.DatosEspecificosXMLtoPFP;
import cat.gencat.pica.api.peticio.util.fitxerpla.RespuestaRFPtoXML;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.gencat.scsp.esquemes.peticion.PeticionDocument;
import net.gencat.scsp.esquemes.peticion.SolicitudTransmisionDocument;
import net.gencat.scsp.esquemes.respuesta.RespuestaDocument;
import net.gencat.scsp.esquemes.respuesta.TransmisionDatosDocument;

import org.junit.Test;

/**
 * Construcció de la petició i formats de fitxer pla (PFP/RFP).
 */
public class PeticioTest {

	private static IPICAService peticio(IPICAService servei, DadesEspecifiques... dades) throws Exception {
		return ProvesPICA.peticio(servei, ProvesPICA.requeridor("local"), ProvesPICA.producteModalitat("http://127.0.0.1:1/WsDispatcher"),
			"PET-1", dades);
	}

	@Test
	public void laPeticioXMLPortaLesDadesDelsBeans() throws Exception {
		IPICAService servei = PICAServiceFactory.getPICAWSSincronServiceInstance();
		Titular tit = new Titular();
		tit.setTitularNombreCompleto("Pere Parra");
		tit.setTitularDocumentacion("X1234567L");
		tit.setTitularTipoDocumentacion(5);
		servei.setTitular(tit);
		Sollicitant sollic = new Sollicitant();
		sollic.setConsentimiento(Sollicitant.CONSENTIMIENTO.LEY);
		servei.setSollicitant(sollic);
		peticio(servei, ProvesPICA.dades("SOL1", "11111111H"), ProvesPICA.dades("SOL2", "22222222J"));

		assertEquals("PET-1", servei.getIdPeticio());
		PeticionDocument.Peticion pet = PeticionDocument.Factory.parse(servei.getPeticioXML()).getPeticion();
		assertEquals("PET-1", pet.getAtributos().getIdPeticion());
		assertEquals(2, pet.getAtributos().getNumElementos());
		assertEquals("Anna Puig", pet.getAtributos().getFuncionario().getNombreCompletoFuncionario());
		SolicitudTransmisionDocument.SolicitudTransmision[] sts = pet.getSolicitudes().getSolicitudTransmisionArray();
		assertEquals(2, sts.length);
		assertEquals("SOL1", sts[0].getDatosGenericos().getTransmision().getIdSolicitud());
		assertEquals("SOL2", sts[1].getDatosGenericos().getTransmision().getIdSolicitud());
		assertEquals("NIE", sts[0].getDatosGenericos().getTitular().getTipoDocumentacion().toString());
		assertEquals("Ley", sts[1].getDatosGenericos().getSolicitante().getConsentimiento().toString());
		assertTrue(sts[0].getDatosEspecificos().xmlText().contains("11111111H"));
		assertTrue(sts[1].getDatosEspecificos().xmlText().contains("22222222J"));
	}

	@Test
	public void laPeticioPFPPortaCadaValorSotaLaSevaCapcalera() throws Exception {
		IPICAService servei = peticio(PICAServiceFactory.getPICAWSSincronServiceInstance(),
			ProvesPICA.dades("SOL1", "11111111H"), ProvesPICA.dades("SOL2", "22222222J"));

		String[] linies = servei.getPeticioPFP().split("\\r?\\n");
		assertEquals(5, linies.length);
		Map<String, String> generiques = columnes(linies[0], linies[1]);
		assertEquals("PET-1", generiques.get(">Peticion>Atributos>IdPeticion"));
		assertEquals("2", generiques.get(">Peticion>Atributos>NumElementos"));
		assertEquals("anna@example.cat", generiques.get(">Peticion>Atributos>Funcionario>EMailFuncionario"));

		String sol = ">Peticion>Solicitudes>SolicitudTransmision>DatosGenericos>";
		for (int i = 0; i < 2; i++) {
			Map<String, String> especifiques = columnes(linies[2], linies[3 + i]);
			assertEquals(7 + 1, especifiques.size());
			assertEquals("Si", especifiques.get(sol + "Solicitante>Consentimiento"));
			assertEquals("Anna Puig", especifiques.get(sol + "Solicitante>Funcionario>NombreCompletoFuncionario"));
			assertEquals("12345678Z", especifiques.get(sol + "Solicitante>Funcionario>NifFuncionario"));
			assertEquals("anna@example.cat", especifiques.get(sol + "Solicitante>Funcionario>EMailFuncionario"));
			assertEquals("SOL" + (i + 1), especifiques.get(sol + "Transmision>IdSolicitud"));
			assertEquals("EXP-1", especifiques.get(sol + "Transmision>IdTransmision"));
			assertEquals(i == 0 ? "11111111H" : "22222222J",
				especifiques.get(">peticionResidente xmlns='" + ProvesPICA.NS_PADRO + "'>documentacion"));
		}
	}

	private static Map<String, String> columnes(String capcalera, String valors) {
		String[] noms = capcalera.split("\\|");
		String[] vals = valors.split("\\|", -1);
		assertEquals(noms.length, vals.length);
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < noms.length; i++) {
			map.put(noms[i], vals[i]);
		}
		return map;
	}

	@Test
	public void ambFormatPFPLesDadesEnUnSolFormatEsCompleten() throws Exception {
		IPICAService nomesXML = PICAServiceFactory.getPICAWSAsincronServiceInstance();
		nomesXML.setFormatPeticio(Constantes.FormatoPeticion.PFP);
		DadesEspecifiques xml = ProvesPICA.dades("SOL1", "11111111H");
		peticio(nomesXML, xml);
		assertEquals(">peticionResidente xmlns='" + ProvesPICA.NS_PADRO + "'>documentacion\n11111111H\n",
			xml.getDadesPFP().replace("\r", ""));

		IPICAService servei = PICAServiceFactory.getPICAWSAsincronServiceInstance();
		servei.setFormatPeticio(Constantes.FormatoPeticion.PFP);
		DadesEspecifiques dades = new DadesEspecifiques();
		dades.setIdSolicitud("SOL");
		dades.setDadesPFP(">dades>nom|>dades>document\nAnna|11111111H\nPere|22222222J\n");
		peticio(servei, dades);

		PeticionDocument.Peticion pet = servei.getPeticio();
		assertEquals(2, pet.getAtributos().getNumElementos());
		SolicitudTransmisionDocument.SolicitudTransmision[] sts = pet.getSolicitudes().getSolicitudTransmisionArray();
		assertEquals(2, sts.length);
		assertEquals("SOL_1", sts[0].getDatosGenericos().getTransmision().getIdSolicitud());
		assertEquals("SOL_2", sts[1].getDatosGenericos().getTransmision().getIdSolicitud());
		assertTrue(sts[1].getDatosEspecificos().xmlText().contains("<nom>Pere</nom><document>22222222J</document>"));
	}

	@Test
	public void senseDadesEspecifiquesNoEsCreaLaPeticio() throws Exception {
		try {
			peticio(PICAServiceFactory.getPICAWSSincronServiceInstance(), new DadesEspecifiques());
			fail("Sense dades XML ni PFP s'esperava PICAException");
		} catch (PICAException e) {
			assertTrue(e.getCause().getMessage().contains("Manquen les dades"));
		}
	}

	@Test
	public void lesDadesEspecifiquesFanXMLPFPXMLSenseCanvis() throws Exception {
		String xml = "<dades xmlns='urn:padro' versio='2'><persona tipus='NIF'><nom>Anna &amp; Pere</nom>"
			+ "<document>11111111H</document></persona><municipi>Girona</municipi></dades>";

		String pfp = new DatosEspecificosXMLtoPFP().transformar(xml);
		assertEquals(">dades versio='2' xmlns='urn:padro'>persona tipus='NIF'>nom", pfp.split("\\|")[0]);
		List<String> xmls = new DatosEspecificosPFPtoXML().transformar(pfp);

		assertEquals(1, xmls.size());
		assertEquals(xml.replace("xmlns='urn:padro' versio='2'", "versio='2' xmlns='urn:padro'"), xmls.get(0));

		// un element que embolcalla un sol fill no és una fulla
		assertEquals(">dades>persona>nom\nAnna\n",
			new DatosEspecificosXMLtoPFP().transformar("<dades><persona><nom>Anna</nom></persona></dades>").replace("\r", ""));
		// les darreres columnes buides d'una fila no es queden amb els valors de la fila anterior
		xmls = new DatosEspecificosPFPtoXML().transformar(">dades>nom|>dades>document\nAnna|11111111H\nPere|\n");
		assertEquals("<dades><nom>Pere</nom><document></document></dades>", xmls.get(1));
	}

	@Test
	public void unaRespostaRFPDonaUnaTransmissioPerLinia() throws Exception {
		String dg = "NifEmisor|NombreEmisor|IdentificadorSolicitante|NombreSolicitante|Finalidad|Consentimiento|"
			+ "NombreCompletoFuncionario|NifFuncionario|EMailFuncionario|CodigoCertificado|IdSolicitud|IdTransmision|FechaGeneracion";
		String rfp = "capcalera\n"
			+ "PET-1|2|2026-12-10 10:00:00|PeticioFinalitzada|||0|RESIDENT|PADRO|Q0801175A|CAOC|||Anna Puig|12345678Z|anna@example.cat\n"
			+ dg + "|>resposta>persona>nom|>resposta>empadronat\n"
			+ "Q0801175A|CAOC|CAOC|Consorci AOC|PROVES|Ley|Anna Puig|12345678Z||RESIDENT|SOL1|EXP-1|2026-12-10|Anna|S\n"
			+ "Q0801175A|CAOC|CAOC|Consorci AOC|PROVES|Si|Anna Puig|12345678Z||RESIDENT|SOL2|EXP-1|2026-12-10|Pere|N\n"
			+ "Q0801175A|CAOC|CAOC|Consorci AOC|PROVES|Si|Anna Puig|12345678Z||RESIDENT|SOL3|EXP-1|2026-12-10|Joan|\n"
			+ "Q0801175A|CAOC|CAOC|Consorci AOC|PROVES|Si|Anna Puig|12345678Z||RESIDENT|SOL4||||\n";

		RespuestaDocument.Respuesta resp = new RespuestaRFPtoXML().transformar(rfp).getRespuesta();

		assertEquals("PET-1", resp.getAtributos().getIdPeticion());
		assertEquals("PeticioFinalitzada", resp.getAtributos().getEstado().getCodigoEstado());
		assertEquals("PADRO", resp.getAtributos().getCodigoProducto());
		TransmisionDatosDocument.TransmisionDatos[] tds = resp.getTransmisiones().getTransmisionDatosArray();
		assertEquals(4, tds.length);
		assertEquals("SOL1", tds[0].getDatosGenericos().getTransmision().getIdSolicitud());
		assertEquals("Ley", tds[0].getDatosGenericos().getSolicitante().getConsentimiento().toString());
		assertTrue(tds[0].getDatosEspecificos().xmlText().contains("<resposta><persona><nom>Anna</nom></persona><empadronat>S</empadronat></resposta>"));
		assertEquals("SOL2", tds[1].getDatosGenericos().getTransmision().getIdSolicitud());
		assertTrue(tds[1].getDatosEspecificos().xmlText().contains("<nom>Pere</nom>"));
		// els camps buits del final de la línia són buits, no els de la transmissió anterior
		assertTrue(tds[2].getDatosEspecificos().xmlText().contains("<nom>Joan</nom></persona><empadronat/>"));
		assertEquals("SOL4", tds[3].getDatosGenericos().getTransmision().getIdSolicitud());
		assertEquals("", tds[3].getDatosGenericos().getTransmision().getFechaGeneracion());
		assertTrue(tds[3].getDatosEspecificos().xmlText().contains("<nom/></persona><empadronat/>"));
	}
}
