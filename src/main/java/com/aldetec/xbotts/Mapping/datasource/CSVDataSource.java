/*
 * Converts delimited text to XML and back. marshall hands the property map to a CSVParserConfig
 * and lets a Xerces DOMParser build the document from the events that configuration emits.
 * unmarshall walks the document's rows and columns and writes one line per row, optionally
 * preceded by a header line of tag names. setProperties normalises the separator before either
 * direction runs, and getPropertyDefaults and getConfigurationValidator describe and check the
 * same keys.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CSVDataSource extends AbstractDataSource {
	
	/**
	 * A single config instance is reused for every marshall and receives the current property map
	 * each time.
	 */
	CSVParserConfig parserConfig = new CSVParserConfig();
	
	public void setProperties(Map props) {
		super.setProperties(props);

		// The two-character text \t (a backslash, then t) from configuration becomes a real TAB.
		// It is written into the shared map, so parsing and writing both use it. SEPARATOR is
		// expected to be present.
		String sep = (String) properties.get( CSVParserConfig.PROP_SEPARATOR );
		if ( sep.equals( "\\t" ) ) {
			properties.put( CSVParserConfig.PROP_SEPARATOR, "\t" );
		}
	}

	public Document marshall(InputStream is) throws DataSourceException {

		try {
			parserConfig.setProperties(properties);
			// The parser pulls its events from parserConfig, whose parse method streams rows and
			// fields to the DOM builder.
			DOMParser p = new DOMParser(parserConfig);
			p.parse(new InputSource(is));
			return p.getDocument();
		} catch(Exception ex) {
			ex.printStackTrace();
			throw new DataSourceException(ex);
		}
	}

	public void unmarshall(Document xml, OutputStream target) throws DataSourceException {
		try {
			// These keys match the CSVParserConfig constants. Missing values fall back to a comma
			// and a double quote here, whereas the parser treats a missing qualifier as no quoting
			// at all.
			String delim = (String) properties.get("SEPARATOR");
			String stringQualifier = (String) properties.get("STRINGQUALIFIER");
			
			if ( delim == null ) {
				delim = ",";
			}
			
			if ( stringQualifier == null ) {
				stringQualifier = "\"";
			}
			
			// equalsIgnoreCase also rejects pairs that differ only in letter case. The exception
			// is caught below and wrapped again.
			if ( delim.equalsIgnoreCase(stringQualifier) ) {
				throw new DataSourceException("Delimiter and string qualifier used the same character(s).");
			}
			
			Element docElement = xml.getDocumentElement();

			// Header names are the tag names of the first row element, named ROWNAME or "row".
			if ( ((String) properties.get("HASHEADERS")) != null && ((String) properties.get("HASHEADERS")).equals( "true" ) ) {
				String rowName = properties.get("ROWNAME") != null ? (String) properties.get("ROWNAME") : "row";
				// getElementsByTagName searches the whole subtree in document order, so the first
				// matching element at any depth is used.
				Element firstRow = (Element) docElement.getElementsByTagName(rowName).item(0);
				
				if ( firstRow != null ) {
					NodeList children = firstRow.getChildNodes();
					int fields = 0;
					
					for ( int i = 0; i < children.getLength(); i++) {
						if ( !(children.item(i) instanceof Element) ) {
							continue;
						}

						Element field = (Element) children.item(i);
						String name = field.getTagName();
						
						// Fields are counted apart from text nodes, so indented XML writes no
						// delimiter before the first name.
						if ( fields++ > 0 ) {
							target.write( delim.getBytes() );
						}
						
						target.write( name.getBytes() );
					}
					
					target.write( "\n".getBytes() );
				}
			}

			// Every element child of the root is written as a row whatever its tag, including the
			// row whose tags supplied the header.
			NodeList rows = docElement.getChildNodes();
			
			for ( int i = 0; i < rows.getLength(); i++) {

				if ( !(rows.item(i) instanceof Element) ) {
					continue;
				}

				Element row = (Element) rows.item(i);
				
				NodeList columns = row.getChildNodes();
				int written = 0;
				for ( int j = 0; j < columns.getLength(); j++ ) {
	
					if ( !(columns.item(j) instanceof Element) ) {
						continue;
					}
	
					Element column = (Element) columns.item(j);

					// Only the first child matters: a text or CDATA node gives the value, while an
					// element child or no child leaves the field empty.
					Node n = column.getFirstChild();
					
					// A delimiter goes between columns, counted apart from text nodes; an empty
					// column writes nothing else.
					if ( written++ > 0 ) {
						target.write( delim.getBytes() );
					}
					if ( n instanceof CharacterData ) {
							String dataValue = ((CharacterData) n).getData();

							// A value containing the delimiter is wrapped in the qualifier, e.g.
							// a,b becomes "a,b". Qualifier characters inside the value are doubled,
							// and a value with a qualifier or line break is also wrapped.
							if ( dataValue.indexOf(delim) != -1 || dataValue.indexOf(stringQualifier) != -1
									|| dataValue.indexOf('\n') != -1 || dataValue.indexOf('\r') != -1 ) {
								// Example with a comma delimiter and a double-quote qualifier: the
								// value 5" wide becomes "5"" wide".
								dataValue = stringQualifier + dataValue.replace(stringQualifier, stringQualifier + stringQualifier) + stringQualifier;
							}
							target.write( dataValue.getBytes() );
					}
				}

				// Each row ends with \n, so a row without columns still yields an empty line.
				target.write( "\n".getBytes() );
			}

			target.flush();
		} catch(Exception ex) {
			throw new DataSourceException(ex);
		}

	}

	/**
	 * Describes the six keys read by CSVParserConfig and unmarshall. A fresh list is built on each
	 * call, so addPropertyDefault entries are not included.
	 */
	public List getPropertyDefaults() {
		List props = new ArrayList();
		Property prop = new Property("SEPARATOR", ",", String.class, false, "required", "The column delimiter character (use \\t for a TAB character).");
		prop.setDisplayName("Delimiter");
		props.add(prop);

		prop = new Property( "STRINGQUALIFIER", "\"", String.class, false, "recommended", "Character which indicates string quoting. <br><font color='red'>Can not use the same character for the delimiter and the string qualifier</font>" );
		prop.setDisplayName("String qualifier");
		props.add(prop);
		
		prop = new Property( "HASHEADERS", new Boolean(false), Boolean.class, false, "optional", "Turns on/off header processing. Defaults to off." );
		prop.setDisplayName("Process headers?");
		props.add(prop);
		
		prop = new Property( "ROOTNAME", "root", String.class, false, "recommended", "Desired Root element tag name as it will appear in the generated XML." );
		prop.setDisplayName("Root tag");
		props.add(prop);
		
		prop = new Property( "ROWNAME", "row", String.class, false, "recommended", "Desired Row element tag name as it will appear in the generated XML." );
		prop.setDisplayName("Row tag");
		props.add(prop);
		
		ArrayList names = new ArrayList();
		// HEADERTAGS defaults to an empty list, which leaves column names to the header line or
		// the generic col tag.
		prop = new Property( "HEADERTAGS", names, String.class, true, "recommended", "Comma separated list of column names (name1,name2,...)." );
		prop.setDisplayName("Column tags");
		props.add(prop);
		
		return props;
	}

	public ConfigurationValidator getConfigurationValidator() {
		return new CSVValidator();
	}
}
