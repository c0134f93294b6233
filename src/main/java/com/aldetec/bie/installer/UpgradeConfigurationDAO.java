/*
 * Loads util/Upgrade{version}.xml under the directory in system property upgrade.tmp and answers
 * XPath queries on it. Each query returns the text of every removeFile, updateFile or task element
 * anywhere in the document, in document order. The document is parsed once in the constructor, and
 * the kept writer logs each entry found. getUpgradeTasks also instantiates each task by its class
 * name.
 */
package com.aldetec.bie.installer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class UpgradeConfigurationDAO {

	PrintWriter pw;
	Document config;

	public UpgradeConfigurationDAO(PrintWriter pw, String version) throws Exception {
		this.pw = pw;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		// SoftwareManager.upgrade sets upgrade.tmp before any code upgrade runs.
		String path = System.getProperty("upgrade.tmp") + File.separator 
			+ "util" + File.separator + "Upgrade" + version + ".xml"; 
		pw.println("Upgrade with configuration: " + path);
		InputStream in = new FileInputStream(path);
		try {
			// The stream is closed whether or not parsing succeeds; file and parse errors
			// propagate out of the constructor.
			config = db.parse(in);
		} finally {
			in.close();
		}
	}


	public List getRemovedFiles() throws Exception {
		List removed = new ArrayList();
		
		// The text() step selects each text node, so an element whose text is split into several
		// nodes, for example by a comment, yields several entries, and an empty element yields
		// none.
		NodeIterator nodes = XPathAPI.selectNodeIterator(config.getDocumentElement(), "//removeFile/text( )");
		Node node;
		while((node = nodes.nextNode()) != null) {
			pw.println("file to remove: " + node.getNodeValue());	
			removed.add(node.getNodeValue());
		}
		
		return removed;
	}


	public List getUpdatedFiles() throws Exception {
		List updated = new ArrayList();

		pw.println("getting updated file list.");
		
		NodeIterator nodes = XPathAPI.selectNodeIterator(config.getDocumentElement(), "//updateFile/text( )");
		Node node;
		while((node = nodes.nextNode()) != null) {
			pw.println("file to update: " + node.getNodeValue());
			updated.add(node.getNodeValue());
		}
		
		return updated;
	}


	public List getUpgradeTasks() throws Exception {
		List tasks = new ArrayList();

			NodeIterator nodes = XPathAPI.selectNodeIterator(config.getDocumentElement(), "//task/text( )");
			Node node;
			while((node = nodes.nextNode()) != null) {
				pw.println("task to run: " + node.getNodeValue());
				// Each task class needs a public no-argument constructor and must implement
				// UpgradeTask; otherwise the exception ends the whole call, and no list is
				// returned.
				UpgradeTask ut = (UpgradeTask) Class.forName(node.getNodeValue()).newInstance();
				tasks.add(ut);
			}
			
		return tasks;
	}
}
