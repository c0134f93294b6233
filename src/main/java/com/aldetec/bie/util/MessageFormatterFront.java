/*
 * Command-line converter between a named data source's external format and its internal XML form.
 * The first argument's sign chooses the direction, DataSourceManager loads the data source by the
 * remaining name, and the result is written to standard output.
 */
package com.aldetec.bie.util;

import com.aldetec.xbotts.Mapping.datasource.DataSource;
import com.aldetec.xbotts.Mapping.datasource.DataSourceManager;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/**
 * Simple script front-end to the MessageFormatters.
 */
public class MessageFormatterFront {

    public static final String USAGE =
	"Usage:\n" +
	"$0 [+|-]formatter inputfile\n" +
	"If formatter is prefixed with \"+\" or \"-\", it indicates to transform\n" +
	"the inputfile from either:\n" +
	"  -: Internal (XML) to external (datasource) format\n" +
	"  +: External (datasource) to internal (XML) format\n" +
	"\n" +
	"The default direction, if a bare formatter name is given, is\n" +
	"internal to external (eg, \"-\").\n" +
	"\n" +
	"Depends on the system property \"xbotts.home\" pointing at the BIE root.";
    
    public static void main(String[] args) throws Exception
    {
	// Fewer than two arguments prints usage and exits with -1; extra arguments are ignored.
	if (args.length < 2) {
	    System.out.println(USAGE);
	    System.exit(-1);
	}
	String formatter = args[0];
	String inputFile = args[1];

	boolean internalToExternal = true;
	// Only one leading sign is stripped: +orders selects external to internal with name orders,
	// while a bare name keeps the default direction.
	if (formatter.startsWith("+")) {
	    internalToExternal = false;
	    formatter = formatter.substring(1);
	} else if (formatter.startsWith("-")) {
	    internalToExternal = true;
	    formatter = formatter.substring(1);
	}

	DataSourceManager dsm = DataSourceManager.newInstance();
	DataSource ds = dsm.loadDataSource(formatter);
	
	FileInputStream input = new FileInputStream(inputFile);
	
	if (internalToExternal) {
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    dbf.setValidating(false);
	    // These standard SAX features turn off resolution of external general and parameter
	    // entities while the input XML is parsed.
	    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    // TODO: Validation!
	    
	    Document internal = db.parse(input);
	    
	    ds.unmarshall(internal, System.out);
	} else { // externalToInternal
	    Document internal = ds.marshall(input);
	    OutputFormat of = new OutputFormat();
	    // Line width 0 turns off wrapping, and indent 5 indents nested elements by five spaces.
	    of.setLineWidth(0);
	    of.setIndent(5);
	    XMLSerializer serializer = new XMLSerializer(System.out, of);
	    serializer.serialize(internal);
	}
    }
}
