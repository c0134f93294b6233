/*
 * Converts between HL7 text and a DOM tree. marshall feeds the stream to a Xerces DOMParser driven
 * by HL7ParserConfig, built from this source's properties. unmarshall strips indentation from the
 * tree, then writeHL7 treats the root's children as segments and walks down through fields,
 * components and sub-components, writing the configured delimiters between them. The properties
 * registered in the constructor supply the delimiters, escape and repeat characters and root tag,
 * and manageEscChar escapes those characters inside text values.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HL7DataSource extends AbstractDataSource
{
  public static final String PROP_FIELD_DELIM = "fieldDelimiter";
  public static final String PROP_COMP_DELIM = "componentDelimiter";
  public static final String PROP_SUBCOMP_DELIM = "subcomponentDelimiter";
  public static final String PROP_ESC_CHAR = "escapeCharacter";
  public static final String PROP_REPEAT_CHAR = "repeatCharacter";
  public static final String PROP_ROOT_TAG = "rootTag";

  public HL7DataSource()
  {
      super();
      // writeHL7 and manageEscChar read the delimiter, escape and repeat values back under these
      // exact keys.
      addPropertyDefault(PROP_FIELD_DELIM, "|", String.class, false, "required", "(e.g. |)", "Field Delimiter");
      addPropertyDefault(PROP_COMP_DELIM, "^", String.class, false, "required", "(e.g. ^)", "Component Delimiter");
      addPropertyDefault(PROP_SUBCOMP_DELIM, "&", String.class, false, "required", "(e.g. &)", "Sub-component Delimiter");
      addPropertyDefault(PROP_ESC_CHAR, "\\", String.class, false, "required", "(e.g. \\)", "Escape character");
      addPropertyDefault(PROP_REPEAT_CHAR, "~", String.class, false, "required", "(e.g. ~)", "Repeat Indicator");
      addPropertyDefault(PROP_ROOT_TAG, "HL7", String.class, false, "required", "No illegal XML tag characters allowed", "Root Tag");
  }

/** return a DOM Document form of incoming data
   */
   public Document marshall(InputStream data)
     throws DataSourceException
   {
     try {
        // The properties are read on each call, so a change applies to the next marshall.
        HL7ParserConfig parserConfig = new HL7ParserConfig(super.getProperties());
        DOMParser p = new DOMParser(parserConfig);
        p.parse(new InputSource(data));
        return p.getDocument();
     }
     catch (Exception e) {
       throw new DataSourceException(e);
     }
   }

   /** return an output stream formed of the given data
    */
  public void unmarshall(Document doc, OutputStream out)
    throws DataSourceException
  {
    try {
        Element docElement = doc.getDocumentElement();
        // This must run first, because writeHL7 casts the previous sibling to Element and compares
        // positions against getLength, and both assume the children are elements only.
        removeIndentation(docElement);
        // The root element's own tag is not written; only its children become segments.
        NodeList rows = docElement.getChildNodes();
        // write HL7
        writeHL7(out, rows);
        out.flush();
    }
    catch (Exception ex) {
      throw new DataSourceException(ex);
    }
  }

  /**
   * Writes one line per segment element: its tag, then each field preceded by the field delimiter,
   * or by the repeat character when it has the same tag as the field before it. For
   * <PID><f>a</f><f>b</f><g>c</g></PID> the output is PID|a~b|c followed by a line feed.
   */
  private void writeHL7(OutputStream out, NodeList rows)
    throws DataSourceException
  {
    try {
      boolean isRepeatField = false;
      boolean isField = true;

      for(int i=0; i < rows.getLength(); i++) {
        int j = 0;
        if(rows.item(i) instanceof Element) {
          Element row = (Element)rows.item(i);
          NodeList fields = row.getChildNodes();
          out.write(row.getTagName().getBytes());
          // For MSH the first child is skipped, because in HL7 that field is the field separator
          // itself, and the delimiter written before the next field already supplies it.
          if (row.getTagName().equals("MSH")) {
            j++;
          }
          for(; j < fields.getLength(); j++) {
            if(fields.item(j) instanceof Element) {
              Element field = (Element)fields.item(j);
              NodeList components = field.getChildNodes();
              Node nf = field.getFirstChild();
              if (j != 0 && field.getTagName().equals(((Element)fields.item(j-1)).getTagName())) {
                out.write(((String)super.getProperty("repeatCharacter")).getBytes());
                isRepeatField = true;
                isField = false;
              } else {
                isRepeatField = false;
                isField = true;
                if (j <= fields.getLength()-1) {
                  out.write(((String)super.getProperty("fieldDelimiter")).getBytes());
		}
              }
              if (nf instanceof CharacterData) {
                // Write the value of the field. MSH.2, the encoding characters, is written
                // as is, all other values get their special characters escaped.
                if (j != 1 || !row.getTagName().equals("MSH"))
                  out.write(manageEscChar(((CharacterData)nf).getData()).getBytes());
                else
                  out.write(((CharacterData)nf).getData().getBytes());
              }
              // The delimiter tests compare against the count of all child nodes; unmarshall has
              // removed the indentation, so only elements are counted.
              for(int k=0; k < components.getLength(); k++) {
                // A field whose children are components, such as <c1>p</c1><c2>q</c2>, writes p^q.
                // The component delimiter follows each component except the last child node.
                if(components.item(k) instanceof Element) {
                  Element component = (Element)components.item(k);
                  NodeList sub_components = component.getChildNodes();
                  Node nc = component.getFirstChild();
                  if (nc instanceof CharacterData) {
                    out.write(manageEscChar(((CharacterData)nc).getData()).getBytes());
                  }
                  for (int m=0; m < sub_components.getLength(); m++) {
                    if(sub_components.item(m) instanceof Element) {
                      Element sub_component = (Element)sub_components.item(m);
                      Node n = sub_component.getFirstChild();
                      if (n instanceof CharacterData) {
                        out.write(manageEscChar(((CharacterData)n).getData()).getBytes());
                      }
                      // Sub-components are joined the same way, so <s>x</s><s>y</s> inside a
                      // component writes x&y.
                      if (m < sub_components.getLength()-1)
                        out.write(((String)super.getProperty("subcomponentDelimiter")).getBytes());
                    }
                  }
                  if (k < components.getLength()-1) {
                    out.write(((String)super.getProperty("componentDelimiter")).getBytes());
                  }
                }
              }
            }
          }
          // Each segment ends with a line feed.
          out.write("\n".getBytes());
        }
      }
        out.flush();
    }
    catch(Exception ex) {
        throw new DataSourceException(ex);
    }
  }

  private boolean isHL7SpecialChar (int character)
  {
    if (character == ((String)super.getProperty("fieldDelimiter")).charAt(0) || 
	character == ((String)super.getProperty("componentDelimiter")).charAt(0) ||   
	character == ((String)super.getProperty("subcomponentDelimiter")).charAt(0) ||  
	character == ((String)super.getProperty("escapeCharacter")).charAt(0) ||   
	character == ((String)super.getProperty("fieldDelimiter")).charAt(0))
        return true;
    return false;	            
  }

  /**
   * Builds a regex character class of the five configured characters, each prefixed by a backslash
   * so characters such as | or ^ match literally. Every match is prefixed with the escape
   * character, so with the defaults a|b^c becomes a\|b\^c.
   */
  private String manageEscChar (String incoming) 
  {
    String delim = "([\\" + (String)super.getProperty("fieldDelimiter") + "\\" +
		   (String)super.getProperty("componentDelimiter") + "\\" +
		   (String)super.getProperty("subcomponentDelimiter") + "\\" +
		   (String)super.getProperty("escapeCharacter") + "\\" +
		   (String)super.getProperty("repeatCharacter") + "])";
    String replaceWith = "";

    Pattern pattern = Pattern.compile(delim);
    Matcher matcher = pattern.matcher(incoming);

    // The leading backslash makes replaceAll treat the escape character literally, and $1 puts the
    // matched character back after it.
    return matcher.replaceAll("\\" + (String)super.getProperty("escapeCharacter") + "$1");
  }
}
