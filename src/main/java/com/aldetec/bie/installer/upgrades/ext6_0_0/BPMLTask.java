/*
 * Moves BPML process files from the chains folder into per-package folders under packages,
 * upgrading each file in two passes. First a bundled XSLT stylesheet rewrites the file into
 * packages/<name>/<name>.bpml. Then the result is parsed into a DOM, and each nested action
 * element gets an attributes child that holds its extension attributes as CDATA extension
 * elements. Those attributes are loaded from the location named in the element's
 * extensionAttributes attribute. The tree is then written back over the same file with indenting.
 * The "test" property chooses between a filter for one fixed file and one for every .bpml file.
 */
package com.aldetec.bie.installer.upgrades.ext6_0_0;

import com.aldetec.bie.bpm.bpml.binding.mapping.SerializedExtensionAttributes;
import com.aldetec.bie.installer.UpgradeTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import junit.framework.Assert;
import junit.textui.TestRunner;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Extention 6.0.0 BPML Schema Update Upgrade
 */
public class BPMLTask extends UpgradeTask {
	/**
	 * Both folders are resolved from xbotts.home when the task object is built, so that property
	 * must be set before construction. main sets it before the runner creates the task.
	 */
	String chainsFolder =
			System.getProperty("xbotts.home")
				+ File.separator
				+ "chains";
	String packagesFolder =
			System.getProperty("xbotts.home")
				+ File.separator
				+ "packages";
	/**
	 * Used in test mode: accepts only the single named sample file.
	 */
	FilenameFilter testFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			if(name.equals("JonesPubPO.bpml")) {
				return true;
			}
			return false;
		}
	};
	/**
	 * Used in production mode: accepts every file whose name ends in ".bpml", matched
	 * case-sensitively.
	 */
	FilenameFilter prodFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			if(name.endsWith(".bpml")) {
				return true;
			}
			return false;
		}
	};
	public BPMLTask(String name) {
		super(name);
	}

	/* (non-Javadoc)
	 * @see com.aldetec.bie.installer.UpgradeTask#execute(java.io.PrintWriter, java.util.Map)
	 */
	public boolean execute(PrintWriter out, Map properties) {
		// Only the exact string "true" selects test mode. A missing or different value falls back
		// to production mode.
		String test = (String)properties.get("test");
		out.println("Chains Folder: "+chainsFolder);
		out.println("Packages Folder: "+packagesFolder);
		
		FilenameFilter filter = null;
		if(test!=null && test.equals("true")) {
			out.println("Test Mode");
			filter = testFilter;
		} else {
			out.println("Production Mode");
			filter = prodFilter;
		}
		try {		
			File[] bpmlFiles = new File(chainsFolder).listFiles(filter);
			// The stylesheet is loaded from the classpath beside this class and compiled once,
			// then the same transformer is reused for every file.
			InputStream input = BPMLTask.class.getResourceAsStream("bpmlUpgrade6_0_0.xsl");
			javax.xml.transform.Source xslt = new StreamSource(input); 
			Transformer transformer = TransformerFactory.newInstance().newTransformer(xslt);
			input.close();
			// listFiles returns null when the chains folder is missing or is not a directory, and
			// that counts as nothing to do and succeeds. An existing but empty folder gives an
			// empty array and also succeeds.
			if(bpmlFiles==null) {
				out.println("No files found to upgrade "+chainsFolder);
				return true;
			} else {
				out.println("Found "+bpmlFiles.length+" bpml files to upgrade");
				for(int i=0; i<bpmlFiles.length;i++) {
					out.println("upgrading: "+bpmlFiles[i].getName());
					FileInputStream sourceInput = new FileInputStream(bpmlFiles[i]);
					StreamSource source = new StreamSource(sourceInput);
					
					String name = bpmlFiles[i].getName();
					// The package name is the file name up to its first ".bpml". For example,
					// Orders.bpml gives Orders, so the output goes to packages/Orders/Orders.bpml.
					String packageNS = 
						name.substring(0,name.indexOf(".bpml"));
					File resultFile =
						new File(
							packagesFolder
								+File.separator
								+packageNS
								+File.separator
								+bpmlFiles[i].getName());
					// The package folder may not exist yet, so mkdirs creates it along with any
					// missing parents.
					resultFile.getParentFile().mkdirs();
					FileOutputStream resultOutput = new FileOutputStream(resultFile);
					StreamResult result = new StreamResult(resultOutput);
					transformer.transform(source, result);
					sourceInput.close();
					resultOutput.close();

					// The second pass reads back the transformed output, not the original source,
					// so the XPath below sees the structure the stylesheet produced.
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(resultFile);

					// Matches action elements that are direct children of another action element,
					// anywhere in the document.
					NodeIterator ni = XPathAPI.selectNodeIterator(doc.getDocumentElement(),"//action/action");
					Element next = null;
					while((next=(Element)ni.nextNode())!=null) {
						java.lang.String attrLoc = next.getAttribute("extensionAttributes");
						com.aldetec.bie.bpm.bpml.binding.mapping.SerializedExtensionAttributes sea =
							SerializedExtensionAttributes.getInstance(attrLoc);
						sea.loadAttributes();
						Element attributes = doc.createElement("attributes");
						
						java.util.Iterator entryIter =
						sea.getAttributeMap().entrySet().iterator();
						while(entryIter.hasNext()) {
							java.util.Map.Entry nextEntry =
								(java.util.Map.Entry)entryIter.next();
							java.lang.String key = (java.lang.String)nextEntry.getKey();
							java.lang.String value = (java.lang.String)nextEntry.getValue();
							Element newAttr = doc.createElement("extension");
							newAttr.setAttribute("name", key);
							// Each attribute value goes through
							// UpgradeExtensions.replaceSpacesInVariables before it is wrapped in
							// CDATA, so the value is kept as raw text without XML escaping.
							CDATASection data = doc.createCDATASection(UpgradeExtensions.replaceSpacesInVariables(value));
							newAttr.appendChild(data);
							attributes.appendChild(newAttr);
						}
						next.appendChild(attributes);
					}
					
					DOMSource fixedSource = new DOMSource(doc);
					// Overwrites the file written by the first pass. A plain identity transformer
					// serialises the modified DOM.
					FileOutputStream fixedOutput = new FileOutputStream(resultFile);
					StreamResult fixedResult = new StreamResult(fixedOutput);
					Transformer newTransformer = TransformerFactory.newInstance().newTransformer();	
					newTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
					newTransformer.transform(fixedSource, fixedResult);
					fixedOutput.close();
				}
			}
			out.flush();
			return true;
		} catch(Exception ex) {
			ex.printStackTrace(out);
			out.flush();
			return false;
		}
	}

	public void testExecute() {
		Map props = new HashMap();
		props.put("test","true");
		Assert.assertTrue(execute(new PrintWriter(System.out),props));
	
	}
	public static void main(String[] args) {
		System.setProperty("bie.home","/home/exampleuser/sfcvsroot/bie");
		System.setProperty("xbotts.home","/home/exampleuser/sfcvsroot/bie");
		
		TestRunner.run(BPMLTask.class);
	}

}
