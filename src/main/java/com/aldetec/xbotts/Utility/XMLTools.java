/*
 * Builds W3C DOM documents from files, streams and input sources, writes DOM nodes back out as
 * indented UTF-8 XML, runs XSLT transforms into new DOM documents, and parses with Xerces DTD and
 * XML Schema validation. Each createDocument, createDocumentNS and validate method turns off
 * external general entities, and the DocumentBuilder-based ones share one helper for this. Every
 * method is static and each call makes its own factory, transformer or parser, so calls share no
 * state. serialize(OutputStream, Node) closes the stream it is given.
 */
package com.aldetec.xbotts.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xalan.serialize.SerializerToXML;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLTools {
	
    /**
     * The name is opened as a file-system path, and nothing is looked up on the classpath.
     */
    public static Document createDocumentFromResource(String resourceName) throws Exception {
        return createDocument(new File(resourceName));
    }

	/**
	 * The stream is closed in finally even when parsing throws. The parse itself does not validate
	 * and drops comments.
	 */
	public static Document createDocument(File fileName) throws Exception  {
		FileInputStream fis = new FileInputStream(fileName);
		try {
			return createDocument(fis);
		} finally {
			fis.close();
		}
	}

	/**
	 * With bValidate true the parser validates against the document's DTD, so the helper leaves
	 * external DTD loading and parameter entities on.
	 */
	public static Document createDocument(File fileName, boolean bValidate) throws Exception {

		Document doc = null;

		FileInputStream fis = new FileInputStream(fileName);
		try {

		//Get DOMbuilder
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(bValidate);
		dbf.setIgnoringComments(true);
		// This must run before newDocumentBuilder, because the builder takes the factory settings
		// at the moment it is created.
		configureEntityHandling(dbf, bValidate);

		DocumentBuilder db = dbf.newDocumentBuilder();

		//Parse
		doc = db.parse(fis);
		} finally {
			fis.close();
		}

		return doc;

	}
	
	/**
	 * The caller keeps ownership of the stream: it is read here but not closed.
	 */
	public static Document createDocument(InputStream fis) throws Exception {

		Document doc = null;

		//Get DOMbuilder
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(false);
		dbf.setIgnoringComments(true);
		configureEntityHandling(dbf, false);

		DocumentBuilder db = dbf.newDocumentBuilder();

		//Parse
		doc = db.parse(fis);

		return doc;

    }

	/**
	 * Turning off external general entities stops &name; references from pulling in outside files
	 * or URLs. The parameter-entity and external-DTD switches are set only when not validating,
	 * because DTD validation needs the external DTD. setFeature throws
	 * ParserConfigurationException if the parser does not support a feature, and that exception
	 * reaches the calling createDocument method.
	 */
	private static void configureEntityHandling(DocumentBuilderFactory dbf, boolean bValidate) throws Exception {
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		if(!bValidate) {
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
	}

    /**
     * Uses the same settings as the stream version. An InputSource can also carry a system ID or a
     * character stream in place of bytes.
     */
    public static Document createDocument(InputSource source) throws Exception {

        Document doc = null;

        //Get DOMbuilder
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(false);
        dbf.setIgnoringComments(true);
        configureEntityHandling(dbf, false);

        DocumentBuilder db = dbf.newDocumentBuilder();

        //Parse
        doc = db.parse(source);

        return doc;

    }
	
	/**
	 * normalize merges adjacent text nodes and removes empty ones below the root element, so a run
	 * of text reads back as a single node.
	 */
	public static Document createNormalizedDocument(File f) throws Exception {
		Document doc = createDocument(f);
		doc.getDocumentElement().normalize();
		return doc;
	}
	
	/**
	 * Unlike the parsing factories above, this factory is namespace aware. The transform methods
	 * use the returned empty document as the target for their results.
	 */
	public static Document getEmptyDocument() throws Exception {

		Document doc = null;

		//Get DOMbuilder
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);

		DocumentBuilder db = dbf.newDocumentBuilder();

		doc = db.newDocument();

		return doc;

	}		
	
	/**
	 * Opening the file truncates any existing content, and the stream is closed in finally even
	 * when the transform throws.
	 */
	public static void serialize(File f, Node node) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		try {
			serialize(out, node);
		} finally {
			out.close();
		}
	}
	
	/**
	 * Runs an identity transform, so the node is written out unchanged apart from indentation and
	 * the UTF-8 declaration.
	 */
	public static void serialize(OutputStream out, Node node) throws Exception {
		
		//Source
		DOMSource domSource = new DOMSource(node);
		
		//Result
		StreamResult result = new StreamResult(out);
		
		//Transform factory
		TransformerFactory tFactory = TransformerFactory.newInstance();
				
		//Identity transformer
		Transformer transformer = tFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");


		transformer.transform(domSource, result);		
		out.flush();
		// This closes the caller's stream, so nothing more can be written to it once the method
		// returns.
		out.close();

	}

	/**
	 * The bytes are written as UTF-8 and decoded here as UTF-8.
	 */
	public static String serializeToString(Node node) throws Exception {
		// Closing a ByteArrayOutputStream has no effect, so the bytes can still be read after
		// serialize has closed it.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		serialize(baos, node);
		return new String(baos.toByteArray(), "UTF-8");
	}


	/**
	 * Writes through Xalan's SerializerToXML with indentation and UTF-8, instead of through the
	 * JAXP transformer that serialize(File, Node) uses.
	 */
	public static void storeDocument(File f, Document doc) throws Exception {

		FileOutputStream out = new FileOutputStream(f);

		Properties props = new Properties();
		props.put( OutputKeys.INDENT, "yes" );
		props.put( OutputKeys.METHOD, "xml" );
		props.put( OutputKeys.ENCODING, "UTF-8" );

		SerializerToXML sx = new SerializerToXML();

		sx.init(out, props);
		sx.serialize(doc);
		out.flush();
		out.close();

	}

	
	/**
	 * Overload resolution picks this Xerces XMLSerializer version only when the argument's static
	 * type is Document. An argument typed as Node goes to serialize(File, Node). The indent is
	 * five spaces per level.
	 */
	public static void serialize(File f, Document doc) throws Exception {

		OutputStream out = new FileOutputStream(f);

		OutputFormat format = new OutputFormat( doc );   	// Serialize DOM
		format.setLineWidth( 0 );	// Don't wrap lines
		format.setIndent(5);		// Use a large indent
		format.setPreserveSpace(true);	// Preserve whitespace
		XMLSerializer serializer = new XMLSerializer( out, format );

        serializer.serialize( doc );
        
		out.flush();
		out.close();

	}

	/**
	 * The stylesheet is compiled from a DOM node and applied to the whole document. The output
	 * goes into a new empty document, and that document node is what getNode returns.
	 */
	public static Node transform(Node xsltDoc, Document xmlDoc) throws Exception {
		
		//XSL source
		DOMSource xslSource = new DOMSource(xsltDoc);

		//XML source
		DOMSource domSource = new DOMSource(xmlDoc);

		//Result
		DOMResult domResult = new DOMResult(XMLTools.getEmptyDocument());
		
		//Transform factory
		TransformerFactory tFactory = TransformerFactory.newInstance();
		
		//Get Transformer
		Transformer transformer = tFactory.newTransformer(xslSource);
		
		//Perform Transform
		transformer.transform(domSource, domResult);
		
		return domResult.getNode();

	}

	/**
	 * Both strings are passed as system IDs, from which the transformer reads the stylesheet and
	 * the input. The result is a new document node.
	 */
	public static Node transform(String xslPath, String xmlPath) throws Exception {

		//Transform factory
		TransformerFactory tFactory = TransformerFactory.newInstance();
		
		//Get Transformer
		Transformer transformer = tFactory.newTransformer(new StreamSource(xslPath));

		DOMResult result = new DOMResult(XMLTools.getEmptyDocument());
		
		//Perform Transform
		transformer.transform( new StreamSource(xmlPath), result);
		
		return result.getNode();

	}

	/**
	 * The stylesheet comes from a system ID and the input from an in-memory node, which may be a
	 * subtree rather than a whole document.
	 */
	public static Node transform(String xslPath, Node xmlNode) throws Exception {

		//Transform factory
		TransformerFactory tFactory = TransformerFactory.newInstance();
		
		//Get Transformer
		Transformer transformer = tFactory.newTransformer(new StreamSource(xslPath));

		DOMResult result = new DOMResult(XMLTools.getEmptyDocument());
		
		//Perform Transform
		transformer.transform( new DOMSource(xmlNode), result);
		
		return result.getNode();

	}


	/**
	 * Parses with Xerces directly, with namespace processing on. With bValidate true, both DTD and
	 * XML Schema validation run and problems go to ValidationErrorHandler. Otherwise the external
	 * parameter entities and the external DTD are not loaded.
	 */
	public static Document createDocumentNS(String resourceFileName, boolean bValidate) throws Exception {
		
		File file = new File(resourceFileName);
		FileInputStream fis = new FileInputStream(file);
		Document document;
		try {

		DOMParser p = new DOMParser();
		
        p.setErrorHandler(new ValidationErrorHandler() );

        p.setFeature("http://xml.org/sax/features/namespaces", true);
        p.setFeature("http://xml.org/sax/features/external-general-entities", false);
        
        if(bValidate) {
			p.setFeature("http://xml.org/sax/features/validation", true);
			p.setFeature("http://apache.org/xml/features/validation/schema", true);
		} else {
			p.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			p.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		
		p.parse(new InputSource(fis));
		
		document = p.getDocument();
		} finally {
			fis.close();
		}
		
		return document;
	}
    
	/**
	 * Always validates, against the DTD or the schema locations that the document itself names.
	 * Whether invalid input throws depends on ValidationErrorHandler.
	 */
	public static Document validate(String xmlFileName) throws Exception {
		
		Document document;
        
		File file = new File(xmlFileName);
		FileInputStream src = new FileInputStream(file);
		try {

	    DOMParser p = new DOMParser();

	    p.setErrorHandler(new ValidationErrorHandler());

	   	p.setFeature("http://xml.org/sax/features/validation", true);
		p.setFeature("http://xml.org/sax/features/namespaces", true);
		p.setFeature("http://apache.org/xml/features/validation/schema", true);
		p.setFeature("http://xml.org/sax/features/external-general-entities", false);
	      
	   	p.parse(new InputSource(src));
	   	document = p.getDocument();
		} finally {
			src.close();
		}

		return document;
	}

	public static Document validate(String xmlFileName, String xsdFileName) throws Exception {
		
		Document document;
        
		File file = new File(xmlFileName);
		FileInputStream src = new FileInputStream(file);
		try {

	    DOMParser p = new DOMParser();

	    p.setErrorHandler(new ValidationErrorHandler());

	   	p.setFeature("http://xml.org/sax/features/validation", true);
		p.setFeature("http://xml.org/sax/features/namespaces", true);
		p.setFeature("http://apache.org/xml/features/validation/schema", true);
		// Tells Xerces which schema file applies to elements in no namespace, so the XML file does
		// not have to name one itself.
		p.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", xsdFileName);
		p.setFeature("http://xml.org/sax/features/external-general-entities", false);
	      
	   	p.parse(new InputSource(src));
	   	document = p.getDocument();
		} finally {
			src.close();
		}

		return document;
	}
		
	/**
	 * Runs the string-path transform and writes the result. resultsDoc is typed as Node, so the
	 * serialize(File, Node) overload with the identity transformer is the one used.
	 */
	public static void main(String args[]) throws Exception {
		
		String xsl = "z:/cvsroot/bie/translation/testTransform.xsl";
		String xml = "z:/cvsroot/bie/translation/testTransform.xml";
	
		Node resultsDoc = XMLTools.transform(xsl, xml);
		XMLTools.serialize(new File("z:/cvsroot/bie/translation/testTransformResult.xml"), resultsDoc);
	
	}
	
}
