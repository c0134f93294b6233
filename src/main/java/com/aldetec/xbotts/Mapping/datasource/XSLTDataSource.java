/*
 * marshall parses incoming bytes into a DOM with external entities and external DTD loading
 * switched off. unmarshall applies the stylesheet named by the STYLESHEET_URI property to a
 * document and writes the result to the given stream. That one property is the only default this
 * source advertises.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XSLTDataSource extends AbstractDataSource {
	public static final String STYLESHEET_URI = "STYLESHEET_URI";
	
	public List getPropertyDefaults() {
		List props = new ArrayList();
		Property stylesheet = new Property(STYLESHEET_URI,"",String.class,false,"required","Location of stylesheet. For a file, use <i>file://&lt;path&gt;</i>.");
		stylesheet.setDisplayName("Location URI");
		props.add(stylesheet);
		
		return props;
	}

	public Document marshall(InputStream data) throws DataSourceException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs from incoming data
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// If the factory does not support one of these features, setFeature throws
			// ParserConfigurationException, which surfaces as a DataSourceException.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			return builder.parse(data);
		} catch (Exception ex) {
			throw new DataSourceException(ex);
		}
	}

	public void unmarshall(Document doc, OutputStream out) throws DataSourceException {
			InputStream in = null;
			try {
				// If the property is absent, location is null, and the resulting
				// NullPointerException is wrapped in a DataSourceException.
				String location = (String) properties.get(STYLESHEET_URI);
				Source source;
				if (location.indexOf("://") != -1) {
					URL url = new URL(location);
					in = url.openStream();
					source = new SAXSource(new InputSource(in));
				} else {
					source = new SAXSource(new InputSource(location));
				}
				TransformerFactory tfactory = TransformerFactory.newInstance();
				Transformer transformer = tfactory.newTransformer(source);
				
				transformer.transform(new DOMSource(doc), new StreamResult(out));
			} catch (Exception ex) {
				throw new DataSourceException(ex);
			} finally {
				// A failure while closing is ignored, so it cannot replace the outcome of the
				// transform.
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
			}
	}

}
