/*
 * Wraps an entire input stream as a single XML document and writes it back. marshall reads all
 * bytes and stores them as one CDATA section under a root element named by rootName (default
 * data), Base64-encoded unless enableBase64 turns encoding off; unmarshall reverses this from the
 * document element's first text child. Both directions consult isBase64Enabled, so the same
 * setting has to be in force for both.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.encoding.Base64;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class BlobDataSource extends AbstractDataSource {

	public static final String PROP_ROOT_NAME = "rootName";
	public static final String PROP_BASE64 = "enableBase64";

	public Document marshall(InputStream is) throws DataSourceException {
		try {
			// Reads byte by byte into memory, so the whole input is held before the document is
			// built.
			BufferedInputStream bis = new BufferedInputStream(is, 512);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int b;
			while((b = bis.read()) != -1) {
				bos.write(b);
			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.newDocument();

			String rootName = (String) properties.get(PROP_ROOT_NAME);
			// An empty rootName is treated like a missing one.
			if (rootName == null || rootName.equals("")) {
				rootName = "data";
			}

			Element dataElement = doc.createElement(rootName);
			doc.appendChild(dataElement);

			String dataString;
			// Only the string or Boolean value true enables encoding. A missing enableBase64
			// falls back to the declared default.
			if (isBase64Enabled()) {
				dataString = Base64.encode(bos.toByteArray());
			} else {
				// Without Base64 the bytes are decoded with the platform default charset.
				dataString = new String(bos.toByteArray());
			}

			CDATASection cdata = doc.createCDATASection(dataString);
			dataElement.appendChild(cdata);

			return doc;
		} catch(Exception ex) {
			throw new DataSourceException(ex);
		}
	}

	public void unmarshall(Document xml, OutputStream target) throws DataSourceException {
		try {
			Element dataElement = xml.getDocumentElement();

			if (dataElement == null) {
				throw new Exception("No document element found.");
			}

			Text cdata = null;
			NodeList nodes = dataElement.getChildNodes();
			// Takes the first child that is a Text node, with CDATA included because CDATASection
			// extends Text, writes it and stops; a document element with no text child writes
			// nothing.
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i) instanceof Text) {
					cdata = (Text) nodes.item(i);
					if (isBase64Enabled()) {
						Base64.decode(cdata.getData(), target);
					} else {
						// Unencoded data is turned back into bytes with the platform default
						// charset; closing the wrapper also closes target.
						BufferedOutputStream bos = new BufferedOutputStream(target);
						bos.write(cdata.getData().getBytes());
						bos.flush();
						bos.close();
					}

					break;
				}
			}

		} catch(Exception ex) {
			throw new DataSourceException(ex);
		}
	}

	private boolean isBase64Enabled() {
		Object value = properties.get(PROP_BASE64);
		// A missing value counts as enabled, matching the Boolean default in getPropertyDefaults.
		if (value == null) {
			return true;
		}
		return value.toString().equals("true");
	}

	/**
	 * Builds a new list on each call, so entries added through addPropertyDefault are not
	 * returned.
	 */
	public List getPropertyDefaults() {
		List defaults = new ArrayList();
		Property property = new Property(PROP_ROOT_NAME, "data", String.class, false, "optional", "The root element name." );
		property.setDisplayName("Root Element name");
		// The default is a Boolean; configured values may arrive as a Boolean or as a string.
		Property base64 = new Property(PROP_BASE64, new Boolean(true), Boolean.class, false, "optional", "Enables base64 encoding.");
		base64.setDisplayName("Base64 encoding");

		defaults.add(property);
		defaults.add(base64);
		return defaults;
	}
}
