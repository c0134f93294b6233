/*
 * Contract for reading a stream into a DOM document.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.io.InputStream;

import org.w3c.dom.Document;

public interface DataInput {
	public Document marshall(InputStream in) throws DataSourceException;
}
