/*
 * STAND-IN del servidor PICA: no és el PICA real (la plataforma no es pot tenir aquí). Atén les operacions
 * SOAP del servei WsDispatcher (cridaSincrona, cridaAsincrona, obtindreResultat) a 127.0.0.1, en SOAP 1.1 o 1.2
 * (respon en la mateixa versió), i escriu cada petició que rep, de manera que se'n veu la capçalera WS-Security.
 * No valida la capçalera de seguretat. Ús: java cat.gencat.pica.stubs.WsDispatcherStandIn <port>
 */
package cat.gencat.pica.stubs;

import com.generalitat.mp.ws.CridaAsincronaDocument;
import com.generalitat.mp.ws.CridaAsincronaResponseDocument;
import com.generalitat.mp.ws.CridaSincronaDocument;
import com.generalitat.mp.ws.CridaSincronaResponseDocument;
import com.generalitat.mp.ws.ObtindreResultatDocument;
import com.generalitat.mp.ws.ObtindreResultatResponseDocument;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

import net.gencat.scsp.esquemes.confirmacionpeticion.ConfirmacionPeticionDocument;
import net.gencat.scsp.esquemes.peticion.PeticionDocument;
import net.gencat.scsp.esquemes.peticion.SolicitudTransmisionDocument;
import net.gencat.scsp.esquemes.respuesta.AtributosDocument;
import net.gencat.scsp.esquemes.respuesta.EstadoDocument;
import net.gencat.scsp.esquemes.respuesta.RespuestaDocument;
import net.gencat.scsp.esquemes.respuesta.TransmisionDatosDocument;
import net.gencat.scsp.esquemes.respuesta.TransmisionesDocument;
import net.gencat.scsp.esquemes.solicitudrespuesta.SolicitudRespuestaDocument;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public class WsDispatcherStandIn {

	private static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	private static final String NS_PETICION = "http://gencat.net/scsp/esquemes/peticion";
	private static final String NS_RESPUESTA = "http://gencat.net/scsp/esquemes/respuesta";

	private final HttpServer server;

	/** Peticions asíncrones rebudes, per IdPeticion. */
	private final Map<String, PeticionDocument.Peticion> peticions = new ConcurrentHashMap<String, PeticionDocument.Peticion>();

	/** Missatges SOAP rebuts, tal com han arribat. */
	private final List<String> rebuts = Collections.synchronizedList(new ArrayList<String>());

	public WsDispatcherStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::atendre);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		WsDispatcherStandIn standIn = new WsDispatcherStandIn(Integer.parseInt(args[0]));
		System.out.println("Stand-in WsDispatcher a http://127.0.0.1:" + standIn.getPort() + "/WsDispatcher");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public List<String> getRebuts() {
		return rebuts;
	}

	public void stop() {
		server.stop(0);
	}

	private void atendre(HttpExchange exchange) throws IOException {
		String missatge = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		rebuts.add(missatge);
		System.out.println("WsDispatcher stand-in ha rebut: " + missatge);
		String soapNs = SOAP11;
		String cos;
		int codi = 200;
		try {
			XmlCursor cursor = XmlObject.Factory.parse(missatge).newCursor();
			cursor.toFirstChild();
			soapNs = cursor.getName().getNamespaceURI();
			cursor.toChild(new QName(soapNs, "Body"));
			cursor.toFirstChild();
			cos = respondre(cursor.getName().getLocalPart(), cursor.xmlText());
		} catch (Exception e) {
			codi = 500;
			String text = StringEscapeUtils.escapeXml(String.valueOf(e.getMessage()));
			cos = SOAP12.equals(soapNs)
				? "<s:Fault><s:Code><s:Value>s:Receiver</s:Value></s:Code><s:Reason><s:Text xml:lang=\"ca\">" + text + "</s:Text></s:Reason></s:Fault>"
				: "<s:Fault><faultcode>s:Server</faultcode><faultstring>" + text + "</faultstring></s:Fault>";
		}
		byte[] resposta = ("<s:Envelope xmlns:s=\"" + soapNs + "\"><s:Body>" + cos + "</s:Body></s:Envelope>")
			.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
			(SOAP12.equals(soapNs) ? "application/soap+xml" : "text/xml") + "; charset=UTF-8");
		exchange.sendResponseHeaders(codi, resposta.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(resposta);
		}
	}

	private String respondre(String operacio, String xml) throws XmlException {
		if ("cridaSincrona".equals(operacio)) {
			PeticionDocument.Peticion peticion = CridaSincronaDocument.Factory.parse(xml).getCridaSincrona().getPeticion();
			CridaSincronaResponseDocument doc = CridaSincronaResponseDocument.Factory.newInstance();
			doc.addNewCridaSincronaResponse().setRespuesta(respuesta(peticion));
			return doc.xmlText();
		} else if ("cridaAsincrona".equals(operacio)) {
			PeticionDocument.Peticion peticion = CridaAsincronaDocument.Factory.parse(xml).getCridaAsincrona().getPeticion();
			peticions.put(peticion.getAtributos().getIdPeticion(), peticion);
			CridaAsincronaResponseDocument doc = CridaAsincronaResponseDocument.Factory.newInstance();
			ConfirmacionPeticionDocument.ConfirmacionPeticion confirmacion = doc.addNewCridaAsincronaResponse()
				.addNewConfirmacionPeticion();
			net.gencat.scsp.esquemes.confirmacionpeticion.AtributosDocument.Atributos atr = confirmacion.addNewAtributos();
			atr.setIdPeticion(peticion.getAtributos().getIdPeticion());
			atr.setNumElementos(peticion.getAtributos().getNumElementos());
			atr.setTimeStamp(ara());
			atr.setCodigoCertificado(peticion.getAtributos().getCodigoCertificado());
			atr.setCodigoProducto(peticion.getAtributos().getCodigoProducto());
			atr.addNewEstado().setCodigoEstado("PeticioEnProces");
			atr.getEstado().setTiempoEstimadoRespuesta(48);
			return doc.xmlText();
		} else if ("obtindreResultat".equals(operacio)) {
			SolicitudRespuestaDocument.SolicitudRespuesta solicitud = ObtindreResultatDocument.Factory.parse(xml)
				.getObtindreResultat().getSolicitudRespuesta();
			PeticionDocument.Peticion peticion = peticions.get(solicitud.getAtributos().getIdPeticion());
			ObtindreResultatResponseDocument doc = ObtindreResultatResponseDocument.Factory.newInstance();
			if (peticion != null) {
				doc.addNewObtindreResultatResponse().setRespuesta(respuesta(peticion));
			} else {
				AtributosDocument.Atributos atr = doc.addNewObtindreResultatResponse().addNewRespuesta().addNewAtributos();
				atr.setIdPeticion(solicitud.getAtributos().getIdPeticion());
				atr.setNumElementos(solicitud.getAtributos().getNumElementos());
				atr.setTimeStamp(ara());
				atr.setCodigoCertificado(solicitud.getAtributos().getCodigoCertificado());
				EstadoDocument.Estado estado = atr.addNewEstado();
				estado.setCodigoEstado("PeticioErronia");
				estado.setLiteralError("Petició desconeguda: " + solicitud.getAtributos().getIdPeticion());
			}
			return doc.xmlText();
		}
		throw new IllegalArgumentException("Operació desconeguda: " + operacio);
	}

	/**
	 * Resposta finalitzada d'una petició: els seus atributs i una transmissió per cada sol·licitud, amb
	 * les seves dades genèriques i les seves dades específiques.
	 */
	private RespuestaDocument.Respuesta respuesta(PeticionDocument.Peticion peticion) throws XmlException {
		RespuestaDocument.Respuesta respuesta = RespuestaDocument.Respuesta.Factory.newInstance();
		AtributosDocument.Atributos atr = respuesta.addNewAtributos();
		atr.setIdPeticion(peticion.getAtributos().getIdPeticion());
		atr.setNumElementos(peticion.getAtributos().getNumElementos());
		atr.setTimeStamp(ara());
		atr.addNewEstado().setCodigoEstado("PeticioFinalitzada");
		atr.setCodigoCertificado(peticion.getAtributos().getCodigoCertificado());
		atr.setCodigoProducto(peticion.getAtributos().getCodigoProducto());
		if (peticion.getAtributos().getEmisor() != null) {
			atr.addNewEmisor().set(XmlObject.Factory.parse(aRespuesta(peticion.getAtributos().getEmisor())));
		}
		TransmisionesDocument.Transmisiones transmisiones = respuesta.addNewTransmisiones();
		for (SolicitudTransmisionDocument.SolicitudTransmision st : peticion.getSolicitudes().getSolicitudTransmisionArray()) {
			TransmisionDatosDocument.TransmisionDatos td = transmisiones.addNewTransmisionDatos();
			td.addNewDatosGenericos().set(XmlObject.Factory.parse(aRespuesta(st.getDatosGenericos())));
			if (st.getDatosEspecificos() != null) {
				td.setDatosEspecificos(st.getDatosEspecificos());
			}
		}
		return respuesta;
	}

	/** Les dades genèriques de la petició i de la resposta tenen la mateixa forma: canvia l'espai de noms. */
	private static String aRespuesta(XmlObject xml) {
		return xml.xmlText().replace(NS_PETICION, NS_RESPUESTA);
	}

	private static String ara() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
