/*
 * Turns pipe-separated flat text into XML strings, one per data line. The header line gives each
 * column as a path of element names split by the level separator; getListaNodos merges these paths
 * into a Nodo tree, and getNodosFinales picks the nodes that receive values. getXml then fills
 * those nodes from each line and serializes the roots, reusing the same tree for every line.
 */
package cat.gencat.pica.api.peticio.util.fitxerpla;

import cat.gencat.pica.api.peticio.conf.Constantes;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class DatosEspecificosPFPtoXML {
	
	public List<String> transformar(String csv) throws Exception {
		BufferedReader br = new BufferedReader(new StringReader(csv));
		List<String> listaSolicitudes = transformar(br);
		br.close();
		return listaSolicitudes;
	}
	
	public List<String> transformar(BufferedReader br) throws Exception {
		List<String> listaSolicitudes = new ArrayList<String>();
		// An empty csv has no header line, so readLine returns null and the split below throws.
		String linea = br.readLine();
		int numNodos = linea.split("\\|").length;		
		List<Nodo> listaNodos = getListaNodos(linea);
		List<Nodo> listaNodosFinales = getNodosFinales(listaNodos, numNodos);
		linea = br.readLine();
		while(linea != null){
			listaSolicitudes.add(getXml(listaNodos, listaNodosFinales, linea));
			linea = br.readLine();
		}
		return listaSolicitudes;
	}
	
	public List<Nodo> getListaNodos(String cabeceraCsv){			
		List<Nodo> listaNodos = new ArrayList<Nodo>();
		
		String[] cabs = cabeceraCsv.split("\\|");
		Nodo nodo = null;
		int nivel = 0;
		for(String cab : cabs){
			nodo = null;
			nivel = 0;
			// Empty pieces, such as one before a leading separator, are skipped, so only real
			// names raise the depth. Columns >A>B and >A>C give one root A with children B and C,
			// because getNodo finds A again for the second path.
			String[] campos = cab.split(Constantes.SEPARADOR_NIVEL);
			for(String campo : campos){
				campo = campo.trim();
				if(campo.length() > 0){
					Nodo nodoTmp = getNodo(listaNodos, campo, nodo, nivel);
					if(nodoTmp == null){
						nodoTmp = new Nodo();
						nodoTmp.setNombre(campo);
						nodoTmp.setPadre(nodo);					
						if(nodo == null){
							listaNodos.add(nodoTmp);
						}else{
							nodo.addHijo(nodoTmp);
						}
						nodo = nodoTmp;					
					}else{
						nodo = nodoTmp;
					}
					nivel++;
				}
			}						
		}		
		return listaNodos;
	}
	
	/**
	 * Depth-first search, using a stack of sibling iterators, for a node at depth nivel with this
	 * name and parent; null tells getListaNodos to create it.
	 */
	private Nodo getNodo(List<Nodo> listaNodos, String nombre, Nodo padre, int nivel){
		Nodo nodoRes = null;
		int nivelActual = 0;
		Stack<Iterator<Nodo>> pila = new Stack<Iterator<Nodo>>();
		Iterator<Nodo> itNodos = listaNodos.iterator();		
		while(itNodos.hasNext()){
			Nodo nodo = itNodos.next();				
			if(nivelActual == nivel){				
				if(nodo.getNombre().equals(nombre) && 
				   ((nodo.getPadre() == null && padre == null) || 
				    (nodo != null && padre != null && nodo.getPadre().equals(padre)))){
					nodoRes = nodo;
					break;
				}
				while(!itNodos.hasNext() && nivelActual > 0){
					itNodos = pila.pop();
					nivelActual--;
				}
			}else{
				if(nodo.getHijos().size() > 0){
					pila.push(itNodos);					
					itNodos = nodo.getHijos().iterator();
					nivelActual++;
				}else{
					while(!itNodos.hasNext() && nivelActual > 0){
						itNodos = pila.pop();
						nivelActual--;
					}
				}
			}			
		}	
		return nodoRes;
	}
	
	/**
	 * Returns the nodes whose isFinal is true in depth-first order, stopping at numNodos. Value i
	 * of a data line goes to the i-th of them: for >A>B|>C|>A>D with B, C and D final, the order
	 * is B, D, C.
	 */
	public List<Nodo> getNodosFinales(List<Nodo> listaNodos, int numNodos){
		List<Nodo> listaNodosFinales = new ArrayList<Nodo>();
		int num = 0;
		Stack<Iterator<Nodo>> pila = new Stack<Iterator<Nodo>>();
		Iterator<Nodo> itNodos = listaNodos.iterator();		
		while(itNodos.hasNext()){
			Nodo nodo = itNodos.next();				
			if(nodo.isFinal()){
				num++;
				listaNodosFinales.add(nodo);
				if(num == numNodos){
					break;
				}
				while(!itNodos.hasNext() && !pila.isEmpty()){
					itNodos = pila.pop();
				}				
			}else{
				if(nodo.getHijos().size() > 0){
					pila.push(itNodos);					
					itNodos = nodo.getHijos().iterator();
				}else{
					while(!itNodos.hasNext() && !pila.isEmpty()){
						itNodos = pila.pop();
					}
				}
			}			
		}	
		return listaNodosFinales;
	}

	public String getXml(List<Nodo> listaNodos, List<Nodo> listaNodosFinales, String solicitud){
		// A limit of -1 keeps trailing empty fields, so 1|| gives three values; a line with more
		// fields than final nodes makes get(i) throw.
		String valores[] = solicitud.split("\\|", -1);
		for(int i=0; i< valores.length; i++){
			Nodo nodo = listaNodosFinales.get(i);
			nodo.setValor(valores[i]);
		}
		StringBuilder sb = new StringBuilder();
		for(Nodo nodo : listaNodos){
			sb.append(nodo.getXml());
		}
		return sb.toString();
	}
}
