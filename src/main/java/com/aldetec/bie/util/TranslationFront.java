/*
 * Translates an XML file with a named map: it parses the file into a DOM, passes the map name and
 * the document's root element to a Translator from TranslatorFactory, and writes the translated
 * document to standard output as indented XML.
 */
package com.aldetec.bie.util;

import com.aldetec.xbotts.Mapping.translation.Translator;
import com.aldetec.xbotts.Mapping.translation.TranslatorFactory;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/**
 * Simple script front-end to the Traslators.
 */
public class TranslationFront {

    public static final String USAGE =
	"txfront mapname datafile.xml";
    
    public static void main(String[] args) throws Exception
    {
	// Fewer than two arguments prints usage and exits with -1.
	if (args.length < 2) {
	    System.out.println(USAGE);
	    System.exit(-1);
	}
	String mapname = args[0];
	String inputFile = args[1];

	FileInputStream input = new FileInputStream(inputFile);
	
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	dbf.setValidating(false);
	// External general and parameter entities are not resolved while the data file is parsed.
	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	DocumentBuilder db = dbf.newDocumentBuilder();
	// TODO: Validation!
	
	Document internal = db.parse(input);

	Translator translator = TranslatorFactory.newTranslator();
	translator.setValidation(false);

	Document translated = translator.translate(mapname, internal.getDocumentElement());
	
	OutputFormat of = new OutputFormat();
	// Line width 0 disables wrapping; nested elements indent by five spaces.
	of.setLineWidth(0);
	of.setIndent(5);
	XMLSerializer serializer = new XMLSerializer(System.out, of);
	serializer.serialize(translated);
    }
}
