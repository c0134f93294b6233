package com.aldetec.xbotts.Mapping.datasource;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Converts X12 file to Xml and back
 */
public class X12DataSource extends AbstractDataSource {

  public static final String PROP_SEG_TERM   = "segmentTerminator";
  public static final String PROP_ELEM_DELIM = "elementDelimiter";
  public static final String PROP_COMP_DELIM = "compositeDelimiter";
  public static final String PROP_TERM_TYPE = "terminatorCharType";
  public static final String PROP_ELEM_TYPE = "elementDelimCharType";
  public static final String PROP_COMP_TYPE = "compositeDelimCharType";
  public static final String PROP_CRLF = "crlfProcessing";
  public static final String HEX = "Hexadecimal";
  public static final String CHAR = "Character";
  List defaults = new ArrayList();

  byte[] segTerm;     //~
  byte[] compositeDelim;  //:
  byte[] elemDelim;   //*
  int functionalGroupCount = 0; //Used for writing functional group count in IEA
  int transactionSetCount = 0;  //Used for writing transact set count in GE
  boolean countSegments = false;
  int segments = 0;

  public List getPropertyDefaults() {
    defaults = new ArrayList();
    Property segTerm = new Property(PROP_SEG_TERM, "~", String.class, false, "required", "Segment terminator character");
    segTerm.setDisplayName("Segment Terminator");
    defaults.add(segTerm);

    Property segTermType = new Property(PROP_TERM_TYPE, CHAR + "|" + HEX, Enumeration.class, false, "recommended", "Select character or hex type delimiter for Segments.");
    segTermType.setDisplayName("Delimiter Type");
    defaults.add(segTermType);

    Property elemDelim = new Property(PROP_ELEM_DELIM, "*", String.class, false, "required", "Element delimiter character");
    elemDelim.setDisplayName("Element delimiter");
    defaults.add(elemDelim);

    Property elemDelimType = new Property(PROP_ELEM_TYPE, CHAR + "|" + HEX, Enumeration.class, false, "recommended", "Select character or hex type delimiter for Elements.");
    elemDelimType.setDisplayName("Delimiter Type");
    defaults.add(elemDelimType);

    Property compDelim = new Property(PROP_COMP_DELIM, ":", String.class, false, "required", "Inner-element composite delimiter");
    compDelim.setDisplayName("Composite delimiter");
    defaults.add(compDelim);

    Property compDelimType = new Property(PROP_COMP_TYPE, CHAR + "|" + HEX, Enumeration.class, false, "recommended", "Select character or hex type delimiter for Composites.");
    compDelimType.setDisplayName("Delimiter Type");
    defaults.add(compDelimType);

    Property crlfProcessing = new Property(PROP_CRLF, "true", Boolean.class, false, "recommended", "Allows parser to ignore CR characters added by DOS systems.");
    crlfProcessing.setDisplayName("Process CRLF?");
    defaults.add(crlfProcessing);

    return defaults;
  }

  public Document marshall(InputStream data) throws DataSourceException {
    try {
      //Need to configure the Xerces parser with proper handler so it will parse X12 files.
      X12ParserConfig parserConfig = new X12ParserConfig(properties);
      DOMParser domParser = new DOMParser(parserConfig);

      //Parse the data, building the tree model in memory
      domParser.parse( new InputSource(data));
      return domParser.getDocument();
    }
    catch(Exception ex) {
      throw new DataSourceException(ex);
    }
  }
  public void unmarshall(Document doc, OutputStream out) throws DataSourceException {
    try{
      Element x12 = doc.getDocumentElement();
      // This matches ISA elements at any depth, and each one is written as a separate interchange.
      NodeList ixs = x12.getElementsByTagName("ISA");
      for(int i = 0; i < ixs.getLength(); i++) {
          Element ix = (Element)ixs.item(i);
          writeInterchange(ix, out);
      }
    }
    catch(Exception ex) {
      throw new DataSourceException(ex);
    }
  }

  //Writes an ISA element at the fixed width required by the ISA segment,
  //padding with spaces or cutting off as needed.
  private void padISAElement(int index, byte[] value, OutputStream out) throws Exception {
    byte[] fixedSize;

    int width = getPaddingSize(index);

    // The length always works out to width, so longer values are cut and shorter ones are
    // space-padded. For example, width 10 and value "ABC" give "ABC" followed by seven spaces.
    fixedSize = new byte[value.length + (width - value.length)] ;

    //Copy bytes from element value into fixed size byte array
    for(int i = 0; i < fixedSize.length; i++) {
      if(i < value.length) {
        //Add the characters of the XML value to the new padded array
        fixedSize[i] = value[i];
      }
      else {
        //Add spaces where needed
        fixedSize[i] = ' ';
      }
    }
    out.write(fixedSize);
  }

  private int getPaddingSize(int index) {
    switch(index) {
        case 0: return 2;  //ISA01
        case 1: return 10; //ISA02
        case 2: return 2;  //ISA03
        case 3: return 10; //ISA04
        case 4: return 2;  //ISA05
        case 5: return 15; //ISA06
        case 6: return 2;  //ISA07
        case 7: return 15; //ISA08
        case 8: return 6;  //ISA09
        case 9: return 4;  //ISA10
        case 10: return 1; //ISA11
        case 11: return 5; //ISA12
        case 12: return 9; //ISA13
        case 13: return 1; //ISA14
        case 14: return 1; //ISA15
        case 15: return 1; //ISA16
        // Any index past 15 gets width 1.
        case 16: return 1; //not used
        default: return 1; //not used
    }
  }

  private void writeInterchange(Element ix, OutputStream out) throws Exception {
    //See if IEA present in XML document. This is a required segment.
    Element iea = (Element)ix.getElementsByTagName("IEA").item(0);
    if(iea == null)
      throw new Exception("Required X12 Segment missing in XML form: IEA");

    //Get delimiter info for parsing the output file
    //Segment Terminator
    String segTermString = (String)properties.get(PROP_SEG_TERM);
    if(segTermString == null || segTermString.equals("")) throw new Exception("Segment terminator property was null or empty");
    segTerm = getDelimiterValue((String)properties.get(PROP_TERM_TYPE), segTermString);

    //Composite Delimiter
    String compositeDelimString = (String)properties.get(PROP_COMP_DELIM);
    if(compositeDelimString == null || compositeDelimString.equals("")) throw new Exception("Composite delimiter property was null or empty");
    compositeDelim = getDelimiterValue((String)properties.get(PROP_COMP_TYPE), compositeDelimString);

    //Element Delimiter
    String elemDelimString = (String)properties.get(PROP_ELEM_DELIM);
    if(elemDelimString == null || elemDelimString.equals("")) throw new Exception("Element delimiter property was null or empty");
    elemDelim = getDelimiterValue((String)properties.get(PROP_ELEM_TYPE), elemDelimString);

    //Count number of functional groups
    NodeList fGroups = ix.getElementsByTagName("GS");
    // The counts are recomputed for each interchange, overwriting those of the previous one.
    functionalGroupCount = fGroups.getLength();

    //Count number of transaction sets
    NodeList tSets = ix.getElementsByTagName("ST");
    // This counts every ST in the interchange across all groups. Each GE01 is written with the
    // count for its own group, set before that group is written.
    transactionSetCount = tSets.getLength();

    //Interchange header fields are not variable length, so must be padded accordingly,
    //as found in the XML form.
    out.write("ISA".getBytes());
    // Only direct ISA-named children are used, and their document order decides the widths from
    // getPaddingSize. realIndex skips text and other nodes so they do not shift the mapping.
    NodeList isaElems = ix.getChildNodes(); //Find all ISA01 ISA02, etc
    int realIndex = 0; //Index into the elements
    for(int i = 0; i < isaElems.getLength(); i++) {
      if(isaElems.item(i) instanceof Element) {
        Element elem = (Element)isaElems.item(i);
        if(elem.getTagName().startsWith("ISA")) {

          //Get value and size
          byte[] value = getElementText(elem).getBytes();

          //The ISA segment is fixed width so proper padding is important.
          out.write(elemDelim);
          padISAElement(realIndex, value, out);
          realIndex++;
        }
      }
    }
    // Only the String "true" turns on CR LF output. A missing property throws NullPointerException
    // here.
    if(properties.get(PROP_CRLF).equals("true")){

        // When the terminator is itself a newline, either backslash-n or hex 0A in any case, only
        // the line ending is written, so the terminator is not doubled.
        if(properties.get(PROP_SEG_TERM).equals("\\n") || ((String)properties.get(PROP_SEG_TERM)).toUpperCase().equals("0A")) {
          out.write('\r');
          out.write('\n');
        }
        else {//This means that the segment terminator itself has to be written.
            out.write(segTerm);
            out.write('\r');
            out.write('\n');
        }
    }
    else{
        if(properties.get(PROP_SEG_TERM).equals("\\n") || ((String)properties.get(PROP_SEG_TERM)).toUpperCase().equals("0A")) {
          out.write('\n');
        }
        else {//This means that the segment terminator itself has to be written.
            out.write(segTerm);
            out.write('\n');
        }
   }

   NodeList gsSegments = ix.getElementsByTagName("GS");
   for(int i = 0; i < gsSegments.getLength(); i++) {
     transactionSetCount = ((Element)gsSegments.item(i)).getElementsByTagName("ST").getLength();
     writeSubSegments((Element)gsSegments.item(i), out);
   }
   writeSubSegments(iea, out);
 }

  //e is node representing segment
  private void writeSubSegments(Element e, OutputStream out) throws Exception {
    // A segment with an empty data element is dropped whole, nested segments included, unless
    // allowEmptyElements is absent, empty or "true".
    if(allowEmptyChildren(e) || !hasEmptyChildren(e)) {
      String tagName = e.getTagName();
      NodeList children = e.getChildNodes();

      //All other sequences that can be written need the segment tag name first
      if(!tagName.equals("SequenceGroup") && !tagName.startsWith("Sequence")) {
        // Counting starts at ST and runs until SE01 is written. The counters are instance fields,
        // so they carry across segments and interchanges.
        if(tagName.equals("ST")) {
          countSegments = true;
        }

        if(countSegments) {
          segments++;
        }

        out.write(tagName.getBytes());
        String itsTagName = "";
        String previous = "";
        for(int i = 0; i < children.getLength(); i++) {
          if(children.item(i) instanceof Element) {
            Element elem = (Element)children.item(i);
            itsTagName = elem.getTagName();

            // Children named after the segment, such as GE01 under GE, are its data elements. Any
            // other child is a nested segment, written after this one's terminator by the loop
            // below.
            if(itsTagName.startsWith(tagName)) { //Only want to use the element items directly below the segment here
              // The GE01 and IEA01 values in the XML are ignored and replaced with counts computed
              // in writeInterchange.
              if(itsTagName.equals("GE01")) {
                //Special rule to write the transactionSetCount
                //as the GE01 value when found
                out.write(elemDelim);
                out.write(String.valueOf(transactionSetCount).getBytes());
              }
              else if(itsTagName.equals("IEA01")) {
                //Special rule to write the functionalGroupCount
                //as the IEA01 value when found
                out.write(elemDelim);
                out.write(String.valueOf(functionalGroupCount).getBytes());
              }
              else if(itsTagName.equals("SE01")) {
                //Special rule to write the segment count
                //as the SE01 value when found
                out.write(elemDelim);
                // SE01 receives the count started at ST, which includes both ST and SE. ST, BEG,
                // N1, SE gives 4. Resetting here starts the next transaction set from zero.
                out.write(String.valueOf(segments).getBytes());
                countSegments = false;
                segments = 0;
              }
              else if(itsTagName.equals(previous)) {
                //Composites. Since want to stay within same element, use : instead of *
                out.write(compositeDelim);
                out.write(getElementText(elem).getBytes());
              }
              else {
                out.write(elemDelim);
                out.write(getElementText(elem).getBytes());
              }
              previous = itsTagName;
            }
          }
        }
        if(properties.get(PROP_CRLF).equals("true")){
            if(properties.get(PROP_SEG_TERM).equals("\\n") || ((String)properties.get(PROP_SEG_TERM)).toUpperCase().equals("0A")) {
                out.write('\r');
                out.write('\n');
              }
              else {//This means that the segment terminator itself has to be written.
                  out.write(segTerm);
                  out.write('\r');
                  out.write('\n');
              }
        }
        else{
           if(properties.get(PROP_SEG_TERM).equals("\\n") || ((String)properties.get(PROP_SEG_TERM)).toUpperCase().equals("0A")) {
                out.write('\n');
              }
              else {//This means that the segment terminator itself has to be written.
                 out.write(segTerm);
                 out.write('\n');
              }
         }
      }
      for(int i = 0; i < children.getLength(); i++) {
        if(children.item(i) instanceof Element) {
          Element elem = (Element)children.item(i);
          if(!elem.getTagName().startsWith(e.getTagName())) {
            writeSubSegments(elem, out);
          }
        }
      }
   }
  }

  private boolean allowEmptyChildren(Element e) {
      //This will get the allowEmptyElements if it exists
    String allowsEmpty = e.getAttribute("allowEmptyElements");

    //True if null, empty string or "true". False otherwise
    if(allowsEmpty == null || allowsEmpty.equals("")) {
      return true;
    }
    else if(allowsEmpty.equals("true")) {
      return true;
    }
    else {
      return false;
    }
  }

  private boolean hasEmptyChildren(Element e) {
    NodeList nodes = e.getChildNodes();
    for(int i = 0; i < nodes.getLength(); i++) {
      if(nodes.item(i) instanceof Element) {
        Element elem = (Element)nodes.item(i);
        // A data element whose first child is not character data also counts as empty.
        if(elem.getTagName().startsWith(e.getTagName()) && getElementText(elem).equals("")) {
          return true;
        }
      }
    }
    return false;
  }

  private String getElementText(Element elem) {
    // Only the first child is read, so text split across several nodes returns just its first
    // piece.
    Node n = elem.getFirstChild();
    if(n instanceof CharacterData)
      return ((CharacterData)n).getNodeValue();
    else
      return "";
  }

  protected static byte[] getDelimiterValue(String delimType, String data) {
    byte[] delimValue;

    //If the Segment Terminator Char Type was set to Hexadecimal,
    // we're going to hard code bytes in based on these hex values.
    //Otherwise, we're going to write out their actual Unicode values.
    if(delimType.equals(HEX)){
      // toByteArray gives the minimal two's-complement form. "0A" gives the single byte 0x0A, and
      // for "FF" the leading sign byte 0x00 is dropped so only 0xFF remains. Non-hex text
      // throws NumberFormatException.
      BigInteger big = new BigInteger(data, 16);
      delimValue = big.toByteArray();
      if(delimValue.length > 1 && delimValue[0] == 0) {
        byte[] unsigned = new byte[delimValue.length - 1];
        System.arraycopy(delimValue, 1, unsigned, 0, unsigned.length);
        delimValue = unsigned;
      }
    }
    else{
      // In Character mode the two-character text backslash-n or backslash-t, as typed in a
      // property, becomes a real newline or tab.
      if(data.equals("\\n"))
        data = "\n";
      if(data.equals("\\t"))
        data = "\t";

      delimValue = data.getBytes();
    }
    return delimValue;
  }
}
