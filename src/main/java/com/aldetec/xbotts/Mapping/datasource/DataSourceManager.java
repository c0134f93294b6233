package com.aldetec.xbotts.Mapping.datasource;

import com.aldetec.bie.plugin.PluginManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class DataSourceManager {
	public static final String INPUT_SOURCE = "inputDataSource";
	public static final String OUTPUT_SOURCE = "outputDataSource";
	/**
	 * Not final, so it can be reassigned to pick another manager; that class needs a public
	 * no-argument constructor.
	 */
	public static String DATA_SOURCE_MANAGER = "com.aldetec.xbotts.Mapping.datasource.FileSystemDataSourceManager";

	
	public static DataSourceManager newInstance() throws Exception
	{
		return (DataSourceManager)Class.forName(DATA_SOURCE_MANAGER).newInstance();
	}
	
	/**
	 * Maps readable type names to class names; filled once by getTypeName, so types installed
	 * later are not seen there.
	 */
	static Map typeMap = null;
	
	/**
	 * Return the human-readable name for this data source object
	 */
	public String getTypeName(DataSource ds)
	{
		if(typeMap == null)
			typeMap = DataSourceManager.getInstalledDataSources();
		
		String dsname = ds.getClass().getName();
		if(typeMap == null)
			return "Unknown DataSource type: " + dsname;
		Iterator iter = typeMap.keySet().iterator();
		
		while(iter.hasNext()) {
			Object next = iter.next();
			// Reverse lookup: values are class names and the matching key is the readable name.
			if(((String)typeMap.get(next)).equals(dsname))
				return (String)next;
		}
		return "Unknown DataSource type: " + dsname;
	}

	public static Map getInstalledDataSources()
	{
		try {
			return DataSourceManager.newInstance().getInstalledDataSourceTypes();
		} catch (Exception e) {
			// Any failure yields an empty map, so getTypeName falls back to its "Unknown
			// DataSource type" text.
			return new HashMap();
		}
	}
	
	public abstract Map getInstalledDataSourceTypes();
	public abstract void addDataSourceType(String name, String dataSourceManager) throws Exception;
	public abstract void removeDataSourceType(String name) throws Exception;

	public Object convertType(String value, Class type)
	{
		// new Boolean gives true only for "true" in any case and false for anything else,
		// including null; a non-numeric Integer value throws NumberFormatException.
		if(type.equals(Boolean.class))
			return new Boolean(value);

		if(type.equals(Integer.class))
			return new Integer(value);

		return value;
	}

	/**
	 * A property with a value attribute becomes a String; without one, its element children's
	 * value attributes become a List, e.g. two items "a" and "b" give ["a", "b"].
	 */
	protected DataSource createDataSource(Document doc) throws Exception
	{
		Map map = new HashMap();

		Element root = doc.getDocumentElement();
		String className = root.getAttribute("class");
		DataSource ds = (DataSource)Class.forName(className).newInstance();
		// Matches property elements at any depth below the root, not only direct children.
		NodeList props = root.getElementsByTagName("property");
		
		for(int i =0; i < props.getLength(); i++) {
			Element prop = (Element)props.item(i);
			if(!prop.hasAttribute("value")) {
				NodeList childs = prop.getChildNodes();
				ArrayList list = new ArrayList();
				for(int j = 0; j < childs.getLength(); j++) {
					// Skips text and whitespace nodes between item elements.
					if(childs.item(j) instanceof Element) {
						Element valueElement = (Element)childs.item(j);
						list.add(valueElement.getAttribute("value"));
					}
				}
				
				map.put(prop.getAttribute("name"), list);
			} else
				map.put(prop.getAttribute("name"), prop.getAttribute("value"));
		}
		
		ds.setProperties(map);
		
		return ds;
	}
	
	
	protected Document loadConfig(InputStream input) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities from configuration files
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder().parse(input);
	}

	protected Document createConfig(String name, String className, Map map) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("dataSource");
		doc.appendChild(root);
		
		root.setAttribute("name", name);
		root.setAttribute("class", className);
		
		Iterator iter = map.keySet().iterator();
		while(iter.hasNext()) {
			String n = (String)iter.next();
			Element e = doc.createElement("property");
			e.setAttribute("name", n);
			
			Object value = map.get(n);
			// Writes collections as item children in iteration order, the form createDataSource
			// reads back as a List; other values go through toString, so they load back as
			// Strings, and a null value throws NullPointerException.
			if(value instanceof Collection) {
				Collection c =(Collection) value;
				Iterator i = c.iterator();
				while(i.hasNext()) {
					Object v = i.next();
					Element valueElement = doc.createElement("item");
					valueElement.setAttribute("value", v.toString());
					e.appendChild(valueElement);
				}
			} else
				e.setAttribute("value", value.toString());
			
			root.appendChild(e);
		}
		
		return doc;
	}
	
	public DataSource newDataSource(String className) throws Exception
	{
		PluginManager pm = PluginManager.getInstance();
		// The class is resolved through the plugin manager rather than Class.forName.
		return (DataSource)pm.loadClass(className).newInstance();
	}

	/**
	 *  Loads the data source stored under the given name.
	 */
	public abstract DataSource loadDataSource(String name) throws Exception;

	/**
	 * Attempts to store the data source (represented by the properties Map) with the given
	 * sourceName and type dsName.  If the name is already used by a data source of
	 * the same name and type, the source and properties should be overwritten (i.e. updated).
	 * If the name is used by a data source that is of another data source type, an exception
	 * should be thrown.
	 */
	public abstract void storeDataSource(String sourceName, String dsName, Map properties) throws Exception;
	
	/**
	 * Returns the names of all the data sources this manager implementation knows about.
	 */
	public abstract String[] getDataSourceNames();
}
