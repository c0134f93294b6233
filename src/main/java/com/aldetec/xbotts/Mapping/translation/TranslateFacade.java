/*
 * Translates data between formats using maps that hold an XSLT stylesheet plus descriptors that
 * name the source and target schemas. The stream path validates the map against map.xsd, reads the
 * input through a source DataSource and transforms it with the map's stylesheet written to a
 * temporary file. It then writes the result through a target DataSource, and it needs installPath,
 * taken from the home properties or from setRoot. The node path loads a map from the map
 * repository, transforms in memory and, when validation is on, checks input and output with
 * revalidate. Both paths resolve schema files through getSchemaLocation.
 */
package com.aldetec.xbotts.Mapping.translation;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.xbotts.Mapping.XML.XMLToolkit;
import com.aldetec.xbotts.Mapping.datasource.DataSource;
import com.aldetec.xbotts.Mapping.datasource.DataSourceManager;
import com.aldetec.xbotts.Mapping.maptool.MapToolDataModel;
import com.aldetec.xbotts.Utility.XMLTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class TranslateFacade
implements Translator {

    public TranslateFacade() {

       // mapbuilder.home wins, and xbotts.home is read only when that property is unset or empty.
       installPath = System.getProperty("mapbuilder.home");
       if(installPath == null || installPath.equals("")) {
           installPath = System.getProperty("xbotts.home");
       }
       mapSchemaURI = installPath + "/map.xsd";
    }
    Properties defaults = new Properties();
    String transId;
    String correlateId;
    
    /**
     * Records the ids and copies the transaction id into defaults. Properties rejects null values,
     * so a null transactionId throws NullPointerException. installPath and mapSchemaURI stay unset
     * here, so setRoot has to run before the stream translate.
     */
    public TranslateFacade(String transactionId, String correlateId) {
        transId = transactionId;
        this.correlateId = correlateId;
        defaults.setProperty("transactionId", transId);
    }

    /**
     * Before translating or transforming, call this to guarantee the
     * root directory (i.e. The directory up to the translation directory) is
     * set properly.
     */
    public void setRoot(String root) {
		installPath = root;
        // The map schema path is kept in step with the root, in the same way as in the no-argument
        // constructor.
        mapSchemaURI = installPath + "/map.xsd";
    }
    
    private boolean validateMapFile = true;
    private String installPath;
    private String mapResource;
    private String mapSchemaURI;
    
    
    public void setValidateMapFile(boolean validate) {
		this.validateMapFile = validate;
    }
    
    public boolean getValidateMapFile() {
    	return this.validateMapFile;
    }

    //throws Exception if the data source classes cannot be created and
	//if the data in the source doesn't conform to the source schema.
    
    public void translate(String mapResource, InputStream in, OutputStream out)
    throws Exception {
        

		// The map is checked against mapSchemaURI first. The model built from what
		// XMLTools.validate returns supplies the source and target elements and the stylesheet for
		// the rest of the method.
		MapToolDataModel dataModel = new MapToolDataModel(XMLTools.validate(mapResource, mapSchemaURI));

        // dataSourceClass holds either a DataSource class name or a data source name that
        // DataSourceManager knows; getDataSource decides which.
        DataSource sdataSource =
        getDataSource(dataModel.getSourceElement().getAttribute("dataSourceClass"));
        Document sourceSchema = XMLTools.createDocument(
		new File(getSchemaLocation(dataModel.getSourceElement())));
		
       
        // The schema is set before marshall, which turns the raw input stream into a DOM document.
        sdataSource.setSchema(sourceSchema);
        Document sourceDoc = sdataSource.marshall(in);
        Element stylesheet = dataModel.getStylesheet();
        // The file is named by the current millisecond, sits under the install path's
        // translation/data directory and is removed after the transform, or at JVM exit
        // if that removal fails.
        File tmpXSL = new File(installPath +
        "/translation/data/" + System.currentTimeMillis() + "tmp.xsl");       
        Document resultDocument;
        try {
            // The stylesheet goes to disk because XMLTools.transform takes a stylesheet path. The
            // stream is closed before the transform reads the file.
            FileOutputStream xslOut = new FileOutputStream(tmpXSL);
            try {
                XMLTools.serialize(xslOut, stylesheet);
            } finally {
                xslOut.close();
            }
            resultDocument =
            (Document)XMLTools.transform(tmpXSL.getAbsolutePath(), sourceDoc);
        } finally {
            if(!tmpXSL.delete()) {
                tmpXSL.deleteOnExit();
            }
        }

        // The target side works like the source: it has its own data source and schema, and
        // unmarshall writes the transformed document to out.
        DataSource tdataSource =
		    getDataSource(dataModel.getTargetElement().getAttribute("dataSourceClass"));
		Document targetSchema = XMLTools.createDocument(
		new File(getSchemaLocation(dataModel.getTargetElement())));

		tdataSource.setSchema(targetSchema);
		tdataSource.unmarshall(resultDocument, out);
    }

    
    public Document translate(String map, Node root) throws Exception {
    	
    	// The map name is joined to the repository path. resolveMapFile then refuses any path that
    	// canonicalizes outside the repository, such as a name with ../ segments.
    	String mapResource = Translator.MAP_REPOSITORY + File.separator + map;
    	
		DocumentBuilderFactory factory =
		DocumentBuilderFactory.newInstance();
		// This turns on DTD validation, but QuietErrorHandler ignores validity errors and
		// warnings, so only fatal parse errors stop the load.
		factory.setValidating(true);
		factory.setNamespaceAware(true);
		DocumentBuilder db = factory.newDocumentBuilder();
		db.setErrorHandler(new QuietErrorHandler());

		Document mapDocument = db.parse(resolveMapFile(mapResource));
		
		
		// validate the incoming message against the provided schema
		// defined in the SourceFormatDescriptor for this map
		if(validate) {
		  // get the message schema used to validate the source document
		  String schemaLoc = getSchemaLocation(
		    (Element) XPathAPI.selectSingleNode(
		      mapDocument.getDocumentElement(), "child::SourceFormatDescriptor"));
		  
		  // ValidationErrorHandler only logs what it finds, so the transform goes ahead unless the
		  // parser itself throws.
		  revalidate(root, schemaLoc);
		}
		
		// Takes the first element named stylesheet in the XSLT namespace anywhere below the map
		// root; a match by namespace needs the namespace-aware parser set above.
		Element stylesheet = (Element)mapDocument.getDocumentElement()
		          .getElementsByTagNameNS(
					"http://www.w3.org/1999/XSL/Transform",
					"stylesheet").item(0);
		
        // This creates a document using the JAXP transformer factory (not xslt4j)
		TransformerFactory tFactory = TransformerFactory.newInstance();                                         
		
		// creates a blank xsl and imports the stylesheet
        Document xsl = XMLToolkit.getToolkit().getEmptyDocument();
		// Deep imports copy the stylesheet and the message into new documents, so each is a
		// document root for DOMSource, detached from the map and from the caller's tree.
		Node stylesheetRoot = xsl.importNode(stylesheet, true);
		xsl.appendChild(stylesheetRoot);
		
		Document messageDoc = XMLToolkit.getToolkit().getEmptyDocument();
		Node messageNode = messageDoc.importNode(root, true);
		messageDoc.appendChild(messageNode);
		
		Transformer transformer = tFactory.newTransformer(new DOMSource(xsl));
		Document resultDoc = XMLToolkit.getToolkit().getEmptyDocument();
		DOMResult result = new DOMResult(resultDoc);
		// The transform writes into resultDoc, and that document is what the method returns.
		transformer.transform(new DOMSource(messageDoc), result);
		if(result.getNode() == null) {
		  throw new Exception("Result Was Null!");
		}
		
		// validate the outgoing message against the provided schema
		// defined in the ContainerFormatDescriptor for this map
		if(validate) {
		  String schemaLoc = getSchemaLocation(
		  (Element) XPathAPI.selectSingleNode(
		  mapDocument.getDocumentElement(), "child::ContainerFormatDescriptor"));
		  revalidate(resultDoc ,schemaLoc);
		}
		
		   
		return resultDoc;
    }
    
    
    /**
     * Accepts a map only when one of its canonical parent directories equals the canonical
     * repository; canonicalizing first resolves .. and links. For example, repository/sub/a.xml is
     * accepted because its parent chain reaches the repository, while repository/../a.xml becomes
     * a sibling of it and throws IOException. The repository directory itself is refused, because
     * the walk starts at the parent.
     */
    private static File resolveMapFile(String mapResource) throws IOException {
      File base = new File(Translator.MAP_REPOSITORY).getCanonicalFile();
      File file = new File(mapResource).getCanonicalFile();
      for(File p = file.getParentFile(); p != null; p = p.getParentFile()) {
        if(p.equals(base)) {
          return file;
        }
      }
      throw new IOException("Map is outside the map repository: " + mapResource);
    }
    
    /**
     * Builds a schema path from a descriptor element. With basePath /x/ and schemaLocation a.xsd
     * the joined value is /x/a.xsd; it lacks SCHEMA_REPOSITORY, so the result is
     * SCHEMA_REPOSITORY/x/a.xsd, with no extra separator because the value already starts with
     * one. Without basePath the result is SCHEMA_REPOSITORY, a separator, then schemaLocation.
     */
    private String getSchemaLocation(Element desc) {
      String location = desc.getAttribute("schemaLocation");
      if(desc.hasAttribute("basePath")) {
        location = desc.getAttribute("basePath") + location;
        // A basePath that already contains the repository path is used as it stands, without a
        // second prefix.
        if(location.indexOf(Translator.SCHEMA_REPOSITORY) == -1) {
          location = Translator.SCHEMA_REPOSITORY + (location.startsWith(File.separator) ? "" : File.separator) + location;
        }
      } else {
		location = Translator.SCHEMA_REPOSITORY + File.separator + location;
      }
	  return location;
    }
    
    /**
     * Validates a DOM node by serializing it to bytes and reparsing them with a Xerces SAX parser
     * that has DTD and XML Schema validation turned on.
     */
    private void revalidate(org.w3c.dom.Node n, String schemaLoc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLTools.serialize(out, n);
      
      String parserClass = "org.apache.xerces.parsers.SAXParser";
      String validationFeature = "http://xml.org/sax/features/validation";
      String schemaFeature = "http://apache.org/xml/features/validation/schema";
      XMLReader r = XMLReaderFactory.createXMLReader(parserClass);
      r.setFeature(validationFeature, true);
      r.setFeature(schemaFeature, true);
      r.setErrorHandler(new ValidationErrorHandler(this));
      
      // The schema is given as the no-namespace schema location, so it applies to documents whose
      // elements are in no namespace.
      r.setProperty(
		"http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation",
		schemaLoc
      );
      r.parse(new InputSource(new ByteArrayInputStream(out.toByteArray())));
    }
    
	/**
	 * Logs each reported problem with its line, column and message, and none of its methods
	 * throws.
	 */
	private static class ValidationErrorHandler
	extends DefaultHandler {
	    private final TranslateFacade facade;
	    private ValidationErrorHandler(TranslateFacade facade) {
	      this.facade = facade;
	    }
	    public void warning(SAXParseException exception) throws SAXException {
	      SM.info("Validation warning: ");
	      printInfo(exception);
	    }
	    public void error(SAXParseException exception) throws SAXException {
	      SM.info("Validation error: ");
	      printInfo(exception);
	    }
	    public void fatalError(SAXParseException exception) throws SAXException {
	      SM.info("Validation fatal error: ");
	      printInfo(exception);
	    }
	    private void printInfo(SAXParseException e) {
	      SM.info("   Line number: " + e.getLineNumber());
	      SM.info("   Column number: " + e.getColumnNumber());
	      SM.info("   Message: " + e.getMessage());
	    }
	}
	/**
	 * Tries the name as a class first. A class that exists but is not a DataSource raises
	 * ClassCastException, which is passed on unchanged.
	 */
	private DataSource getDataSource(String name)
	throws Exception {
		DataSource ds = null;
		try {
			ds = (DataSource)Class.forName(name).newInstance();
			return ds;
		} catch(ClassNotFoundException cfne) {
		   // A name that is no class is a data source of the home (xbotts.home/datasources), which
		   // comes with its properties; other reflection failures propagate unchanged.
		   return DataSourceManager.newInstance().loadDataSource(name);
		} catch(ClassCastException cce) {
		   throw cce;    	   
		}		
	}

   /**
    * Used for loading maps: it ignores validity errors and warnings and turns only fatal errors
    * into a thrown SAXException.
    */
   class QuietErrorHandler implements ErrorHandler {

    public void error(SAXParseException e)
    throws SAXException {
      // do nothing, but don't fail
    }
  

    public void fatalError(SAXParseException spe)
    throws SAXException {
      throw new SAXException(spe);
    }
  

    public void warning(SAXParseException e)
    throws SAXException {
      // do nothing
    }
  }
  
	private byte[] serialize(Object obj) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(bos);
		os.writeObject(obj);
		os.flush();
		return bos.toByteArray();
	}
	
	private Object deserialize(byte byteArr[])
	throws Exception {
		ObjectInputStream ois =
			new ObjectInputStream(new ByteArrayInputStream(byteArr));
		return ois.readObject();
	}
	/**
	 * Off by default. When it is on, translate(String, Node) checks both the incoming node and the
	 * result against their descriptor schemas.
	 */
	private boolean validate = false;
	public void setValidation(boolean validate) {
		this.validate = validate;
	}
	
}
