package cat.gencat.pica.api.peticio.core.engine;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.ErrorsValidacio;
import cat.gencat.pica.api.peticio.beans.Fitxer;
import cat.gencat.pica.api.peticio.beans.Funcionari;
import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.beans.Requeridor;
import cat.gencat.pica.api.peticio.beans.Sollicitant;
import cat.gencat.pica.api.peticio.beans.Titular;
import cat.gencat.pica.api.peticio.conf.Constantes;
import cat.gencat.pica.api.peticio.core.exception.PICAException;
import cat.gencat.pica.api.peticio.core.exception.PICAPFPException;
import cat.gencat.pica.api.peticio.core.exception.PICAXMLValidationException;
import cat.gencat.pica.api.peticio.core.validation.XSDValidation;
import cat.gencat.pica.api.peticio.util.fitxerpla.DatosEspecificosPFPtoXML;
import cat.gencat.pica.api.peticio.util.fitxerpla.DatosEspecificosXMLtoPFP;
import cat.gencat.pica.api.peticio.util.fitxerpla.PeticionXMLtoPFP;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.namespace.QName;

import net.gencat.scsp.esquemes.peticion.AtributosDocument;
import net.gencat.scsp.esquemes.peticion.ConsentimientoDocument;
import net.gencat.scsp.esquemes.peticion.DatosAutorizacionDocument;
import net.gencat.scsp.esquemes.peticion.DatosGenericosDocument;
import net.gencat.scsp.esquemes.peticion.EmisorDocument;
import net.gencat.scsp.esquemes.peticion.FuncionarioDocument;
import net.gencat.scsp.esquemes.peticion.PeticionDocument;
import net.gencat.scsp.esquemes.peticion.SolicitanteDocument;
import net.gencat.scsp.esquemes.peticion.SolicitudTransmisionDocument;
import net.gencat.scsp.esquemes.peticion.SolicitudesDocument;
import net.gencat.scsp.esquemes.peticion.TipoDocumentacionDocument;
import net.gencat.scsp.esquemes.peticion.TitularDocument;
import net.gencat.scsp.esquemes.peticion.TransmisionDocument;
import net.gencat.scsp.esquemes.respuesta.FicheroDocument;
import net.gencat.scsp.esquemes.respuesta.FicherosDocument;
import net.gencat.scsp.esquemes.respuesta.RespuestaDocument;
import net.gencat.scsp.esquemes.respuesta.TransmisionDatosDocument;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Classe base de la que extendran totes les classes que implementen l'acc√©s als serveis
 * del PICA.
 */
public abstract class PICAService {
	
	/**
	 * Dades Requeridor
	 */
	protected Requeridor req;
	
	/**
	 * Dades del producte/modalitat.
	 */
	protected ProducteModalitat prodMod;
	
	/**
	 * Dades del sollicitant (opcional).
	 */
	protected Sollicitant sollic;
	
	/**
	 * Dades del funcionari (opcional).
	 */
	protected Funcionari func;
	
	/**
	 * Dades del titular (opcional).
	 */
	protected Titular tit;
	
	/**
	 * Dades especifiques de la petici√≥
	 */
	protected List<DadesEspecifiques> dades;

	
	/**
	 * Objecte XML Peticio.
	 */
	protected PeticionDocument.Peticion peticio;
	
	/**
	 * Errors de validaci√≥ a nivell gen√®ric (sobre l'atribut SOAPBody de la petici√≥).
	 */
	protected ErrorsValidacio errorsValidacioPeticioGenerica;
	
	/**
	 * Errors de validaci√≥ a nivell gen√®ric (sobre l'atribut SOAPBody de la resposta).
	 */
	protected ErrorsValidacio errorsValidacioRespostaGenerica;
	
	/**
	 * Errors de validaci√≥ espec√≠fics (sobre la secci√≥ Datos Especificos de la petici√≥).
	 */
	protected ErrorsValidacio errorsValidacioPeticioEspecifica;
	
	/**
	 * Errors de validaci√≥ espec√≠fics (sobre la secci√≥ Datos Especificos de la resposta).
	 */
	protected ErrorsValidacio errorsValidacioRespostaEspecifica;
	
	/**
	 * Classes que transformen el contingut de la petici√≥ en XML a format PFP
	 */
	protected PeticionXMLtoPFP petXmlToCsv;
	
	/**
	 * Classe que transforma els Datos Especificos d'una petici√≥ en XML a PFP (elements soap-body)
	 */
	protected DatosEspecificosXMLtoPFP datosEspXmlToCsv;
	
	/**
	 * Classe que transforma els Datos Especificos d'una petici√≥ en PFP a XML (elements soap-body)
	 */
	protected DatosEspecificosPFPtoXML datosEspCsvToXml;

	/**
	 * Format de la petici√≥ (per defecte, XML).
	 */
	protected Constantes.FormatoPeticion formatoPet;
	
	/**
	 * Format de l'etiqueta TimeStamp dels atributs
	 */
	private DateFormat dateFormatTimestamp;
	
	/**
	 * Format de l'etiqueta FechaGeneracion de la transmissi√≥
	 */
	private DateFormat dateFormatFechaGeneracion;
	
	/**
	 * Constructor
	 */
	public PICAService() {
		
		this.dateFormatTimestamp= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.dateFormatFechaGeneracion= new SimpleDateFormat("yyyy-MM-dd");
		
		petXmlToCsv = new PeticionXMLtoPFP();
		datosEspXmlToCsv = new DatosEspecificosXMLtoPFP();
		datosEspCsvToXml= new DatosEspecificosPFPtoXML();
		// XML is the default format until setFormatPeticio is called.
		formatoPet = Constantes.FormatoPeticion.XML;
		errorsValidacioPeticioGenerica = new ErrorsValidacio();
		errorsValidacioRespostaGenerica = new ErrorsValidacio();
		errorsValidacioPeticioEspecifica = new ErrorsValidacio();
		errorsValidacioRespostaEspecifica = new ErrorsValidacio();
	}

	/**
	 * Estableix el format del contingut de la petici√≥. Els valors possibles es corresponen amb
	 * els tipus definits a la classe Constantes.FormatoPeticion: XML o PFP (per defecte, XML).
	 * 
	 * @param format format de la petici√≥
	 * @throws PICAException
	 */	
	public void setFormatPeticio(Constantes.FormatoPeticion format) throws PICAException {
		// The value is not checked here. It is read during normalization and when reading
		// responses, so it must be set before crearPeticio to take effect on the petition.
		formatoPet = format;
	}
	
	/**
	 * Obt√© el format del contingut de la petici√≥.
	 * 
	 * @return el format del contingut de la petici√≥
	 */
	public Constantes.FormatoPeticion getFormatPeticio() {
		return this.formatoPet;
	}
	
	/**
	 * Crea la petici√≥.
	 * 
	 * @param idPeticio l'identificador de la petici√≥
	 * @throws PICAException
	 */	
	public void crearPeticio(String idPeticio) throws PICAException {
		
		// Before this runs, the requeridor, the producte/modalitat and the list of specific data
		// must be set, because they are read without a null check. The sollicitant, funcionari and
		// titular are optional and are null-checked.
		PeticionDocument.Peticion peticion = PeticionDocument.Peticion.Factory.newInstance();
		
		// One instant is captured, so TimeStamp and every FechaGeneracion describe the same
		// moment. FechaGeneracion keeps only the date part.
		Date ara = new Date();
		
		// 1. ATRIBUTOS
		AtributosDocument.Atributos atr = AtributosDocument.Atributos.Factory.newInstance();
		atr.setCodigoCertificado(this.prodMod.getCodCertificado());
		atr.setCodigoProducto(this.prodMod.getCodProducto());
		DatosAutorizacionDocument.DatosAutorizacion datosAutorizacion =
			DatosAutorizacionDocument.DatosAutorizacion.Factory.newInstance();
		datosAutorizacion.setFinalidad(this.prodMod.getFinalidad());
		datosAutorizacion.setIdentificadorSolicitante(this.req.getIdSolicitante());
		datosAutorizacion.setNombreSolicitante(this.req.getNombreSolicitante());
		atr.setDatosAutorizacion(datosAutorizacion);
		
		// Dades del l'emissor de l'objecte XML que contindran l'identificador de
		// l'entitat (WAPIC) i del seu nom (WAPIC).
		EmisorDocument.Emisor emisor =  EmisorDocument.Emisor.Factory.newInstance();
		emisor.setNifEmisor(this.prodMod.getNifEmisor());
		emisor.setNombreEmisor(this.prodMod.getNombreEmisor());
		atr.setEmisor(emisor);
		
		// Actualitza l'atribut solicitant (objecte XML) amb les dades especificades a prodMod
		SolicitanteDocument.Solicitante sol = SolicitanteDocument.Solicitante.Factory.newInstance();
		sol.setIdentificadorSolicitante(this.req.getIdSolicitante());
		sol.setNombreSolicitante(this.req.getNombreSolicitante());
		sol.setFinalidad(this.prodMod.getFinalidad());
		// Consentimiento is LEY only when a sollicitant is set and states LEY. In every other
		// case, including no sollicitant, it is SI.
		if (sollic != null && sollic.getConsentimiento().equals(Sollicitant.CONSENTIMIENTO.LEY))
			sol.setConsentimiento(ConsentimientoDocument.Consentimiento.LEY);
		else
			sol.setConsentimiento(ConsentimientoDocument.Consentimiento.SI);
		
		FuncionarioDocument.Funcionario funcionario = null;
		if (this.func != null) {
			funcionario = FuncionarioDocument.Funcionario.Factory.newInstance();
			funcionario.setEMailFuncionario(this.func.getEmailFuncionario());
			funcionario.setNifFuncionario(this.func.getNifFuncionario());
			funcionario.setNombreCompletoFuncionario(this.func.getNombreFuncionario());
			atr.setFuncionario(funcionario);
		}
		// The same funcionario value is placed on the solicitante, which is null when no
		// funcionari is set. Atributos only receives it when one exists.
		sol.setFuncionario(funcionario);
		
		TitularDocument.Titular titular = null;
		if (this.tit != null) {
			titular = TitularDocument.Titular.Factory.newInstance();
			titular.setNombreCompleto(this.tit.getTitularNombreCompleto());
			titular.setDocumentacion(this.tit.getTitularDocumentacion());
			// Codes 1 to 5 map to CIF, NIF, DNI, PASAPORTE and NIE. Any other code leaves
			// TipoDocumentacion unset.
			switch (this.tit.getTitularTipoDocumentacion()) {
				case 1 : titular.setTipoDocumentacion(TipoDocumentacionDocument.TipoDocumentacion.CIF);
						 break;
				case 2 : titular.setTipoDocumentacion(TipoDocumentacionDocument.TipoDocumentacion.NIF);
						 break;
				case 3 : titular.setTipoDocumentacion(TipoDocumentacionDocument.TipoDocumentacion.DNI);
						 break;
				case 4 : titular.setTipoDocumentacion(TipoDocumentacionDocument.TipoDocumentacion.PASAPORTE);
						 break;
				case 5 : titular.setTipoDocumentacion(TipoDocumentacionDocument.TipoDocumentacion.NIE);
						 break;					 
			}
		}
		atr.setIdPeticion(idPeticio);
		atr.setTimeStamp(this.dateFormatTimestamp.format(ara));
		
		// 2. SOLICITUDES
		SolicitudesDocument.Solicitudes solicitudes = SolicitudesDocument.Solicitudes.Factory.newInstance();
		List<SolicitudTransmisionDocument.SolicitudTransmision> solicitudesTransmision = new ArrayList<SolicitudTransmisionDocument.SolicitudTransmision>();

		// Normalitza les dades espec√≠fiques (s'assegura que hi ha el mateix nombre de dades en
		// XMl que de dades en PFP i si no √©s aix√≠ realitza les transformacions corresponents)
		this.dades = normalitzarDadesEspecifiques(this.dades);
		atr.setNumElementos(this.dades.size());
		
		for (DadesEspecifiques datosEsp : this.dades) {	
			
			SolicitudTransmisionDocument.SolicitudTransmision solTrans =
				SolicitudTransmisionDocument.SolicitudTransmision.Factory.newInstance();
			XmlObject datosEspecificos = null;
			try {
				datosEspecificos = XmlObject.Factory.parse(datosEsp.getDadesXML());
			} catch (Exception e) {
				peticion = null;
				throw new PICAException(e);
			}				
			solTrans.setDatosEspecificos(datosEspecificos);
		
			// 3. DATOS GENERICOS
			DatosGenericosDocument.DatosGenericos datosGenericos = DatosGenericosDocument.DatosGenericos.Factory.newInstance();

			// Actualitza l'atribut solicitant (objecte XML) amb les dades especificades a prodMod
			datosGenericos.setEmisor(emisor);
			
			datosGenericos.setSolicitante(sol);
			if (tit != null) {
				datosGenericos.setTitular(titular);
			}
							
			TransmisionDocument.Transmision trans = TransmisionDocument.Transmision.Factory.newInstance();
			trans.setCodigoCertificado(this.prodMod.getCodCertificado());
			trans.setFechaGeneracion(this.dateFormatFechaGeneracion.format(ara));
			// The id comes from the normalized entry, so split PFP entries carry their suffixed id
			// here.
			trans.setIdSolicitud(datosEsp.getIdSolicitud());
			trans.setIdTransmision(this.req.getIdTransmision());
			datosGenericos.setTransmision(trans);
			
			solTrans.setDatosGenericos(datosGenericos);
			solicitudesTransmision.add(solTrans);
		}

		// The order of the solicitudes follows the order of the normalized list.
		solicitudes.setSolicitudTransmisionArray(
				solicitudesTransmision.toArray(new SolicitudTransmisionDocument.SolicitudTransmision[solicitudesTransmision.size()]));		
		peticion.setAtributos(atr);
		peticion.setSolicitudes(solicitudes);
		// The field is assigned only here, after every step has succeeded. A parse or
		// normalization failure therefore leaves any previously created petition in place; nulling
		// the local variable does not clear it.
		this.peticio = peticion;
	}
	
	/**
	 * Obt√© l'identificador de la petici√≥.
	 * 
	 * @return l'identificador de la petici√≥
	 * @throws PICAException
	 */
	public String getIdPeticio() throws PICAException {
		// A missing petition, or a petition without Atributos, surfaces as a null dereference and
		// is reported as "no petition created".
		try {
			return peticio.getAtributos().getIdPeticion();
		} catch (NullPointerException e) {
			throw new PICAException("No hi ha cap petici\u00f3 creada. \u00c9s necessari cridar abans al m\u00e8tode crearPeticio(java.lang.String).");
		}
	}
	
	/**
	 * Obt√© la petici√≥.
	 * 
	 * @return la petici√≥
	 * @throws PICAException
	 */
	public PeticionDocument.Peticion getPeticio() throws PICAException {
		if (peticio == null)
			throw new PICAException("No hi ha cap petici\u00f3 creada. \u00c9s necessari cridar abans al m\u00e8tode crearPeticio(java.lang.String).");
		else
			return this.peticio;
	}
	
	/**
	 * Obt√© la petici√≥, en format XML.
	 * <p>
	 * Es genera l'etiqueta Peticion com a element arrel del XML resultant.
	 * 
	 * @return la petici√≥, en format XML
	 * @throws PICAException
	 */
	public String getPeticioXML() throws PICAException {
		
		XmlOptions opts = new XmlOptions();
		opts.setSavePrettyPrint();
		opts.setSavePrettyPrintIndent(4);
		opts.setSaveAggressiveNamespaces();
		
		// Amb setSaveSyntheticDocumentElement s'indica quina etiqueta arrel ha de tenir el XML
		// resultant
		opts.setSaveSyntheticDocumentElement(new QName("http://gencat.net/scsp/esquemes/peticion", "Peticion"));
		
		return this.getPeticio().xmlText(opts);
								 
	}
	
	/**
	 * Obt√© la petici√≥, en format PFP.
	 * 
	 * @return la petici√≥, en format PFP
	 * @throws PICAException
	 */
	public String getPeticioPFP() throws PICAException {
		
		// The transformer takes a full document, so the petition is wrapped in a new
		// PeticionDocument first.
		PeticionDocument doc = PeticionDocument.Factory.newInstance();			
		doc.setPeticion(getPeticio());
		
		try {
			return petXmlToCsv.transformar(doc);
		} catch(Exception e) {
			// Any transformation error is rethrown as PICAPFPException with the same message.
			throw new PICAPFPException(e.getMessage(), e);
		}
	}
	
	/**
	 * Defineix el requeridor per a la petici√≥.
	 * 
	 * @param requeridor objecte Requeridor
	 */
	public void setRequeridor(Requeridor requeridor) {
		this.req = requeridor;
	}
	
	/**
	 * Defineix el producte/modalitat a via del qual es realitzar√† la petici√≥.
	 * 
	 * @param prodMod objecte ProducteModalitat
	 */
	public void setProducteModalitat(ProducteModalitat prodMod) {
		this.prodMod = prodMod;
	}

	/**
	 * Defineix les dades espec√≠fiques que formen la petici√≥.
	 * 
	 * @param dades Llista de dades espec√≠fiques de la petici√≥
	 */
	public void setDadesEspecifiques(List<DadesEspecifiques> dades) {
		this.dades = dades;
	}
	
	/**
	 * Defineix el funcionari
	 * 
	 * @param func objecte Funcionari
	 */
	public void setFuncionari(Funcionari func) {
		this.func = func;
	}
	
	/**
	 * Defineix el titular
	 * 
	 * @param tit objecte Titular
	 */
	public void setTitular(Titular tit) {
		this.tit = tit;
	}
	
	/**
	 * Defineix el sollicitant
	 * 
	 * @param sollic objecte Sollicitant
	 */
	public void setSollicitant(Sollicitant sollic) {
		this.sollic = sollic;
	}

	/**
	 * Obt√© l'objecte amb la llista dels errors de validaci√≥ espec√≠fics a la petici√≥.
	 * 
	 * @return un objecte ErrorsValidacio amb la llista dels errors de validaci√≥
	 * espec√≠fics a la petici√≥
	 */
	public ErrorsValidacio getErrorsValidacioPeticioEspecifica() {
		return errorsValidacioPeticioEspecifica;
	}
	
	/**
	 * Obt√© l'objecte amb la llista dels errors de validaci√≥ gen√®rics a la petici√≥.
	 * 
	 * @return un objecte ErrorsValidacio amb la llista dels errors de validaci√≥
	 * gen√®rics a la petici√≥
	 */
	public ErrorsValidacio getErrorsValidacioPeticioGenerica() {
		return errorsValidacioPeticioGenerica;
	}

	/**
	 * Obt√© l'objecte amb la llista dels errors de validaci√≥ espec√≠fics a la resposta.
	 * 
	 * @return un objecte ErrorsValidacio amb la llista dels errors de validaci√≥
	 * espec√≠fics a la resposta
	 */
	public ErrorsValidacio getErrorsValidacioRespostaEspecifica() {
		return errorsValidacioRespostaEspecifica;
	}
	
	/**
	 * Obt√© l'objecte amb la llista dels errors de validaci√≥ gen√®rics a la resposta.
	 * 
	 * @return un objecte ErrorsValidacio amb la llista dels errors de validaci√≥
	 * gen√®rics a la resposta
	 */
	public ErrorsValidacio getErrorsValidacioRespostaGenerica() {
		return errorsValidacioRespostaGenerica;
	}
	
	/**
	 * Valida el contingut d'una petici√≥ (gen√®rica i espec√≠fica, depenent del producte i 
	 * modalitat utilitzats).
	 * <p>
	 * En la comprovaci√≥, els errors de validaci√≥ s'afegeixen als objectes ErrorsValidacio
	 * corresponents (est√†ndard SAX).
	 * <p>
	 * Per obtenir la llista d'errors, cal invocar als m√®todes getErrorsValidacioPeticioGenerica()
	 * i getErrorsValidacioPeticioEspecifica().
	 * 
	 * @param xmlGen xmlGen petici√≥ gen√®rica, en format XML
	 * @param xmlEsp xmlEsp petici√≥ espec√≠fica, en format XML
	 * @throws PICAXMLValidationException
	 * @see ErrorsValidacio
	 */
	protected void validatePetition(XmlObject xmlGen, PeticionDocument.Peticion xmlEsp) throws PICAXMLValidationException {
		
		XSDValidation val = new XSDValidation();

		// The error lists are emptied on every call, so they only hold the errors of this
		// validation and none from earlier calls.
		errorsValidacioPeticioGenerica.clearErrorMessages();
		errorsValidacioPeticioEspecifica.clearErrorMessages();
		
		// Validar la petici√≥ gen√®rica
		// ---------------------------
		if (req.isValidaXsdPeticionGenerica()) {
			
			val.setXsdFile(req.getXsdFilePeticionGenerica());
			
			// Es valida el contingut a partir del xmlCursor posicionat al primer nivell de
			// l'objecte XML
			XmlCursor xmlCur = xmlGen.newCursor();
			// Validation starts at the first child of the given object, not at its document node.
			xmlCur.toFirstChild();
			
			String xmlContent = xmlCur.xmlText();
			// The cursor is disposed once its text has been taken; the string is independent of
			// it.
			xmlCur.dispose();
			
			val.validateXML(xmlContent);
			errorsValidacioPeticioGenerica.addErrorMessages(val.getErrorHandler());
		}

		// Validar la petici√≥ espec√≠fica
		// -----------------------------
		// En el cas que s'hagi sol¬∑licitat la validaci√≥ del XSD sobre la petici√≥ espec√≠fica, validar les diferents
		// SolicitudTransmision de la petici√≥
		if (prodMod.isValidaXsdPeticionEspecifica() && xmlEsp != null && xmlEsp.getSolicitudes() != null) {
			
			val.setXsdFile(prodMod.getXsdFilePeticionEspecifica());
			
			SolicitudTransmisionDocument.SolicitudTransmision[] stArray = xmlEsp.getSolicitudes().getSolicitudTransmisionArray();					
			for (SolicitudTransmisionDocument.SolicitudTransmision st : stArray) {
				// Each SolicitudTransmision is expected to carry DatosEspecificos with at least
				// one child element. Only the first child is validated, and it is saved with its
				// own tag so that it is the root seen by the XSD.
				val.validateXML(st.getDatosEspecificos().selectPath("./*")[0].xmlText(new XmlOptions().setSaveOuter()));
				errorsValidacioPeticioEspecifica.addErrorMessages(val.getErrorHandler());
			}
		
		}
					
	}

	/**
	 * Valida el contingut d'una resposta (gen√®rica i especifica, dependent del producte i 
	 * modalitat utilitzats).
	 * <p>
	 * En la comprovaci√≥, els errors de validaci√≥ s'afegeixen als objectes ErrorsValidacio
	 * corresponents (est√†ndard SAX).
	 * <p>
	 * Per obtenir la llista d'errors, cal invocar als m√®todes getErrorsValidacioRespostaGenerica()
	 * i getErrorsValidacioRespostaEspecifica().
	 * 
	 * @param xmlGen objecte XML que cont√© la resposta gen√®rica
	 * @param xmlEsp objecte XML que cont√© la resposta espec√≠fica
	 * @throws PICAXMLValidationException
	 * @see ErrorsValidacio
	 */
	protected void validateResponse(XmlObject xmlGen, RespuestaDocument.Respuesta xmlEsp) throws PICAXMLValidationException {
		
		XSDValidation val = new XSDValidation();

		// The error lists are emptied on every call, so they only hold the errors of this
		// validation and none from earlier calls.
		errorsValidacioRespostaGenerica.clearErrorMessages();
		errorsValidacioRespostaEspecifica.clearErrorMessages();
		
		// Validar la resposta gen√®rica
		if (req.isValidaXsdRespuestaGenerica()) {
			
			val.setXsdFile(req.getXsdFileRespuestaGenerica());

			// Es valida el contingut a partir del xmlCursor posicionat al primer nivell de
			// l'objecte XML
			XmlCursor xmlCur = xmlGen.newCursor();
			xmlCur.toFirstChild();
			
			String xmlContent = xmlCur.xmlText();
			xmlCur.dispose();
			
			val.validateXML(xmlContent);
			errorsValidacioRespostaGenerica.addErrorMessages(val.getErrorHandler());
		}		

		// Validar la resposta espec√≠fica
		// ------------------------------
		// En el cas que s'hagi sol¬∑licitat la validaci√≥ del XSD sobre la resposta espec√≠fica, validar les diferents
		// TransmisionDatos de la resposta
		if (prodMod.isValidaXsdRespuestaEspecifica() && xmlEsp != null && xmlEsp.getTransmisiones() != null) {
			
			val.setXsdFile(prodMod.getXsdFileRespuestaEspecifica());

			TransmisionDatosDocument.TransmisionDatos[] tdArray = xmlEsp.getTransmisiones().getTransmisionDatosArray();					
			for (TransmisionDatosDocument.TransmisionDatos td : tdArray) {
				// Each TransmisionDatos is expected to carry DatosEspecificos with at least one
				// child element. Only the first child is validated, and it is saved with its own
				// tag so that it is the root seen by the XSD.
				val.validateXML(td.getDatosEspecificos().selectPath("./*")[0].xmlText(new XmlOptions().setSaveOuter()));
				errorsValidacioRespostaEspecifica.addErrorMessages(val.getErrorHandler());
			}
		
		}}

	/**
	 * Normalitza les dades espec√≠fiques de la peticio.
	 * <p>
	 * En el cas que en la petici√≥ s'hagin definit nom√©s dades espec√≠fiques en XML o nom√©s en format PFP,
	 * s'omplen els altres tipus de dades.
	 * 
	 * @param llistaDadesEspecifiques Llista de dades espec√≠fiques a normalitzar
	 * @return La llista de dades espec√≠fiques normalitzada
	 * @throws PICAException
	 */
	private List<DadesEspecifiques> normalitzarDadesEspecifiques(List<DadesEspecifiques> llistaDadesEspecifiques) throws PICAException {
		
		List<DadesEspecifiques> llistaDadesEspecifiquesNova = new ArrayList<DadesEspecifiques>();
		
		try {
			
			// Entries from the caller's list are modified in place and reused, so the caller sees
			// the updated XML and PFP values on its own objects.
			for (DadesEspecifiques dadesEsp : llistaDadesEspecifiques) {
			
				// When both forms are present, XML takes precedence. A value that is empty or only
				// whitespace counts as absent.
				if (dadesEsp.getDadesXML() != null && dadesEsp.getDadesXML().trim().length() > 0) {
							
					// En el cas que es tinguin dades espec√≠fiques XML, s'obtindr√° la
					// dada en format PFP (la transformaci√≥ es fa amb el format XML sense 
					// pretty print, √©s a dir tal com es rep de la petici√≥).
					if (getFormatPeticio().equals(Constantes.FormatoPeticion.PFP))
						dadesEsp.setDadesPFP(datosEspXmlToCsv.transformar(dadesEsp.getDadesXML()));
					else
						dadesEsp.setDadesPFP(null);
					
					llistaDadesEspecifiquesNova.add(dadesEsp);

				} else if (dadesEsp.getDadesPFP() != null && dadesEsp.getDadesPFP().trim().length() > 0) {
					
					// En aquest cas hi ha nom√©s dades espec√≠fiques PFP i de les dades 
					// espec√≠fiques en format XML, s'obtindran transformant aquestes
					
					// S'obt√© el contingut de les dades espec√≠fiques en XML: com que les dades espec√≠fiques PFP poden
					// correspondre a tantes dades espec√≠fiques XML com l√≠nies hi hagi en PFP, es poden generar tants objectes
					// datosEspecificos com l√≠nies PFP hagi i assignar cadascun d'ells a un tag SolicitudTransmison de la petici√≥ 
					List<String> listSolicitudes = datosEspCsvToXml.transformar(dadesEsp.getDadesPFP());
					
					// En el cas que la petici√≥ nom√©s tingui una dada espec√≠fica es retorna l'objecte especificat al par√†metre, no un
					// de generat nou
					if (listSolicitudes.size() > 1) {
						
						// This local list entry is distinct from the dades field of the class.
						DadesEspecifiques dades = null;	
						int i = 1;
						for (String solic : listSolicitudes) {
							dades = new DadesEspecifiques();
							// Si en la petici√≥ PFP hi ha mes de una l√≠nia, el valor de l'idSolicitut es passa el del grup +_ part
							dades.setIdSolicitud(dadesEsp.getIdSolicitud()+"_"+i);
							dades.setDadesXML(solic);
							// The PFP of each split entry is regenerated from its own XML piece,
							// not cut from the original multi-line text.
							dades.setDadesPFP(datosEspXmlToCsv.transformar(solic));
							llistaDadesEspecifiquesNova.add(dades);	
							i++;
						}
						
					} else {
						// A single result keeps the caller's object and its id unchanged. If the
						// transformation returns no lines, get(0) fails and the failure is
						// reported through the wrapping exception below.
						dadesEsp.setDadesXML(listSolicitudes.get(0));
						llistaDadesEspecifiquesNova.add(dadesEsp);	
					}
													
				} else {
					// no hi ha ni dades espec√≠fiques XML ni PFP
					throw new PICAException("Manquen les dades espec\u00edfiques de la petici\u00f3");
				}
			}
			
			return llistaDadesEspecifiquesNova;
			
		} catch (Exception e) {
			// Every failure, including the missing-data exception above and a null list, reaches
			// the caller with this message, with the original exception kept as the cause.
			throw new PICAException("Error al normalitzar les dades espec\u00edfiques", e);
		}
	}

	/**
	 * Retorna la llista de dades espec√≠fiques de la resposta
	 * 
	 * @param respuesta resposta a obtenir les dades espec√≠fiques
	 * @return la llista de dades espec√≠fiques de la resposta
	 */	
	protected List<DadesEspecifiques> getDadesEspecifiquesResposta(RespuestaDocument.Respuesta respuesta) throws PICAException {
		try {
			List<DadesEspecifiques> datos = new ArrayList<DadesEspecifiques>();
			// A response with no Transmisiones, or a transmission without DatosGenericos or
			// Transmision, raises a null dereference that is reported as missing specific data.
			TransmisionDatosDocument.TransmisionDatos[] tdArray = respuesta.getTransmisiones().getTransmisionDatosArray();					
			for (TransmisionDatosDocument.TransmisionDatos td : tdArray) {
				DadesEspecifiques dadesEsp = new DadesEspecifiques();
				dadesEsp.setIdSolicitud(td.getDatosGenericos().getTransmision().getIdSolicitud());
				if (td.getDatosEspecificos() == null) {
					dadesEsp.setDadesXML(null);
					dadesEsp.setDadesPFP(null);
				} else {
					// Exactly one of the XML and PFP fields is filled, chosen by the petition
					// format. A transmission without DatosEspecificos gets both set to null.
					if (getFormatPeticio().equals(Constantes.FormatoPeticion.PFP)) {
						try {
							dadesEsp.setDadesPFP(datosEspXmlToCsv.transformar(td.getDatosEspecificos()
								.toString()));
						} catch(Exception e) {
							throw new PICAPFPException("Error al generar la resposta en format PFP", e);
						}
						dadesEsp.setDadesXML(null);
					} else {
						dadesEsp.setDadesXML(td.getDatosEspecificos().toString());
						dadesEsp.setDadesPFP(null);
					}
				}
								
				datos.add(dadesEsp);
			}
			return datos;
		} catch (NullPointerException npe) {
			throw new PICAException("Error al obtenir les dades espec\u00edfiques: no es troben dades espec\u00edfiques a la resposta", npe);
		}
	}

	/**
	 * Obt√© els fitxers annexos a la resposta (els fitxers annexos a una resposta es corresponen
	 * amb tags Fichero)
	 * 
	 * @param respuesta resposta a les dades espec√≠fiques a obtenir
	 * @return la llista de fitxers annexos relatius a una determinada resposta (buida si no n'hi ha)
	 * @throws PICAException
	 */
	protected List<Fitxer> getFitxers(RespuestaDocument.Respuesta respuesta, String idSollicitud) throws PICAException {
		
		try {
			
			List<Fitxer> fitxers = new ArrayList<Fitxer>();
			
			TransmisionDatosDocument.TransmisionDatos[] tdArray = respuesta.getTransmisiones().getTransmisionDatosArray();					
			for (TransmisionDatosDocument.TransmisionDatos td : tdArray) {
				String idSol = td.getDatosGenericos().getTransmision().getIdSolicitud();
				// Only the first transmission whose id matches is read. Its files are returned
				// even when Ficheros is absent, in which case the list is empty. If no id matches,
				// the list is also empty.
				if (idSol.equals(idSollicitud)) {
					FicherosDocument.Ficheros ficheros = td.getDatosGenericos().getFicheros();
					if (ficheros != null) {
						FicheroDocument.Fichero[] ficheroArray = ficheros.getFicheroArray();
						for (FicheroDocument.Fichero fichero : ficheroArray) {
							Fitxer fitxer = new Fitxer();
							fitxer.setIdSollicitud(idSol);
							fitxer.setNombreFichero(fichero.getNombreFichero());
							fitxer.setRutaFichero(fichero.getRutaFichero());
							fitxer.setUrlDescarga(fichero.getURLDescarga());
							fitxer.setId(fichero.getId());
							fitxer.setHash(fichero.getHash());
							fitxer.setFirma(fichero.getFirma());
							fitxer.setVia(fichero.getVia().toString());
							fitxers.add(fitxer);
						}
					}
					break;
				}
			}
			return fitxers;
		} catch (Exception e) {
			throw new PICAException("Error a l'obtenir els fitxers rebuts a la resposta", e);
		}
	}
	
	/**
	 * Obt√© un fitxer annex concret a la resposta (els fitxers annexos a una resposta es corresponen
	 * amb tags Fichero, de l'etiqueta 'DatosGenericos' de la resposta)
	 * <p>
	 * Els tags Fichero s'identifiquen a partir de l'objecte idFitxer, que ha de coincidir amb l'atribut 
	 * Id del tag.
	 * 
	 * @param respuesta resposta a obtenir el fitxer
	 * @param idSollicitud identificador de la petici√≥ corresponent a la resposta
	 * @param idFitxer identificador del fitxer (l'objecte ha de coincidir amb el seu atribut Id, que indica
	 * el seu identificador)
	 * @return el fitxer concret especificat (o null si no es pot trobar a dintre de la resposta)
	 * @throws PICAException
	 */
	protected Fitxer getFitxerById(RespuestaDocument.Respuesta respuesta, String idSollicitud, String idFitxer) throws PICAException {
		
		try {
			
			Fitxer fitxer = null;
			
			TransmisionDatosDocument.TransmisionDatos[] tdArray = respuesta.getTransmisiones().getTransmisionDatosArray();					
			
			for (TransmisionDatosDocument.TransmisionDatos td : tdArray) {
				String idSol = td.getDatosGenericos().getTransmision().getIdSolicitud();
				// The break only leaves the file loop, so later transmissions with the same id are
				// still scanned and a later matching file replaces an earlier one. The result is
				// null when nothing matches.
				if (idSol.equals(idSollicitud)) {
					FicherosDocument.Ficheros ficheros = td.getDatosGenericos().getFicheros();
					if (ficheros != null) {
						FicheroDocument.Fichero[] ficheroArray = ficheros.getFicheroArray();
						for (FicheroDocument.Fichero fichero : ficheroArray) {
							if (fichero.getId().equals(idFitxer)) {
								fitxer = new Fitxer();
								fitxer.setIdSollicitud(idSol);
								fitxer.setNombreFichero(fichero.getNombreFichero());
								fitxer.setRutaFichero(fichero.getRutaFichero());
								fitxer.setUrlDescarga(fichero.getURLDescarga());
								fitxer.setId(fichero.getId());
								fitxer.setHash(fichero.getHash());
								fitxer.setFirma(fichero.getFirma());
								fitxer.setVia(fichero.getVia().toString());
								break;
							}
						}
					}
				}
			}
			return fitxer;
		} catch (Exception e) {
			throw new PICAException("Error a l'obtenir els fitxers rebuts a la resposta", e);
		}
	}
	
}
