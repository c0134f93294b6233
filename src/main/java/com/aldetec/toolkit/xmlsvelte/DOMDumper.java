package com.aldetec.toolkit.xmlsvelte;

import com.aldetec.xbotts.Utility.XMLTools;

import java.io.PrintStream;

import org.w3c.dom.Document;

/**
 * Prints a DOM document as indented XML.
 */
public class DOMDumper {

    public static void dump(Document doc, PrintStream out) throws Exception {
        out.println(XMLTools.serializeToString(doc));
    }
}
