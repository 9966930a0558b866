/*
 * Writes a request document as flat text: the fixed generic header line, one line of generic
 * values, then a header line for the per-request columns and one value line per
 * SolicitudTransmision. Values come from XPath queries built from the header paths, and each
 * request's specific data is appended through DatosEspecificosXMLtoPFP.getDatosEspecificos.
 */
package cat.gencat.pica.api.peticio.util.fitxerpla;

import cat.gencat.pica.api.peticio.conf.Constantes;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import net.gencat.scsp.esquemes.peticion.PeticionDocument;
import net.gencat.scsp.esquemes.peticion.SolicitudTransmisionDocument;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class PeticionXMLtoPFP {

	/**
	 * Each pipe-separated entry is both a column title and the source of an XPath query;
	 * reordering entries reorders the output columns.
	 */
	private static final String CAB_GENERICA = ">Peticion>Atributos>IdPeticion|>Peticion>Atributos>NumElementos|>Peticion>Atributos>TimeStamp|>Peticion>Atributos>CodigoCertificado|>Peticion>Atributos>CodigoProducto|>Peticion>Atributos>DatosAutorizacion>IdentificadorSolicitante|>Peticion>Atributos>DatosAutorizacion>NombreSolicitante|>Peticion>Atributos>DatosAutorizacion>Finalidad|>Peticion>Atributos>Emisor>NifEmisor|>Peticion>Atributos>Emisor>NombreEmisor|>Peticion>Atributos>IdSolicitanteOriginal|>Peticion>Atributos>NomSolicitanteOriginal|>Peticion>Atributos>Funcionario>NombreCompletoFuncionario|>Peticion>Atributos>Funcionario>NifFuncionario|>Peticion>Atributos>Funcionario>EMailFuncionario";	
	/**
	 * Paths below SolicitudTransmision are later queried relative to each request fragment.
	 */
	private static final String CAB_ESPECIFICA = ">Peticion>Solicitudes>SolicitudTransmision>DatosGenericos>Solicitante>Consentimiento|>Peticion>Solicitudes>SolicitudTransmision>DatosGenericos>Solicitante>Funcionario>NombreCompletoFuncionario|>Peticion>Solicitudes>SolicitudTransmision>DatosGenericos>Solicitante>Funcionario>NifFuncionario|>Peticion>Solicitudes>SolicitudTransmision>DatosGenericos>Solicitante>Funcionario>EMailFuncionario|>Peticion>Solicitudes>SolicitudTransmision>DatosGenericos>Transmision>IdSolicitud|>Peticion>Solicitudes>SolicitudTransmision>DatosGenericos>Transmision>IdTransmision|>Peticion>Solicitudes>SolicitudTransmision>DatosGenericos>Transmision>FechaGeneracion";
	
	
	public String transformar(PeticionDocument petDoc) throws Exception {		
		try{
			StringWriter csv = new StringWriter();
			BufferedWriter bw = new BufferedWriter(csv);		
			bw.write(CAB_GENERICA);
			bw.newLine();
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			domFactory.setNamespaceAware(true);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			Document doc = builder.parse(petDoc.newInputStream());
			
			// Turns level separators into slashes and splits on the pipe, giving one absolute path
			// per generic column.
			String queries[] = StringUtils.replace(CAB_GENERICA, Constantes.SEPARADOR_NIVEL, "/").split("\\|");
			XPath xpath = XPathFactory.newInstance().newXPath();
			xpath.setNamespaceContext(new PersonalNamespaceContext());
			XPathExpression xpExp = null;
			for(int i = 0; i < queries.length; i++){
				String query = queries[i];				
				if(i > 0){
					bw.write(Constantes.SEPARADOR_PFP);
				}
				// Adds the pet prefix to each step, resolved through PersonalNamespaceContext:
				// /Peticion/Atributos/IdPeticion becomes
				// /pet:Peticion/pet:Atributos/pet:IdPeticion.
				query = StringUtils.replace(query, "/", "/pet:");
				xpExp = xpath.compile(query);
				NodeList nodes = (NodeList)xpExp.evaluate(doc, XPathConstants.NODESET);
				// Only the first match is written; with no match the field stays empty between
				// separators, so the column count is kept.
				if(nodes.getLength() > 0){				
					bw.write(nodes.item(0).getTextContent());
				}
			}
			bw.newLine();			
		
			// Strips the common prefix so each query addresses the request fragment; titCabeceras
			// keeps the full paths as column names, at the same index as queries.
			queries = StringUtils.replace(StringUtils.replace(CAB_ESPECIFICA, ">Peticion>Solicitudes>SolicitudTransmision", ""), Constantes.SEPARADOR_NIVEL, "/").split("\\|");
			String titCabeceras[] = CAB_ESPECIFICA.split("\\|");
			
			SolicitudTransmisionDocument.SolicitudTransmision[] solicitudes = petDoc.getPeticion().getSolicitudes().getSolicitudTransmisionArray();
			for (int j = 0; j < solicitudes.length; j++){
				SolicitudTransmisionDocument.SolicitudTransmision solicitud = solicitudes[j];
				List<Nodo> nodosSol = new ArrayList<Nodo>();
				// The request is parsed again on its own; the queries below expect its root
				// element to be xml-fragment.
				Document docSol = builder.parse(solicitud.newInputStream());						
				for(int i = 0; i < queries.length; i++){
					String query = queries[i];
					query = "/xml-fragment" + StringUtils.replace(query, "/", "/pet:");
					xpExp = xpath.compile(query);
					
					NodeList nodes = (NodeList) xpExp.evaluate(docSol, XPathConstants.NODESET);
					
					Nodo nodo = new Nodo();
					nodo.setNombre(titCabeceras[i]);
					// A missing element gives an empty string, so every request yields the same
					// seven leading columns.
					if(nodes.getLength() > 0){
						nodo.setValor(nodes.item(0).getTextContent());
					}else{
						nodo.setValor("");
					}
					nodosSol.add(nodo);
				}
				
				DatosEspecificosXMLtoPFP datosEspXmlToCsv = new DatosEspecificosXMLtoPFP();	
				nodosSol.addAll(datosEspXmlToCsv.getDatosEspecificos(solicitud.getDatosEspecificos().xmlText()));
		
				// The header row is written once, from the first request's names; later rows are
				// assumed to follow the same specific-data layout. With no requests, neither this
				// row nor any value row appears.
				if (j == 0) {
					Iterator<Nodo> itNodoEsp = nodosSol.iterator();
					bw.write(itNodoEsp.next().getNombre());
					while(itNodoEsp.hasNext()){
						bw.write(Constantes.SEPARADOR_PFP);
						bw.write(itNodoEsp.next().getNombre());
					}
					bw.newLine();
				}
			
				Iterator<Nodo> itNodoEsp = nodosSol.iterator();
				bw.write(itNodoEsp.next().getValor());
				while(itNodoEsp.hasNext()){
					bw.write(Constantes.SEPARADOR_PFP);
					bw.write(itNodoEsp.next().getValor());
				}
				bw.newLine();
			}
			bw.close();
			return csv.getBuffer().toString();
		}catch(Exception e){
			throw e;
		}
	}
	
}
