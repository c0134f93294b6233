/*
 * Edits installer configuration files on disk. addVersion appends the running client version to
 * the comma-separated version property of a properties file unless it is already listed, and main
 * runs it on the file named by the first argument. upgradeMacros and upgradeDataSources each parse
 * an XML file under the conf directory of the xbotts.home system property. Each then finds or
 * creates a container element by XPath, appends one new entry naming a class, and writes the
 * document back through XMLTools.
 */
package com.aldetec.bie.installer;

import com.aldetec.xbotts.Utility.XMLTools;
import com.aldetec.xbotts.client.runtime.ClientRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UpgradeUtilities {
    /**
     * Expects the properties file path as the first argument; with no arguments args[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(final String[] args)
   throws Exception {
        final UpgradeUtilities ut = new UpgradeUtilities();
        ut.addVersion(args[0]);
    }
    
    public void addVersion(final String properties)
    throws Exception {
        final Properties props = new Properties();
        final FileInputStream in = new FileInputStream(properties);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        // If the file has no "version" property, the new version becomes the whole list.
        String versions = props.getProperty("version");
        final String newVersion = ClientRuntime.getVersion();
        // Each comma-separated entry is compared whole, so "1.2" is not present when only "1.2.1" is listed.
        if (versions != null && Arrays.asList(versions.trim().split("\\s*,\\s*")).contains(newVersion)) {
            // Returning here leaves the file untouched, so repeated runs with the same client
            // version do not add it twice.
            return;
        }
        
        // With version=1.0,1.1 and running version 1.2, the property becomes "1.0,1.1,1.2"; the
        // original list is kept as written, spaces included.
        versions = versions == null ? newVersion : versions + "," + newVersion;
        props.put("version", versions);        
        // Opening this stream truncates the same file, so it happens only after loading finished;
        // store writes every property back, and comments from the original file are not kept.
        final FileOutputStream out = new FileOutputStream(new File(properties));
        try {
            props.store(out, "Version numbers, automatically generated (dont modify!)");
        } finally {
            out.close();
        }
    }
    
    public static void upgradeMacros(final String xpath, final String theClassName, final String name)
    throws Exception {
        // The path is built from the xbotts.home system property; if it is unset, the
        // concatenation starts with "null" and the existence check below throws.
        final File extensions = new File(System.getProperty("xbotts.home") + File.separator + "conf" + File.separator + "extensions.xml");
        if (!extensions.exists()) {
            throw new Exception("File not found: " + extensions.getAbsolutePath());
        }

        final DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        final Document doc = builder.parse(extensions);


        // The XPath is evaluated against the root element; when nothing matches, the same string
        // becomes the tag of a new child of the root, so on that path it must be a valid element
        // name rather than a path with slashes.
        Element generalEl = (Element)XPathAPI.selectSingleNode(doc.getDocumentElement(), xpath);
        if (generalEl == null) {
            generalEl = doc.createElement(xpath);
            doc.getDocumentElement().appendChild(generalEl);
        }

        // A new extension element is appended on every call with no check for an existing one of
        // the same name, so calling twice adds two entries.
        final Element macroDef = doc.createElement("extension");
        macroDef.setAttribute("class", theClassName);
        macroDef.setAttribute("name", name);
        generalEl.appendChild(macroDef);

        XMLTools.serialize(extensions, doc);
    }

    /**
     * Follows the same steps as upgradeMacros, but against datasources.xml, appending a datasource
     * element with the given name and class.
     */
    public static void upgradeDataSources(final String xpath, final String theClassName, final String name)
    throws Exception {
        final File datasources = new File(System.getProperty("xbotts.home") + File.separator + "conf" + File.separator + "datasources.xml");
        if (!datasources.exists()) {
            throw new Exception("File not found: " + datasources.getAbsolutePath());
        }

        final DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        final Document doc = builder.parse(datasources);


        Element generalEl = (Element)XPathAPI.selectSingleNode(doc.getDocumentElement(), xpath);
        if (generalEl == null) {
            generalEl = doc.createElement(xpath);
            doc.getDocumentElement().appendChild(generalEl);
        }

        final Element dsDef = doc.createElement("datasource");
        dsDef.setAttribute("name", name);
        dsDef.setAttribute("class", theClassName);
        generalEl.appendChild(dsDef);

        XMLTools.serialize(datasources, doc);
    }


    public static void replaceMessageOutputWithVariable(final String actionName, final String variableName)
    throws Exception {
        throw new Exception("NEED to reimplement replaceMessageOutput With variable in upgradeutilities.java");
        
    }
}
