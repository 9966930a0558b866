package cat.gencat.pica.api.peticio.util.fitxerpla;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Node de l'arbre que representa les capçaleres d'un fitxer pla (PFP/RFP): el nom de l'element
 * (amb els seus atributs, si en té), el valor i els nodes fills.
 */
public class Nodo {

	private String nombre;
	private String valor;
	private Nodo padre;
	private List<Nodo> hijos = new ArrayList<Nodo>();

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public Nodo getPadre() {
		return padre;
	}

	public void setPadre(Nodo padre) {
		this.padre = padre;
	}

	public List<Nodo> getHijos() {
		return hijos;
	}

	public void addHijo(Nodo hijo) {
		hijos.add(hijo);
	}

	/**
	 * Indica si el node és final (no té fills, i per tant porta un valor).
	 */
	public boolean isFinal() {
		return hijos.isEmpty();
	}

	/**
	 * Escriu l'element amb els seus fills o, si és final, amb el seu valor. El nom pot portar
	 * atributs, de manera que l'etiqueta de tancament és el nom fins al primer espai.
	 */
	public String getXml() {
		StringBuilder sb = new StringBuilder("<").append(nombre).append(">");
		if (isFinal()) {
			if (valor != null) {
				sb.append(StringEscapeUtils.escapeXml(valor));
			}
		} else {
			for (Nodo hijo : hijos) {
				sb.append(hijo.getXml());
			}
		}
		int espai = nombre.indexOf(' ');
		return sb.append("</").append(espai < 0 ? nombre : nombre.substring(0, espai)).append(">").toString();
	}
}
