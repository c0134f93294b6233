/*
 * Reads a file through the named data source's marshall step into an internal XML document,
 * generates a schema document from it with SchemaGenerator, and writes the schema to standard
 * output as indented XML.
 */
package com.aldetec.bie.util;

import com.aldetec.xbotts.Mapping.datasource.DataSource;
import com.aldetec.xbotts.Mapping.datasource.DataSourceManager;
import com.aldetec.xbotts.Mapping.datasource.SchemaGenerator;

import java.io.FileInputStream;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

public class SchemaGeneratorFront {

    public static final String USAGE =
	"Usage: sgfront formatterName inputFile";
    
    public static void main(String[] args) throws Exception
    {
	// Fewer than two arguments prints usage and exits with -1.
	if (args.length < 2) {
	    System.out.println(USAGE);
	    System.exit(-1);
	}
	String mfName = args[0];
	String inputDoc = args[1];

	DataSourceManager dsm = DataSourceManager.newInstance();
	
	DataSource ds = dsm.loadDataSource(mfName);
	FileInputStream in = new FileInputStream(inputDoc);

	Document internal = ds.marshall(in);

	SchemaGenerator sg = new SchemaGenerator();

	Document schema = sg.generateSchema(internal, null);

	OutputFormat of = new OutputFormat();
	// Line width 0 disables wrapping; nested elements indent by five spaces.
	of.setLineWidth(0);
	of.setIndent(5);
	XMLSerializer serializer = new XMLSerializer(System.out, of);
	serializer.serialize(schema);
    }
}
