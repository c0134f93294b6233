package com.aldetec.xbotts.Mapping.datasource;

import org.w3c.dom.Document;

/**
 * Interface for a single data source object.  All the desired data source
 * implementations should implement this interface.
 */
public interface DataSource extends DataSourceProperties, DataInput, DataOutput, Validated {
	/**
	 * Returns the schema for this source, which may be derived from its properties.
	 */
	public Document getSchema();
	
	/**
	 * Sets the schema if any for this data source implementation.
	 * Schemas not of the correct type will throw an exception.  Note that
	 * this method should be called after the properties are set since it may
	 * use some of the properties to derive the schema.  If the schema is fixed,
	 * then it should probably be a no-op.  If it's dependent on the properties, then
	 * it should be a noop or throw an exception if it's already been set maybe.
	 */
	
	public void setSchema(Document document);
}
