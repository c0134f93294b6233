package com.aldetec.xbotts.Mapping.datasource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.xerces.parsers.BasicParserConfiguration;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XMLDocumentHandler;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLInputSource;

/**
 * Base of the parser configurations that turn an external format into XNI document events.
 * Xerces' BasicParserConfiguration gives the configuration contract (features, properties,
 * handlers, locale) and the document handler, fDocumentHandler; subclasses write parse.
 */
public abstract class AbstractParserConfig extends BasicParserConfiguration {

	/**
	 * Makes sure the source can be read: a source with neither a character nor a byte stream
	 * gets a byte stream opened from its system id (a URL, else a file name).
	 */
	protected void openInputSourceStream(XMLInputSource source) throws IOException {
		if (source.getCharacterStream() != null || source.getByteStream() != null) {
			return;
		}
		String systemId = source.getSystemId();
		if (systemId == null) {
			throw new IOException("Input source has no stream and no system id");
		}
		InputStream stream;
		try {
			stream = new URL(systemId).openStream();
		} catch (MalformedURLException e) {
			stream = new FileInputStream(systemId);
		}
		source.setByteStream(stream);
	}

	/**
	 * Hands text to the document handler, if one is set.
	 */
	protected void characters(XMLDocumentHandler handler, XMLString text, Augmentations augs) throws XNIException {
		if (handler != null) {
			handler.characters(text, augs);
		}
	}
}
