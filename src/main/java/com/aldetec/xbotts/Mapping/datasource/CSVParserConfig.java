/*
 * Drives a Xerces parsing pipeline from CSV text rather than XML. parse reads the source line by
 * line, splits each line with parseLine, and sends element and character events to the document
 * handler: a root element, one row element per data line and one element per field. Field elements
 * are named from HEADERTAGS, from the header line when HASHEADERS is "true", or else col.
 * setProperties must be called before parse, because parse reads its settings from that map.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.xerces.util.XMLAttributesImpl;
import org.apache.xerces.util.XMLStringBuffer;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLInputSource;

public class CSVParserConfig extends AbstractParserConfig {
	
	public static final String PROP_SEPARATOR = "SEPARATOR";
	public static final String PROP_STRINGQUALIFIER = "STRINGQUALIFIER";
	public static final String PROP_HASHEADERS = "HASHEADERS";
	public static final String PROP_HEADERTAGS = "HEADERTAGS";
	public static final String PROP_ROOTNAME = "ROOTNAME";
	public static final String PROP_ROWNAME = "ROWNAME";
	
	/**
	 * These QNames are static defaults. Each parse takes local copies of CSV and ROW and replaces
	 * them from ROOTNAME and ROWNAME for that parse only.
	 */
	protected static QName CSV = new QName(null, null, "csv", null);
	protected static QName ROW = new QName(null, null, "row", null);
	protected static QName COL = new QName(null, null, "col", null);

	protected static final XMLAttributes EMPTY_ATTRS = new XMLAttributesImpl();


	/**
	 * String buffer.
	 */
	private final XMLStringBuffer fStringBuffer = new XMLStringBuffer();
	
	private Augmentations aug = new AugmentationsImpl();
	
	Map properties;

	public void parse(XMLInputSource source) throws XNIException, IOException {

		// count numbers the non-empty lines, and a hasHeader of 1 marks the first of them as the
		// header.
		int count = 0;
		int hasHeader = 0;
		boolean useColumnHeader = false;
		// HEADERTAGS must map to a List, possibly empty, because its size is read on the first
		// line.
		List tagNames = (List) properties.get( PROP_HEADERTAGS );
		ArrayList columnNames = new ArrayList();
		
		openInputSourceStream(source);
		
		String sep = ",";
		String stringQualifier = "";
		
		if ( (String) properties.get( PROP_SEPARATOR ) != null ) {
			sep = (String) properties.get( PROP_SEPARATOR );
		}
		
		if ( (String) properties.get( PROP_STRINGQUALIFIER ) != null ) {
			stringQualifier = (String) properties.get( PROP_STRINGQUALIFIER );
		}
		
		if ( sep.equalsIgnoreCase(stringQualifier) ) {
			throw new XNIException("Delimiter and string qualifier used the same character(s).");
		}
		
		QName CSV = CSVParserConfig.CSV;
		QName ROW = CSVParserConfig.ROW;
		if ( (String) properties.get( PROP_ROOTNAME ) != null ) {
		    CSV = new QName(null, null, (String) properties.get( PROP_ROOTNAME ), null);
		}

		if ( (String) properties.get( PROP_ROWNAME ) != null ) {
		    ROW = new QName(null, null, (String) properties.get( PROP_ROWNAME ), null);
		}

		Reader reader = source.getCharacterStream();

		// Without a character stream the bytes are decoded with the platform default charset, even
		// though startDocument reports UTF-8.
		if ( reader == null ) {
			InputStream stream = source.getByteStream();
			reader = new InputStreamReader(stream);
		}

		BufferedReader bufferedReader = new BufferedReader(reader);
		String line;
		XMLLocator locator = new SimpleLocator(source);
		fDocumentHandler.startDocument(locator, "UTF-8", null, aug);
		fDocumentHandler.startElement(CSV, EMPTY_ATTRS, aug);

		if ( ((String) properties.get("HASHEADERS")) != null && ((String) properties.get("HASHEADERS")).equals( "true" ) ) {
			hasHeader = 1;
		}
		int lineNumber = 0;
		while ((line = bufferedReader.readLine()) != null) {

			lineNumber ++;
			
			// Blank lines are skipped before count changes, so they never become the header.
			// lineNumber still counts them, so error messages match the file's lines.
			if ( line.equals("") )
			{
				continue;
			}

			if ( fDocumentHandler == null ) {
				continue;
			}

			// The header line opens no row element; the matching check below closes none.
			if (count == 0 && hasHeader == 1) {
				
			} else {
				fDocumentHandler.startElement(ROW, EMPTY_ATTRS, aug);
			}
			
			String[] valueString = parseLine(line, sep, stringQualifier);
			
			// Configured tags are read once, on the first non-empty line, whether or not it is a
			// header.
			if ( tagNames.size() > 0 && count == 0 ) {
				for (int j = 0; j < tagNames.size(); j ++) {
					columnNames.add( new QName(null, null, (String) tagNames.get(j), null) );
				}
			}
			
			if (count == 0 && hasHeader == 1) {
				// Header line: derive column tags from it unless configured tags already match
				if ( columnNames.size() != valueString.length ) {
					columnNames.clear();
					for (int i = 0; i < valueString.length; i++) {
						String cName = valueString[i];
						cName = cName.replaceAll("\\s+", "_");
						columnNames.add(new QName(null, null, cName, null));
					}
				}
			} else {
				// Once names exist, each data line must have exactly that many fields; with no
				// names any count is allowed and every field uses col.
				if ( columnNames.size() >= 1 && columnNames.size() != valueString.length ) {
					throw new XNIException("Column length mismatch at line " + lineNumber + ". " + columnNames.size() + " column(s) defined, " + valueString.length + " found in input.");
				}
				
				// parseLine always returns at least one field, so this only becomes true when
				// names exist; it is never reset within a parse.
				if ( columnNames.size() == valueString.length ) {
					useColumnHeader = true;
				}

				for (int i = 0; i < valueString.length; i++ ) {
				    
				    if ( useColumnHeader ) {
				        fDocumentHandler.startElement((QName) columnNames.get(i), EMPTY_ATTRS, aug);
						fStringBuffer.clear();
						fStringBuffer.append(valueString[i]);
						super.characters(fDocumentHandler, fStringBuffer, aug);
						fDocumentHandler.endElement((QName) columnNames.get(i), aug);
				    } else {
						fDocumentHandler.startElement(COL, EMPTY_ATTRS, aug);
						fStringBuffer.clear();
						fStringBuffer.append(valueString[i]);
						super.characters(fDocumentHandler, fStringBuffer, aug);
						fDocumentHandler.endElement(COL, aug);
				    }
				}
			}

			if (count == 0 && hasHeader == 1) {
				
			} else {
				fDocumentHandler.endElement(ROW, aug);
			}

			count ++;
		}
		
		// The root is always closed, so input with no data lines still yields an empty root
		// element.
		fDocumentHandler.endElement(CSV, aug);
		fDocumentHandler.endDocument(aug);
		
	}

	public void setProperties( Map properties ) {
		this.properties = properties;
	}

	/**
	 * Splits a line into fields, one position at a time. A qualifier match flips inQuotes and is
	 * dropped, a separator match ends the field only outside quotes, and anything else is copied.
	 * Example with , and ': a,'b, c',d gives a, then b, c, then d. An unclosed qualifier keeps the
	 * rest of the line in the last field.
	 */
	String[] parseLine(String line, String sep, String stringQualifier) {
		ArrayList returnList = new ArrayList();
		boolean inQuotes = false;
		StringBuffer currentItem = new StringBuffer();
		int currentChar = 0;

		int sepLen = sep.length();
		int sqLen = stringQualifier.length();

		while ( currentChar +1 <= line.length() ) {
			String nextChar = line.substring( currentChar, currentChar +1);
			String nextSep = null;
			if ( currentChar +sepLen <= line.length() ) {
				nextSep = line.substring( currentChar, currentChar +sepLen );
				if ( !sep.equals( nextSep ) ) {
					nextSep = null;
				}
			}
			
			String nextSQ = null;
			if ( currentChar +sqLen <= line.length() ) {
				nextSQ = line.substring( currentChar, currentChar +sqLen );
				// An empty qualifier would match at every position while advancing zero
				// characters, so the length check keeps the loop moving.
				if ( !stringQualifier.equals( nextSQ ) || nextSQ.length() == 0 ) {
					nextSQ = null;
				}
			}
			
			// The qualifier is tested before the separator, so where both match at one position
			// the qualifier wins.
			if ( nextSQ != null ) {
				inQuotes = !inQuotes;
				currentChar += sqLen;
				continue;
			}

			if ( !inQuotes && nextSep != null ) {
				returnList.add( currentItem.toString() );
				currentItem = new StringBuffer();
				currentChar += sepLen;
				continue;
			}

			currentItem.append(nextChar);
			currentChar++;
		}

		// The last field is always added: a trailing separator yields an empty final field, and an
		// empty line yields one empty field.
		returnList.add( currentItem.toString() );

		return (String[]) returnList.toArray(new String[0]);
	}
}
