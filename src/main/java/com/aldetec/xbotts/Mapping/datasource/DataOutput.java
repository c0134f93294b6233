/*
 * Contract for writing a DOM document to a stream.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.io.OutputStream;

import org.w3c.dom.Document;

public interface DataOutput {
	public void unmarshall(Document doc, OutputStream out) throws DataSourceException;
}
