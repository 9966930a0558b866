/*
 * Checks an XML string against an XSD read from a file path. setXsdFile must be called before
 * validateXML, because the path is only read there and the schema is rebuilt from the file on
 * every call. Each validation installs a new XmlParserErrorHandler, which getErrorHandler returns
 * afterwards.
 */
package cat.gencat.pica.api.peticio.core.validation;

import cat.gencat.pica.api.peticio.core.exception.PICAXMLValidationException;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

public class XSDValidation {
	private String xsdFile;
	private XmlParserErrorHandler errorHandler;
	
	public String getXsdFile() {
		return xsdFile;
	}

	public void setXsdFile(String xsdFile) {
		this.xsdFile = xsdFile;
	}
	
	public XmlParserErrorHandler getErrorHandler() {
		return errorHandler;
	}
	
	public void validateXML(String xml) throws PICAXMLValidationException {
		SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		// Replaced on each call, so getErrorHandler reflects only the latest validation and is
		// null before the first one.
		errorHandler = new XmlParserErrorHandler();
		try {			
			final Schema schemaXSD = schemaFactory.newSchema(new StreamSource(new File(getXsdFile())));
			Validator validator = schemaXSD.newValidator();
			// Empty allowed-protocol lists stop the validator from loading external DTDs or
			// schemas named inside the validated XML.
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			validator.setErrorHandler(errorHandler);
			validator.validate(new StreamSource(new StringReader(xml)));			
		} catch (final SAXException e) {
			throw new PICAXMLValidationException(e);
		} catch (final IOException e) {
			throw new PICAXMLValidationException(e);
		}			
	}
}
