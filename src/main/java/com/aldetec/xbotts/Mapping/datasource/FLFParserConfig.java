/*
 * Turns fixed-width text into XNI events, so a Xerces parser using this configuration builds an
 * XML tree with a root element, one row element per non-empty line and one element per column
 * value. setProperties must supply the property map before parse runs. parse reads the header
 * count, column widths and names from that map, skips the header lines, then cuts each line with
 * parseLine and sends start, characters and end events to fDocumentHandler. getPropertyDefaults
 * describes the same keys with their defaults.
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

public class FLFParserConfig extends AbstractParserConfig
{
  /**
   * Tag names for the root and row elements. parse replaces them when ROOTNAME or ROWNAME is set,
   * and the replacement stays on this instance for later parses.
   */
  protected QName  ROOT = new QName(null, null, "root", null);
  protected QName  ROW = new QName(null, null, "row", null);
  protected QName  COL = new QName(null, null, "col", null);

  protected static final XMLAttributes EMPTY_ATTRS = new XMLAttributesImpl();

  /**
   * Reused for every column value and cleared before each append, so values never run together.
   */
  private final XMLStringBuffer fStringBuffer = new XMLStringBuffer();

  private Augmentations aug = new AugmentationsImpl();

  // Keys for all the custom settings that the user may be changing.
  public static final String PROP_HEADER_LENGTH = "headerLength"; // how many lines to skip at the beginning
  public static final String PROP_HEADER_NAMES = "headerNames"; // column names
  public static final String PROP_COLUMN_SIZES = "columnSizes"; // widths of each column
  public static final String PROP_ROOTNAME="ROOTNAME";
  public static final String PROP_ROWNAME="ROWNAME";

  Map properties;

  public FLFParserConfig()
  {
    super();
  }

  public void parse(XMLInputSource inputSource)
    throws XNIException, IOException
  {
    openInputSourceStream(inputSource);
    Reader reader = inputSource.getCharacterStream();

    // Falls back to the byte stream, decoded with the platform default charset because no charset
    // is given.
    if (reader == null) {
      InputStream stream = inputSource.getByteStream();
      reader = new InputStreamReader(stream);
    }
    BufferedReader buffReader = new BufferedReader(reader);

    XMLLocator locator = new SimpleLocator(inputSource);

    // Both lists must be in the map. columnSizes may hold Integers or numeric Strings, and
    // headerNames needs a name for each width that a line reaches, or get(i) below throws
    // IndexOutOfBoundsException.
    List fieldsizeList   = (List) properties.get(PROP_COLUMN_SIZES);
    List headernamesList = (List) properties.get(PROP_HEADER_NAMES);
    // Default column names if none set
    if (headernamesList.size() == 0) {
      for(int i=0; i < fieldsizeList.size(); i++) {
        headernamesList.add("col");
      }
    }
    String currline;

    Integer headerLength = null;

    try {
      // The header length is an Integer or a numeric String. When it is missing or not a number,
      // no lines are skipped.
      headerLength = new Integer(String.valueOf(properties.get(PROP_HEADER_LENGTH)));
    } catch(NumberFormatException ignore) {}

    // skip header lines
    if (headerLength != null) {
      // readLine returns null once input ends, so a count larger than the file consumes everything
      // and no rows follow.
      for(int i=0, len=headerLength.intValue(); i < len; i++) {
        currline = buffReader.readLine();
      }
    }

    // Initialize root/row elements
    String rootTag = (String) properties.get(PROP_ROOTNAME);
    if (rootTag != null) ROOT = new QName(null, null, rootTag, null);
    String rowTag = (String) properties.get(PROP_ROWNAME);
    if (rowTag != null) ROW = new QName(null, null, rowTag, null);

    // Start document
    fDocumentHandler.startDocument(locator, "UTF-8", null, aug);
    fDocumentHandler.startElement(ROOT, EMPTY_ATTRS, aug);

    // read each data line!
    while((currline = buffReader.readLine()) != null)
    {
      // Blank lines produce no row element.
      if (currline.equals("")) continue;
      if (fDocumentHandler == null) continue;

      fDocumentHandler.startElement(ROW, EMPTY_ATTRS, aug);

      String[] valueString = parseLine(currline, fieldsizeList);
      for(int i=0; i<valueString.length; i++) {
        // A null marks the first column the line was too short to reach, and every column after it
        // is null too.
        if (valueString[i] == null) break;
        String localName = (String) headernamesList.get(i);
        QName qname = new QName(null, null, localName, null);
        fDocumentHandler.startElement(qname, EMPTY_ATTRS, aug);
        fStringBuffer.clear();
        fStringBuffer.append(valueString[i]);
        super.characters(fDocumentHandler, fStringBuffer, aug);
        fDocumentHandler.endElement(qname, aug);
      }

      fDocumentHandler.endElement(ROW, aug);
    }

    fDocumentHandler.endElement(ROOT, aug);
    fDocumentHandler.endDocument(aug);
  }

  public void setProperties(Map properties)
  {
    this.properties = properties;
  }

  /**
   * Cuts the line into consecutive slices of the given widths. With widths 3,4: "abcdefgh" gives
   * "abc","defg" and the trailing "h" is dropped; "abcde" gives "abc","de"; "abc" gives "abc","";
   * "ab" gives "ab",null. A non-numeric String width throws NumberFormatException.
   */
  private String[] parseLine (String line, List listSize) 
  {
    String ret[] = new String[listSize.size()];
    int start = 0;
    int end = 0;
    for (int k = 0; k <= listSize.size()-1; k++) {
      if (listSize.get(k) instanceof Integer) {
        end = start+((Integer) listSize.get(k)).intValue();
      } else {
        end = start + new Integer ((String) listSize.get(k)).intValue();
      }
      if (end > line.length()) {
        ret[k]= line.substring(start, line.length());
        return ret;  
      }
      ret[k] = line.substring(start, end);
      start = end;
    }
    return ret;
  }

  /**
   * Header lines default to 0 and the root and row tags to "root" and "row". Header names and
   * column widths start as empty lists, and only the widths are marked required.
   */
  public List getPropertyDefaults()
  {
    List props = new ArrayList();

    Property length = new Property(PROP_HEADER_LENGTH, 
                                   new Integer(0), Integer.class, false, "optional", "Size of header (number of lines to skip).");
    length.setDisplayName("Header lines");
    props.add(length);

    Property rootName = new Property(PROP_ROOTNAME,
                                     "root", String.class, false, "recommended", "Desired Root element tag name as it will appear in the generated XML.");
    rootName.setDisplayName("Root tag");
    props.add(rootName);

    Property rowName = new Property(PROP_ROWNAME,
                                    "row", String.class, false, "recommended", "Desired Row element tag name as it will appear in the generated XML.");
    rowName.setDisplayName("Row tag");
    props.add(rowName);

    ArrayList names = new ArrayList();
    Property headerNames = new Property(PROP_HEADER_NAMES, 
                                   names, String.class, true, "recommended", "Comma separated list of column names (name1,name2,...).");
    headerNames.setDisplayName("Header tags");
    props.add(headerNames);

    ArrayList sizes = new ArrayList();
    Property columnSizes = new Property(PROP_COLUMN_SIZES, sizes , Integer.class, true, "required", "Comma separated list of character counts for each column (10,12,...).");
    columnSizes.setDisplayName("Column widths");
    props.add(columnSizes);

    return props;
  }
}
