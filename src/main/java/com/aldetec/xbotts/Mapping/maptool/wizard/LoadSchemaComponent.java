/*
 * Wizard step that parses a schema file, supplied by a subclass through getSchemaFile, and picks
 * its root element. Top-level element declarations are collected. With several, a list lets the
 * user choose, with the first preselected; with exactly one, it is taken and named in a label.
 * rootElement and schema hold the results for later steps, and showing the step again skips
 * parsing while the same file is chosen and a root was found.
 */
package com.aldetec.xbotts.Mapping.maptool.wizard;

import com.aldetec.xbotts.Mapping.maptool.MapToolController;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class LoadSchemaComponent extends WizardComponent {
	protected LoadSchemaComponent(String name, String desc, Wizard wizard) {
		super(name, desc, wizard);
	}

	JList list;

	public void wizardComponentHidden() {
	}
    private File schemaFile;
    private Document schema;
	public void wizardComponentShown() {
		
        if (rootElement != null && getSchemaFile().equals(schemaFile)) {
            return;
        }
		// Next stays disabled until a root element is settled, so a parse failure or a schema with
		// no element leaves the wizard unable to advance.
		getWizard().setNextActionEnabled(false);

		removeAll();

		schemaFile = getSchemaFile();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			schema = builder.parse(schemaFile.getAbsolutePath());
		} catch (Exception ex) {
			// Clearing rootElement makes the next showing parse again.
			MapToolController.getInstance().postException(ex);
			schema = null;
			rootElement = null;
			return;
		}

		// look for element defs in schema.
		Element srcDocElem = schema.getDocumentElement();

		NodeList children = srcDocElem.getChildNodes();
		ArrayList elements = new ArrayList();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				Element item = (Element) children.item(i);
				// Substring matching accepts prefixed tags such as xs:element or xsd:element; only
				// direct children of the schema's document element are examined.
				if (item.getTagName().indexOf("element") != -1) {
					elements.add(item);
				}
			}
		}

		if (elements.size() > 1) {
			// ask user to select a root element
			list = new JList(new ElementListModel(elements));
			list.setCellRenderer(new ElementListCellRenderer());
			list.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					getWizard().setNextActionEnabled(true);
					// The selection comes from the pointer position, so rootElement follows the
					// clicked row.
					int index = list.locationToIndex(e.getPoint());
					list.setSelectedIndex(index);
					rootElement = (Element) list.getSelectedValue();
				}
			});

			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setPreferredSize(new Dimension(400, 400));
			scrollPane.getViewport().setView(list);
			list.setSelectedIndex(0);
			rootElement = (Element) elements.get(0);
			add(scrollPane);

		} else if (elements.size() == 1) {
			getWizard().setNextActionEnabled(true);
			rootElement = (Element) elements.get(0);
			JLabel label =
				new JLabel("Root Element detected: " + rootElement.getAttribute("name"), SwingConstants.LEFT);
			label.setFont(new Font("Dialog", Font.PLAIN, 12));
			add(label, 0);
			System.out.println("rootElement: " + rootElement.getAttribute("name"));
		} else {
			// With no declarations, rootElement is cleared and Next stays off.
			rootElement = null;
			return;
		}
		getWizard().setNextActionEnabled(true);
	}
    
    public Document getSchema() {
        return this.schema;
    }

	Element rootElement;
	
    public Element getRootElement() {
        return rootElement;
    }
    
    public abstract File getSchemaFile();

}
