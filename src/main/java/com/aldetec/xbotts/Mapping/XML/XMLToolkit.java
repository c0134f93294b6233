package com.aldetec.xbotts.Mapping.XML;

import com.aldetec.xbotts.Utility.XMLTools;

import java.io.File;
import java.io.OutputStream;

import org.w3c.dom.Document;

/**
 * Parser, serializer and empty documents for the map tools, on top of XMLTools.
 */
public class XMLToolkit {

    private static final XMLToolkit toolkit = new XMLToolkit();

    public static XMLToolkit getToolkit() {
        return toolkit;
    }

    public Document getEmptyDocument() throws Exception {
        return XMLTools.getEmptyDocument();
    }

    public XMLToolkit parser() {
        return this;
    }

    public XMLToolkit serializer() {
        return this;
    }

    public Document parse(File f) throws Exception {
        return XMLTools.createDocument(f);
    }

    /** Writes the document and closes the stream. */
    public void serialize(OutputStream out, Document doc) throws Exception {
        XMLTools.serialize(out, doc);
    }
}
