/*
 * Base class holding the state every data source shares: a schema document, the configured
 * property map, and a list of property defaults built through addPropertyDefault. Subclasses
 * supply marshall, which turns an input stream into a DOM document, and unmarshall, which writes a
 * document back to a stream. Unless a subclass overrides them, configuration is checked with a
 * DefaultConfigurationValidator and no schema editor is offered.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractDataSource implements DataSource {
	Document schema;

	public void setSchema(Document schema) {
		this.schema = schema;
	}

	public Document getSchema() {
		return schema;
	}

	protected Map properties;
	public void setProperties(Map props) {
		this.properties = props;
	}

	public SchemaEditor getSchemaEditor() {
		return null;
	}

	public List getPropertyDefaults() {
		return defaults;
	}

	List defaults = new ArrayList();
	/**
	 * A null displayName falls back to the key, so each default gets a label.
	 */
	public void addPropertyDefault(String key, Object value, Class type, boolean canHaveMultipleValues, String usageString, String description, String displayName) {
		if (displayName == null) {
			displayName = key;
		}
		Property p = new Property(key, value, type, canHaveMultipleValues, usageString, description);
		p.setDisplayName(displayName);
		defaults.add(p);
	}

	public abstract Document marshall(InputStream data) throws DataSourceException;
	public abstract void unmarshall(Document xml, OutputStream data) throws DataSourceException;

	public Map getProperties() {
		return properties;
	}

	public ConfigurationValidator getConfigurationValidator() {
		return new DefaultConfigurationValidator();
	}
	/**
	 * Drops the whitespace-only text nodes that stand beside elements (the indentation of
	 * pretty-printed XML), so writers that count child nodes see only the elements. Text of
	 * elements without element children is kept as it is.
	 */
	protected static void removeIndentation(Node node) {
		NodeList children = node.getChildNodes();
		boolean hasElements = false;
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) hasElements = true;
		}
		// Walks backward because the child list is live: removing a node shifts the later ones
		// down, and starting from the end keeps the indexes still to be visited valid.
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			if (child instanceof Element) {
				removeIndentation(child);
			} else if (hasElements && child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0) {
				node.removeChild(child);
			}
		}
	}

	/**
	 * Reads from the map passed to setProperties, which must have been called first.
	 */
	public Object getProperty(String key) {
		return properties.get(key);
	}

}
