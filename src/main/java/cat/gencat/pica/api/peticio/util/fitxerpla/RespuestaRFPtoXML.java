package cat.gencat.pica.api.peticio.util.fitxerpla;

import cat.gencat.pica.api.peticio.conf.Constantes;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import net.gencat.scsp.esquemes.respuesta.AtributosDocument;
import net.gencat.scsp.esquemes.respuesta.ConsentimientoDocument;
import net.gencat.scsp.esquemes.respuesta.DatosGenericosDocument;
import net.gencat.scsp.esquemes.respuesta.EmisorDocument;
import net.gencat.scsp.esquemes.respuesta.EstadoDocument;
import net.gencat.scsp.esquemes.respuesta.FuncionarioDocument;
import net.gencat.scsp.esquemes.respuesta.RespuestaDocument;
import net.gencat.scsp.esquemes.respuesta.SolicitanteDocument;
import net.gencat.scsp.esquemes.respuesta.TransmisionDatosDocument;
import net.gencat.scsp.esquemes.respuesta.TransmisionDocument;
import net.gencat.scsp.esquemes.respuesta.TransmisionesDocument;

import org.apache.commons.lang.ArrayUtils;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Classe que s'encarrega de construir el part del XML de retorn amb les transmissions.
 */
public class RespuestaRFPtoXML {
    
    /**
     * Número de camps dels datos genèrics del fitxer plà.
     */
    private static final int NUM_DATOS_GENERICOS = 16;
    
    /**
     * A quina posició del registre comencem a llegir els camps dels danots específics del servei.
     */
    private static final int INDEX_DATOS_ESPECIFICOS = 13;
    
    /**
     * Donades les dades de la resposta d'un servei en format fitxer pla, 
     * en retorna un objecte de la classe RespuestaDocument d'Scsp.
     */
    public RespuestaDocument transformar(String csv) throws Exception {
        BufferedReader br = new BufferedReader(new StringReader(csv));
        
        br.readLine(); // salto la primera línia
        
        // This split drops trailing empty fields, so a line ending in empty values gives fewer
        // than 16 entries.
        String[] valores = br.readLine().split("\\|");
        // pot ser que els darrers camps estiguin buits,
        // aqui els torno a afegir fins que n'hi hagi almenys 16.
        if (valores.length<NUM_DATOS_GENERICOS) {
            // The padding entries are null, not empty strings. For example, 13 fields get 3 nulls
            // appended, giving 16, so indices 13 to 15 are set to null.
            String[] valores2 = new String[NUM_DATOS_GENERICOS-valores.length];
            valores = (String[]) ArrayUtils.addAll(valores,valores2);
        }
        RespuestaDocument respDoc = RespuestaDocument.Factory.newInstance();
        RespuestaDocument.Respuesta resp = respDoc.addNewRespuesta();
        AtributosDocument.Atributos atrib = resp.addNewAtributos();
        atrib.setIdPeticion(valores[0]);
        // A non-numeric or padded null value throws NumberFormatException.
        atrib.setNumElementos(Integer.parseInt(valores[1]));
        atrib.setTimeStamp(valores[2]);
        EstadoDocument.Estado estado = atrib.addNewEstado();
        estado.setCodigoEstado(valores[3]);
        estado.setCodigoEstadoSecundario(valores[4]);
        estado.setLiteralError(valores[5]);
        // saltamos el atributo valores[6]
        atrib.setCodigoCertificado(valores[7]);
        atrib.setCodigoProducto(valores[8]);
        EmisorDocument.Emisor emisor = atrib.addNewEmisor();
        emisor.setNifEmisor(valores[9]);
        emisor.setNombreEmisor(valores[10]);
        atrib.setIdSolicitanteOriginal(valores[11]);
        atrib.setNomSolicitanteOriginal(valores[12]);
        FuncionarioDocument.Funcionario func = atrib.addNewFuncionario();
        func.setNombreCompletoFuncionario(valores[13]);
        func.setNifFuncionario(valores[14]);
        func.setEMailFuncionario(valores[15]);
        
        // Ara com que en realitat el que ha de retornar són n trànsmissions, cal 
        // saber quina és l'estructura dels nodes que contenen les dades especifiques
        // (el valor)
        // per a cada una de les transmissions.
        // pels els nodes sols interessen els elements finals, per tant tots els distints
        // que no tinguin fills.
        // Per tant el primer que he de fer és 'desplegar' l'estructura de l'XML (listaNodosEspFinales).
        String[] campos = br.readLine().split("\\|");
        // The third line is a header whose fields from position 13 on name the specific data. It
        // needs more than 13 fields, or campos[0] fails.
        campos = (String[])ArrayUtils.subarray(campos,INDEX_DATOS_ESPECIFICOS,campos.length);
        DatosEspecificosPFPtoXML datosEspCsvToXml = new DatosEspecificosPFPtoXML();
        StringBuilder sb = new StringBuilder();
        sb.append(campos[0]);
        for (int i=1; i<campos.length; i++) {
            // This rejoins the names with the separator that getListaNodos splits on.
            sb.append(Constantes.SEPARADOR_PFP);
            sb.append(campos[i]);
        }
        
        List<Nodo> listaNodosEsp = datosEspCsvToXml.getListaNodos(sb.toString());
        List<Nodo> listaNodosEspFinales = datosEspCsvToXml.getNodosFinales(listaNodosEsp,campos.length);
        
        TransmisionesDocument.Transmisiones trans = resp.addNewTransmisiones();
        
        // ara en líng, per cada transimisió del fitxer pla
        // amb els valors de les dades específiques anar omplint
        // la seva posició corresponent a listaNodosEspFinales
        // aniriem crean un objecte TransmisionDatosDocument.TransmisionDatos
        // per cada línia del fitxer pla, fins al final.
        String linea = br.readLine();
        while (linea != null) {
            // The -1 limit keeps trailing empty fields, so every row keeps its positions. A row
            // with fewer than 13 fields still fails at the index reads below.
            valores = linea.split("\\|", -1);
            TransmisionDatosDocument.TransmisionDatos td = trans.addNewTransmisionDatos();
            DatosGenericosDocument.DatosGenericos dg = td.addNewDatosGenericos();
            emisor = dg.addNewEmisor();
            emisor.setNifEmisor(valores[0]);
            emisor.setNombreEmisor(valores[1]);
            SolicitanteDocument.Solicitante solic = dg.addNewSolicitante();
            solic.setIdentificadorSolicitante(valores[2]);
            solic.setNombreSolicitante(valores[3]);
            solic.setFinalidad(valores[4]);
            // Any value other than "LEY", ignoring case and surrounding spaces, becomes SI,
            // including an empty field.
            if (valores[5].trim().equalsIgnoreCase("LEY")) {
                solic.setConsentimiento(ConsentimientoDocument.Consentimiento.LEY);
            } else {
                solic.setConsentimiento(ConsentimientoDocument.Consentimiento.SI);
            }
            func = solic.addNewFuncionario();
            func.setNombreCompletoFuncionario(valores[6]);
            func.setNifFuncionario(valores[7]);
            func.setEMailFuncionario(valores[8]);
            TransmisionDocument.Transmision tr = dg.addNewTransmision();
            tr.setCodigoCertificado(valores[9]);
            tr.setIdSolicitud(valores[10]);
            tr.setIdTransmision(valores[11]);
            tr.setFechaGeneracion(valores[12]);
            
            // ara anem a tractar les dades específiques.
            for (int i=INDEX_DATOS_ESPECIFICOS; i<valores.length; i++) {
                // Values map to the final nodes by position: field 13 goes to node 0. More values
                // than final nodes throws IndexOutOfBoundsException.
                Nodo nodo = listaNodosEspFinales.get(i-INDEX_DATOS_ESPECIFICOS);
                nodo.setValor(valores[i]);
            }
            sb = new StringBuilder();
            // The same node objects are reused for every row, and this loop does not reset them. A
            // node that gets no value in this row keeps the previous row's value.
            for (Nodo nodo : listaNodosEsp) {
                sb.append(nodo.getXml());
            }
            XmlObject datosEspecificos = null;
            try {
                // The concatenated node XML has to parse as one well-formed document. An
                // XmlException is rethrown wrapped in a plain Exception.
                datosEspecificos = XmlObject.Factory.parse(sb.toString());
            } catch (XmlException e) {
                throw new Exception(e);
            }
            td.setDatosEspecificos(datosEspecificos);
            linea = br.readLine();
        }
        br.close();
        
        return respDoc;
    }
}
