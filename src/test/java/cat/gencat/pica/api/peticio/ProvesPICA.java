package cat.gencat.pica.api.peticio;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.Funcionari;
import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.beans.Requeridor;
import cat.gencat.pica.api.peticio.core.IPICAService;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Dades comunes de les proves: requeridor, producte/modalitat, funcionari i dades específiques.
 */
public final class ProvesPICA {

	public static final String NS_PADRO = "http://www.aocat.net/padro";

	private ProvesPICA() {
	}

	public static Requeridor requeridor(String user) {
		Requeridor req = new Requeridor();
		req.setIdSolicitante("CAOC");
		req.setNombreSolicitante("Consorci AOC");
		req.setIdTransmision("EXP-1");
		req.setUser(user);
		req.setPassword("secret-" + user);
		req.setCrearSoapHeader(true);
		return req;
	}

	public static ProducteModalitat producteModalitat(String url) {
		ProducteModalitat prodMod = new ProducteModalitat();
		prodMod.setCodProducto("PADRO");
		prodMod.setCodCertificado("RESIDENT");
		prodMod.setFinalidad("PROVES");
		prodMod.setNifEmisor("Q0801175A");
		prodMod.setNombreEmisor("CAOC");
		prodMod.setPasswordType("PasswordText");
		prodMod.setUrlPICA(url);
		return prodMod;
	}

	public static Funcionari funcionari() {
		Funcionari func = new Funcionari();
		func.setNombreFuncionario("Anna Puig");
		func.setNifFuncionario("12345678Z");
		func.setEmailFuncionario("anna@example.cat");
		return func;
	}

	public static DadesEspecifiques dades(String idSolicitud, String documentacion) {
		DadesEspecifiques dades = new DadesEspecifiques();
		dades.setIdSolicitud(idSolicitud);
		dades.setDadesXML("<peticionResidente xmlns=\"" + NS_PADRO + "\"><documentacion>" + documentacion
			+ "</documentacion></peticionResidente>");
		return dades;
	}

	/** Omple el servei amb les dades de prova i crea la petició. */
	public static <T extends IPICAService> T peticio(T servei, Requeridor req, ProducteModalitat prodMod, String idPeticio,
			DadesEspecifiques... dades) throws Exception {
		servei.setRequeridor(req);
		servei.setProducteModalitat(prodMod);
		servei.setFuncionari(funcionari());
		servei.setDadesEspecifiques(new ArrayList<DadesEspecifiques>(Arrays.asList(dades)));
		servei.crearPeticio(idPeticio);
		return servei;
	}
}
