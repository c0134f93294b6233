/*
 * Converts between byte streams and DOM documents. marshall parses input through
 * XMLTools.createDocument, and unmarshall writes the document out with a plain Transformer. Any
 * Throwable, Errors included, becomes a DataSourceException that keeps the original message and
 * cause. The property defaults list is always empty.
 */
package com.aldetec.xbotts.Mapping.datasource;

import com.aldetec.xbotts.Utility.XMLTools;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLDataSource extends AbstractDataSource {
	
	public Document marshall(InputStream data) throws DataSourceException {
		try {
			InputSource source = new InputSource(data);
			return XMLTools.createDocument(source);
		} catch (Throwable ex) {			
			DataSourceException dse = new DataSourceException(ex.getMessage());
			dse.initCause(ex);
			throw dse;
		}
	}
	
	public void unmarshall(Document doc, OutputStream out) throws DataSourceException {
		try {
			Source source = new DOMSource(doc);
			Result result = new StreamResult(out);
			// A transformer created without a stylesheet copies the tree to the output unchanged.
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.transform(source, result);
		} catch (Throwable ex) {			
			DataSourceException dse = new DataSourceException(ex.getMessage());
			dse.initCause(ex);
			throw dse;
		}			
	}

	public List getPropertyDefaults() {
		return new ArrayList();
	}
}
