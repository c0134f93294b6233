/*
 * Sets a context property, either from the assign's literal value or from an XPath query over
 * another property's XML resource. In both cases the property takes the assign's property name and
 * formatter.
 */
package com.aldetec.bie.bpm.engine.activity;

import com.aldetec.bie.bpm.bpml.lang.Property;
import com.aldetec.bie.bpm.bpml.lang.Value;
import com.aldetec.bie.bpm.bpml.lang.activity.Assign;
import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.commons.xmldb.XMLDBFacade;

import org.w3c.dom.Node;
import org.xmldb.api.modules.XMLResource;

/**
 * Assign.
 *
 *
 */
public class AssignInstance extends AbstractActivityInstance {
		
	public void active() throws Exception {
		Assign a = (Assign) this.getActivity();
		// value
		String propertyName = a.getProperty();
		// A null or empty value selects the query branch, so an empty literal can never be
		// assigned this way.
		if( a.getValue()!=null && !"".equals(a.getValue()) ) {
			String value = a.getValue();
			this.getContextInstance().setProperty(propertyName, value, a
					.getFormatter());
		} else {
			// get source
			String sourceName = a.getSource().getProperty();
			SM.debug("SourceProperty: " + sourceName);
			Property source = context.getProperty(sourceName);
			Value v = source.getValue();
			XMLDBFacade xmldb = XMLDBFacade.newInstance();
			XMLResource resource = v.getXMLResource();
			// Runs the assign's xpath against the source property's stored resource.
			XMLResource result = xmldb.queryResource(resource, a
					.getXpath());
			SM.debug("query result: " + result.getContent());

			Node resultNode = result.getContentAsDOM();

			XMLResource newResource = null;
			// A text or CDATA result is stored as its string content, and any other node as the
			// node itself. Both resources are named after the target property.
			if (resultNode.getNodeType() == Node.TEXT_NODE
					|| resultNode.getNodeType() == Node.CDATA_SECTION_NODE) {
				newResource = xmldb.createResource((String) result
						.getContent(), a.getProperty(), true);
			} else {
				newResource = xmldb.createResource(resultNode, a
						.getProperty(), true);
			}

			Property newProperty = new Property();
			Value newValue = new Value();
			newValue.setXMLResource(newResource);
			newProperty.setValue(newValue);
			newProperty.setName(propertyName);
			newProperty.setFormatter(a.getFormatter());
			this.getContextInstance().setProperty(newProperty);
		}
	}
}
