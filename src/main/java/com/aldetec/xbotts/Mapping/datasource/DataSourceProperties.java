package com.aldetec.xbotts.Mapping.datasource;

import java.util.List;
import java.util.Map;

/**
 * Properties loaded by DataSourceManager arrive as Strings, or as Lists of Strings for
 * multi-valued properties; Boolean or Integer values need converting, for example with
 * convertType.
 */
public interface DataSourceProperties {
	/**
	 * Returns a List of PropertyDefaultNode objects.  If there are no properties, null should be returned
	 */
	public List getPropertyDefaults();

	/**
	 * Sets the properties Map to the current properties of the data source.  The keys of the Map
	 * should be Strings and represent the property names.  The values may be of any type.  Typically
	 * a value type would be Strings or other basic data types or simple collections.
	 */
	public void setProperties(Map properties);
	
	/**
	 * Gets the properties Map for this data source.  The values of the objects should be types that
	 * can be used in the "value" attribute of a <property> in the data source XML file.  The keys for the
	 * map should be String objects corresponding to the property "name".  
	 * If more complicated values are required, a reference to a "sidecar" file (i.e. a data file) should be added here and then stored
	 * in a side location if there are needs for a more complicated configuration (such as raw binary data or an xml document).  
	 * To store raw binary data, it should probably be Base64 encoded.  Invalid or unspecifed data types here will cause exceptions when
	 * saving the Data Sources.
	 */
	public Map getProperties();
}
