/*
 * Builds one synchronous PICA call that carries two requests, then prints the response status and
 * each specific-data entry in the response. The requester, product/modality and official beans are
 * filled first and then handed to the service from PICAServiceFactory. The example calls
 * crearPeticio only after every setter, and sends only after crearPeticio. ferPeticioAlServei
 * validates the request, sends it and validates the reply.
 */
package cat.gencat.pica.exemple;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.Funcionari;
import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.beans.Requeridor;
import cat.gencat.pica.api.peticio.core.IPICAServiceSincron;
import cat.gencat.pica.api.peticio.core.PICAServiceFactory;

import com.generalitat.mp.ws.CridaSincronaResponseDocument;

import java.util.Arrays;

/**
 * Exemple de crida síncrona al PICA amb dues sol·licituds. Escriu l'estat i les dades específiques
 * de la resposta. Argument: l'adreça del servei (per defecte, el stand-in a http://127.0.0.1:8089/WsDispatcher).
 */
public class ExempleCridaSincrona {

	public static void main(String[] args) throws Exception {
		// The first command-line argument, if given, replaces the default address. The same value
		// feeds both urlPICA and the factory.
		String url = args.length > 0 ? args[0] : "http://127.0.0.1:8089/WsDispatcher";

		Requeridor req = new Requeridor();
		req.setIdSolicitante("CAOC");
		req.setNombreSolicitante("Consorci AOC");
		req.setUser("usuari");
		req.setPassword("contrasenya");
		// With crearSoapHeader on, calls carry a WS-Security header. The password callback looks
		// up a requester by user identifier and returns its password.
		req.setCrearSoapHeader(true);

		ProducteModalitat prodMod = new ProducteModalitat();
		prodMod.setCodProducto("PADRO");
		prodMod.setCodCertificado("RESIDENT");
		prodMod.setFinalidad("PROVES");
		prodMod.setNifEmisor("Q0801175A");
		prodMod.setNombreEmisor("CAOC");
		prodMod.setPasswordType("PasswordText");
		prodMod.setUrlPICA(url);

		Funcionari func = new Funcionari();
		func.setNombreFuncionario("Funcionari de proves");
		func.setNifFuncionario("12345678Z");

		DadesEspecifiques dades1 = new DadesEspecifiques();
		dades1.setIdSolicitud("SOL1");
		dades1.setDadesXML("<peticionResidente xmlns=\"http://www.aocat.net/padro\"><documentacion>11111111H</documentacion></peticionResidente>");
		DadesEspecifiques dades2 = new DadesEspecifiques();
		dades2.setIdSolicitud("SOL2");
		dades2.setDadesXML("<peticionResidente xmlns=\"http://www.aocat.net/padro\"><documentacion>22222222J</documentacion></peticionResidente>");

		IPICAServiceSincron servei = PICAServiceFactory.getServiceSincron(url);
		servei.setRequeridor(req);
		servei.setProducteModalitat(prodMod);
		servei.setFuncionari(func);
		servei.setDadesEspecifiques(Arrays.asList(dades1, dades2));
		// The current time in milliseconds is appended, so repeated runs send distinct request
		// ids.
		servei.crearPeticio("PETICIO-EXEMPLE-" + System.currentTimeMillis());

		// Any validation or transport failure surfaces here as a PICAServiceException wrapping the
		// cause.
		CridaSincronaResponseDocument resposta = servei.ferPeticioAlServei();

		System.out.println("Estat: " + servei.getEstatPeticio(resposta).getCodiEstat());
		// Prints one line per specific-data entry in the response: its request id, then its XML.
		for (DadesEspecifiques dades : servei.getDadesEspecifiquesResposta(resposta)) {
			System.out.println(dades.getIdSolicitud() + ": " + dades.getDadesXML());
		}
	}
}
