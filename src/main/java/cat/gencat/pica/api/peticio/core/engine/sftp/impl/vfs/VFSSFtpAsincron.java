/*
 * Exchanges requests and responses with the PICA service by reading and writing files over SFTP
 * with Apache Commons VFS, using a per-instance base URL built from the requester's credentials. A
 * request is written as a file named after its request id in the input directory, either as a SOAP
 * envelope or converted through PeticionXMLtoPFP. A confirmation is built locally, with no reply
 * from the server. Polling looks for a file with the same id in the output directory, then in the
 * error directory, and turns it back into a Respuesta. init must run before any other call
 * (VFSSFtpFactory does this), because it sets the base URL, SOAP version and file extensions that
 * every later call reads.
 */
package cat.gencat.pica.api.peticio.core.engine.sftp.impl.vfs;

import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.beans.Requeridor;
import cat.gencat.pica.api.peticio.conf.Constantes;
import cat.gencat.pica.api.peticio.core.engine.sftp.impl.ISFtpAsincronImpl;
import cat.gencat.pica.api.peticio.core.exception.PICAServiceException;
import cat.gencat.pica.api.peticio.util.fitxerpla.PeticionXMLtoPFP;
import cat.gencat.pica.api.peticio.util.fitxerpla.RespuestaRFPtoXML;

import com.generalitat.mp.ws.CridaAsincronaDocument;
import com.generalitat.mp.ws.CridaAsincronaResponseDocument;
import com.generalitat.mp.ws.ObtindreResultatResponseDocument;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.xml.stream.XMLInputFactory;

import net.gencat.scsp.esquemes.confirmacionpeticion.AtributosDocument;
import net.gencat.scsp.esquemes.confirmacionpeticion.EmisorDocument;
import net.gencat.scsp.esquemes.confirmacionpeticion.EstadoDocument;
import net.gencat.scsp.esquemes.confirmacionpeticion.FuncionarioDocument;
import net.gencat.scsp.esquemes.peticion.PeticionDocument;
import net.gencat.scsp.esquemes.respuesta.RespuestaDocument;

import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.impl.builder.StAXSOAPModelBuilder;
import org.apache.axiom.soap.impl.dom.soap11.SOAP11Factory;
import org.apache.axiom.soap.impl.dom.soap12.SOAP12Factory;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.VFS;
import org.apache.commons.vfs.provider.sftp.SftpFileSystemConfigBuilder;

/**
 * Implementacion de la interfaz ISFtpAsincronImpl basado en la libreria APACHE VFS
 * 
 */
public class VFSSFtpAsincron implements ISFtpAsincronImpl {

	private Requeridor req;
	private ProducteModalitat prodMod;
	/**
	 * Defaults to SOAP 1.1 in init; it only affects generateSoap, so it matters only for
	 * XML-format requests.
	 */
	private Constantes.SOAPVersion soapVersion;
	/**
	 * Stays 0 until setTimeout is called; getSFTPOptions narrows it to int for every connection.
	 */
	private long timeout;
	/**
	 * Base SFTP URL with user and password embedded and no trailing slash; crearRuta prefixes it
	 * to every directory path.
	 */
	private String rutaParent;
	private Constantes.FormatoPeticion formato;
	/**
	 * Extension of request files, also used to find the error file for a request file in the wrong
	 * format.
	 */
	private String formatoExtIn;
	private String formatoExtOut;
	/**
	 * Extension of the error response file; it is the XML extension plus the error suffix in both
	 * formats.
	 */
	private String formatoExtErr;
	private PeticionXMLtoPFP petXmlToCsv;
	private RespuestaRFPtoXML respCsvToXml;

	public VFSSFtpAsincron(Requeridor req, ProducteModalitat prodMod) {
		this.req = req;
		this.prodMod = prodMod;
		this.petXmlToCsv = new PeticionXMLtoPFP();
		this.respCsvToXml = new RespuestaRFPtoXML();
	}

	public void init() {
		// Assumes the configured URL starts with the SFTP protocol prefix: substring drops exactly
		// that many characters, whatever they are, so the credentials can be inserted before the
		// host.
		String url = prodMod.getUrlPICA().trim().substring(Constantes.PROTOCOL_SFTP.length());
		// Ens assegurem que la cadena no acaba en '/'
		if (url.endsWith("/")) {
			// Removing the slash keeps crearRuta, which always adds one before a relative path,
			// from producing a double slash.
			url = url.substring(0, url.length() - 1);
		}
		StringBuffer sb = new StringBuffer(Constantes.PROTOCOL_SFTP);
		sb.append(req.getUser());
		sb.append(':');
		sb.append(req.getPassword());
		sb.append('@');
		sb.append(url);
		rutaParent = sb.toString();
		// Apuntem la versio SOAP per defecte
		soapVersion = Constantes.SOAPVersion.SOAP1_1;
		// Apuntem el formato de fichero por defecto
		setFormatPeticio(Constantes.FormatoPeticion.XML);
	}

	/**
	 * Picks the three extensions used by enviarPeticio and getRespuesta; any value other than PFP
	 * is treated as XML.
	 */
	public void setFormatPeticio(Constantes.FormatoPeticion format) {
		this.formato = format;
		if (format.equals(Constantes.FormatoPeticion.PFP)) {
			formatoExtIn = Constantes.EXTENSION_PFP;
			formatoExtOut = Constantes.EXTENSION_RFP;
			formatoExtErr = Constantes.EXTENSION_XML + Constantes.EXTENSION_ERROR;
		} else {
			formatoExtIn = Constantes.EXTENSION_XML;
			formatoExtOut = Constantes.EXTENSION_XML;
			formatoExtErr = Constantes.EXTENSION_XML + Constantes.EXTENSION_ERROR;
		}
	}

	public CridaAsincronaResponseDocument enviarPeticio(PeticionDocument.Peticion peticion)
															throws PICAServiceException {
		try {
			CridaAsincronaDocument cridaAsincronaDocument = CridaAsincronaDocument.Factory
				.newInstance();
			// The request is wrapped in a CridaAsincrona element so that, in XML format, the SOAP
			// body carries the same payload as a web-service call.
			cridaAsincronaDocument.addNewCridaAsincrona().setPeticion(peticion);

			if (formato.equals(Constantes.FormatoPeticion.XML)) {
				enviarPeticion(getRutaIn() + peticion.getAtributos().getIdPeticion() + formatoExtIn,
					generateSoap(cridaAsincronaDocument));
			} else { /* if format.equals(Constantes.FormatoPeticion.PFP) */
				PeticionDocument petDoc = PeticionDocument.Factory.newInstance();
				petDoc.setPeticion(peticion);
				// In PFP format the request is sent bare, not wrapped in CridaAsincrona or SOAP,
				// after conversion to text.
				enviarPeticion(getRutaIn() + peticion.getAtributos().getIdPeticion() + formatoExtIn,
					petXmlToCsv.transformar(petDoc));
			}
			// The confirmation is built from the request's own attributes once the file has been
			// written; an error while writing is thrown before this point, so a returned
			// confirmation means the file reached the server.
			CridaAsincronaResponseDocument card = CridaAsincronaResponseDocument.Factory
				.newInstance();
			AtributosDocument.Atributos atrib = card.addNewCridaAsincronaResponse()
				.addNewConfirmacionPeticion().addNewAtributos();
			atrib.setIdPeticion(peticion.getAtributos().getIdPeticion());
			atrib.setCodigoCertificado(peticion.getAtributos().getCodigoCertificado());
			atrib.setCodigoProducto(peticion.getAtributos().getCodigoProducto());
			atrib.setIdSolicitanteOriginal(peticion.getAtributos().getIdSolicitanteOriginal());
			atrib.setNomSolicitanteOriginal(peticion.getAtributos().getNomSolicitanteOriginal());
			atrib.setNumElementos(peticion.getAtributos().getNumElementos());
			atrib.setTimeStamp(new Timestamp(Calendar.getInstance().getTimeInMillis()).toString());
			EmisorDocument.Emisor emisor = atrib.addNewEmisor();
			emisor.setNifEmisor(peticion.getAtributos().getEmisor().getNifEmisor());
			emisor.setNombreEmisor(peticion.getAtributos().getEmisor().getNombreEmisor());
			FuncionarioDocument.Funcionario func = atrib.addNewFuncionario();
			func.setEMailFuncionario(peticion.getAtributos().getFuncionario().getEMailFuncionario());
			func.setNifFuncionario(peticion.getAtributos().getFuncionario().getNifFuncionario());
			func.setNombreCompletoFuncionario(peticion.getAtributos().getFuncionario()
				.getNombreCompletoFuncionario());
			func.setCertificadoDigital(peticion.getAtributos().getFuncionario()
				.getCertificadoDigital());
			EstadoDocument.Estado estado = atrib.addNewEstado();
			// The state is always set to in process with the default estimated time, since the
			// server has only received a file.
			estado.setCodigoEstado(Constantes.ESTADO_PETICION_EN_PROCESO);
			estado.setTiempoEstimadoRespuesta(Constantes.TER_DEFAULT);
			return card;
		} catch (Exception ex) {
			throw new PICAServiceException(ex);
		}
	}

	public ObtindreResultatResponseDocument obtindreResultat(PeticionDocument.Peticion peticion)
															throws PICAServiceException {
		try {
			RespuestaDocument.Respuesta respuesta = getRespuesta(peticion.getAtributos()
				.getIdPeticion());
			ObtindreResultatResponseDocument orrd = null;
			// A missing or empty response file gives null, and the caller receives a placeholder
			// with zero elements and an in-process state, so it can poll again later.
			if (respuesta == null) {
				orrd = ObtindreResultatResponseDocument.Factory.newInstance();
				net.gencat.scsp.esquemes.respuesta.AtributosDocument.Atributos atrib = orrd
					.addNewObtindreResultatResponse().addNewRespuesta().addNewAtributos();
				atrib.setIdPeticion(peticion.getAtributos().getIdPeticion());
				atrib.setCodigoCertificado(peticion.getAtributos().getCodigoCertificado());
				atrib.setCodigoProducto(peticion.getAtributos().getCodigoProducto());
				atrib.setNumElementos(0);
				atrib.setTimeStamp(new Timestamp(Calendar.getInstance().getTimeInMillis())
					.toString());
				net.gencat.scsp.esquemes.respuesta.EstadoDocument.Estado estado = atrib
					.addNewEstado();
				estado.setCodigoEstado(Constantes.ESTADO_PETICION_EN_PROCESO);
				estado.setTiempoEstimadoRespuesta(Constantes.TER_DEFAULT);
			} else {
				orrd = ObtindreResultatResponseDocument.Factory.newInstance();
				orrd.addNewObtindreResultatResponse().setRespuesta(respuesta);
			}
			return orrd;
		} catch (Exception ex) {
			throw new PICAServiceException(ex);
		}
	}

	public void setSoapVersion(Constantes.SOAPVersion version) throws PICAServiceException {
		this.soapVersion = version;
	}

	public void setTimeout(long milisegons) throws PICAServiceException {
		this.timeout = milisegons;
	}

	/**
	 * Returns the default SFTP options for the library
	 * 
	 * @return the default SFTP options
	 */
	protected FileSystemOptions getSFTPOptions() throws FileSystemException {
		FileSystemOptions sftpOpts = new FileSystemOptions();
		SftpFileSystemConfigBuilder sftpConfig = SftpFileSystemConfigBuilder.getInstance();
		// Offers OpenSSH zlib, plain zlib, or no compression, so the server can pick one.
		sftpConfig.setCompression(sftpOpts, "zlib@openssh.com,zlib,none");
		sftpConfig.setTimeout(sftpOpts, (int) this.timeout);
		return sftpOpts;
	}

	/**
	 * Crea el objeto SOAP con la peticion a partir del documento CridaAsincrona.
	 * 
	 * @param cridaAsincronaDocument
	 * @return el objeto SOAP con la peticion
	 * @throws Exception
	 */
	protected String generateSoap(CridaAsincronaDocument cridaAsincronaDocument)
															throws Exception {
		// Preparamos el SOAP Envelope y el SOAP Body
		SOAPFactory sf = null;
		// Any version other than SOAP 1.2 yields a SOAP 1.1 envelope.
		if (this.soapVersion.equals(Constantes.SOAPVersion.SOAP1_2))
			sf = new SOAP12Factory();
		else
			sf = new SOAP11Factory();

		SOAPEnvelope soapEnv = sf.createSOAPEnvelope();
		SOAPBody soapBody = sf.createSOAPBody(soapEnv);
		// The XMLBeans text is encoded as UTF-8 and re-parsed with Axiom so that its root element
		// can be attached as the body's only child.
		StAXOMBuilder stax = new StAXOMBuilder(new ByteArrayInputStream(cridaAsincronaDocument
			.xmlText().getBytes("UTF-8")));
		soapBody.addChild(stax.getDocumentElement());
		// Devolvemos el resultado
		return soapEnv.toString();
	}

	/**
	 * Escriu les dades en un fitxer nou a la ruta SFTP indicada.
	 * 
	 * @param url
	 * @param dades
	 * @throws Exception
	 */
	protected void enviarPeticion(String url, String dades) throws Exception {
		BufferedOutputStream bOut = null;
		FileObject sftpFile = null;
		FileSystemManager fsManager = null;
		try {
			fsManager = VFS.getManager();
			FileSystemOptions sftpOpts = getSFTPOptions();
			// createFile creates the file on the server if it does not exist yet; the content is
			// then written through the file's output stream.
			sftpFile = fsManager.resolveFile(url, sftpOpts);
			sftpFile.createFile();

			bOut = new BufferedOutputStream(sftpFile.getContent().getOutputStream());
			// getBytes without a charset uses the platform default encoding, not UTF-8.
			bOut.write(dades.getBytes());
			// El fitxer s'escriu al servidor en tancar-lo: un error aquí vol dir que no s'ha enviat
			bOut.close();

		} catch (Exception ex) {
			throw new PICAServiceException(ex);
		} finally {
			if (bOut != null) {
				try {
					bOut.close();
				} catch (IOException ioex) {
				}
			}
			// Closing the file system as well as the file releases the SFTP connection opened for
			// this call, so each send uses its own connection.
			if (sftpFile != null) {
				try {
					sftpFile.close();
				} catch (FileSystemException fex) {
				}
				if (fsManager != null) {
					fsManager.closeFileSystem(sftpFile.getFileSystem());
				}
			}
		}
	}

	/**
	 * Busca la resposta de la peticio als directoris de sortida i d'errors.
	 * 
	 * @param fichero
	 * @return la resposta, o null si encara no n'hi ha
	 * @throws Exception
	 */
	protected RespuestaDocument.Respuesta getRespuesta(String fichero) throws Exception {
		RespuestaDocument.Respuesta respuesta = null;
		FileObject sftpFile = null;
		FileSystemManager fsManager = null;
		boolean errorFormato = false;
		boolean error = false;
		try {
			fsManager = VFS.getManager();
			FileSystemOptions sftpOpts = getSFTPOptions();
			String data = null;
			// Primero, buscamos el resultado. Si existe el resultado ya no
			// miramos si hay errores.
			sftpFile = fsManager.resolveFile(getRutaOut() + fichero + formatoExtOut, sftpOpts);
			if (sftpFile.exists()) {
				data = getFileObjectData(sftpFile);
			} else {
				sftpFile.close();
				sftpFile = null;
				// Llegir fitxer de errors amb format incorrecte (en XML es diu igual que la
				// resposta d'error, i es llegeix com a tal)
				sftpFile = fsManager.resolveFile(
					getRutaErr() + fichero + formatoExtIn + Constantes.EXTENSION_ERROR, sftpOpts);
				// In XML format the wrong-format name equals the error response name, so the
				// condition is false and the file is read as an error response in the else branch;
				// in PFP format the wrong-format name ends with the PFP extension instead, and
				// finding it sets errorFormato.
				if (sftpFile.exists() && !formatoExtErr.equals(formatoExtIn + Constantes.EXTENSION_ERROR)) {
					errorFormato = true;
					sftpFile.close();
					sftpFile = null;
				} else {
					// Genera resposta d'error
					sftpFile.close();
					sftpFile = null;
					sftpFile = fsManager.resolveFile(getRutaErr() + fichero + formatoExtErr,
						sftpOpts);
					if (sftpFile.exists()) {
						error = true;
						data = getFileObjectData(sftpFile);
						sftpFile.close();
						sftpFile = null;
					}
				}
			}
			// The exception is thrown only after the lookups, so the finally block still closes
			// any open file.
			if (errorFormato) {
				throw new PICAServiceException("El format del fitxer de petició no és correcte");
			}
			// Whitespace-only data is treated as no response yet, so the method returns null.
			if ((data != null) && (data.trim().length() != 0)) {
				// ara hem de convertir les dades a XML
				respuesta = getRespuestaXmlObject(data, error);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (sftpFile != null) {
				try {
					sftpFile.close();
				} catch (FileSystemException fex) {
				}
				if (fsManager != null) {
					fsManager.closeFileSystem(sftpFile.getFileSystem());
				}
			}
		}
		return respuesta;
	}

	/**
	 * Retorna el contingut del fitxer seleccionat.
	 * 
	 * @param sftpFile
	 * @throws Exception
	 */
	protected String getFileObjectData(FileObject sftpFile) throws Exception {
		// Obtain content stream and wrap with a BufferedReader object for
		// convenience
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(sftpFile.getContent().getInputStream()));
			StringWriter sw = new StringWriter();
			BufferedWriter bw = new BufferedWriter(sw);
			String linea = in.readLine();
			while (linea != null) {
				bw.append(linea);
				bw.newLine();
				linea = in.readLine();
			}
			bw.flush();
			StringBuffer sb = sw.getBuffer();
			bw.close();
			return sb.toString();
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioex) {
				}
			}
		}
	}

	protected RespuestaDocument.Respuesta getRespuestaXmlObject(String dades, boolean error)
															throws Exception {
		RespuestaDocument.Respuesta respuesta = null;
		SOAPBody soapBody = null;
		XMLInputFactory xif = XMLInputFactory.newInstance();
		String datos = null;
		try {
			// Error files are read as XML in both formats; only a normal PFP response goes through
			// the RFP-to-XML conversion.
			if (formato.equals(Constantes.FormatoPeticion.PFP) && (!error)) {
				// ara hem de convertir les dades a XML
				datos = respCsvToXml.transformar(dades).xmlText();
			} else {
				// ja tenim els dades bones
				datos = dades;
			}
			StAXSOAPModelBuilder stax = new StAXSOAPModelBuilder(xif.createXMLStreamReader(
				new StringReader(datos)));
			soapBody = ((SOAPEnvelope) stax.getDocumentElement()).getBody();
			// The first child of the SOAP body is serialized and parsed again as a
			// RespuestaDocument.
			respuesta = (RespuestaDocument.Factory.parse((soapBody.getFirstOMChild()).toString()))
				.getRespuesta();
		} catch (Exception ex) {
			// datos is still null only if the PFP conversion failed, so that failure is rethrown
			// unchanged.
			if (datos == null) {
				throw ex;
			}
			// No es un SOAP
			if (soapBody != null) {
				// A SOAP fault is turned into the fault's own exception rather than being parsed
				// as a response.
				if (soapBody.hasFault()) {
					throw soapBody.getFault().getException();
				}
			}
			// Content that is not a SOAP envelope is parsed directly as a bare Respuesta document.
			respuesta = (RespuestaDocument.Factory.parse(datos)).getRespuesta();
		}
		if (error) {
			// For files from the error directory the parsed response is not returned; its error
			// literal becomes the exception message.
			throw new PICAServiceException(respuesta.getAtributos().getEstado().getLiteralError());
		}
		return respuesta;
	}

	protected String getRutaIn() {
		return (crearRuta((this.prodMod.getPathSftpIn()).trim()));
	}

	protected String getRutaOut() {
		return (crearRuta((this.prodMod.getPathSftpOut()).trim()));
	}

	protected String getRutaErr() {
		return (crearRuta((this.prodMod.getPathSftpErr()).trim()));
	}

	/**
	 * Makes sure there is exactly one slash on each side of the path, as long as the path itself
	 * has at most one at each end: "in" and "/in/" both give rutaParent followed by "/in/", ready
	 * to have a file name appended.
	 */
	private String crearRuta(String path) {
		StringBuffer sb = new StringBuffer(rutaParent);
		if (!path.startsWith("/")) {
			sb.append('/');
		}
		sb.append(path);
		if (!path.endsWith("/")) {
			sb.append('/');
		}
		return (sb.toString());
	}
}
