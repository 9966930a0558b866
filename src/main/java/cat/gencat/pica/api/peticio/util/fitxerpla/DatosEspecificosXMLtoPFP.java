/*
 * Flattens an XML document into two lines of flat text: column names, then values, each joined
 * with SEPARADOR_PFP. getDatosEspecificos parses the document and, for each element child of the
 * root, getNodo recurses down while keeping the current ancestors on a stack. Each element treated
 * as a leaf becomes one Nodo whose name is its ancestor path with attributes and whose value is
 * its text.
 */
package cat.gencat.pica.api.peticio.util.fitxerpla;

import cat.gencat.pica.api.peticio.conf.Constantes;

import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DatosEspecificosXMLtoPFP {

	public String transformar(String xml) throws Exception{
		StringWriter sw = new StringWriter();
		BufferedWriter bw = new BufferedWriter(sw);
		List<Nodo> listaNodos = getDatosEspecificos(xml);
		Iterator<Nodo> itNodoEsp = listaNodos.iterator();
		// next() throws NoSuchElementException when the root has no element children, because the
		// list is then empty.
		bw.write(itNodoEsp.next().getNombre());
		while(itNodoEsp.hasNext()){
			bw.write(Constantes.SEPARADOR_PFP);
			bw.write(itNodoEsp.next().getNombre());
		}
		bw.newLine();
		itNodoEsp = listaNodos.iterator();
		bw.write(itNodoEsp.next().getValor());
		while(itNodoEsp.hasNext()){
			bw.write(Constantes.SEPARADOR_PFP);
			bw.write(itNodoEsp.next().getValor());
		}
		bw.newLine();
		bw.flush();
		bw.close();
		return sw.getBuffer().toString();
	}

	public List<Nodo> getDatosEspecificos(String xml)throws Exception{
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setNamespaceAware(true);
		// Reject DOCTYPE declarations to prevent external entity resolution
		domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = domFactory.newDocumentBuilder();		
		Document doc = builder.parse(new InputSource(new StringReader(xml)));
		Element element = doc.getDocumentElement();
		Stack<Node> pila = new Stack<Node>();
		pila.push(element);
		List<Nodo> listaNodos = new ArrayList<Nodo>(); 
		NodeList childs = element.getChildNodes();
		for(int i = 0; i < childs.getLength(); i++){
			if(childs.item(i).getNodeType() == Node.ELEMENT_NODE){
				listaNodos.addAll(getNodo(pila, childs.item(i)));		
			}
		}
		return listaNodos;
	}
	
	private List<Nodo> getNodo(Stack<Node> pila, Node nodo){
		List<Nodo> listaNodos = new ArrayList<Nodo>();
		NodeList childs = nodo.getChildNodes();
		// Leaf test: at most one child, and that child is not an element, e.g. <C>v</C> or <C/>.
		// An element with several non-element children and no child elements produces no entry.
		if(childs.getLength() <= 1 && !(nodo.getFirstChild() instanceof Element)){
			Nodo nodoEsp = new Nodo();			
			nodoEsp.setValor(nodo.getTextContent());
			StringBuilder sb = new StringBuilder();
			// Stack iterates bottom to top, so the path runs from the root down. For <A><B
			// x='1'><C>v</C></B></A> the single entry's name is the separator before A, then B
			// x='1', then C, and its value is v.
			Iterator<Node> it = pila.iterator();				
			while (it.hasNext()) {
				sb.append(getNodo(it.next()));						
			}
			sb.append(getNodo(nodo));
			nodoEsp.setNombre(sb.toString());
			listaNodos.add(nodoEsp);
		}else{
			// Pushed before recursing and popped after, so sibling elements see the same ancestor
			// path.
			pila.push(nodo);
			for(int i = 0; i < childs.getLength(); i++){
				if(childs.item(i).getNodeType() == Node.ELEMENT_NODE){
					listaNodos.addAll(getNodo(pila, childs.item(i)));
				}
			}					
			pila.pop();
		}
		return listaNodos;
	}

	private String getNodo(Node nodo){
		StringBuilder sb = new StringBuilder();		
		sb.append(Constantes.SEPARADOR_NIVEL);
		sb.append(nodo.getNodeName());
		NamedNodeMap attribs = nodo.getAttributes();
		if(attribs != null && attribs.getLength() > 0){
			for(int i = 0; i< attribs.getLength(); i++){
				Node attrib = attribs.item(i);
				sb.append(" ");
				sb.append(attrib.getNodeName());
				sb.append("='");
				sb.append(attrib.getNodeValue());
				sb.append("'");
			}
		}
		return sb.toString();
	}	
}
