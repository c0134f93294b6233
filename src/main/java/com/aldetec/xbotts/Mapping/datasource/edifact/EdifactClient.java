/*
 * Writes a DOM document back out as EDIFACT text. Each element child of the root is one segment,
 * and its tag name is written first. A UNA row goes to EdifactServiceExpression, which writes its
 * characters and records them as separators in the shared context. Any other row gets a data
 * element separator, then its children through EdifactSegmentExpression, then a segment
 * terminator. Separators are read from the context, so a UNA row must come before the other
 * segments, or setSeparatorValues must be called before unmarshall.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

import java.io.OutputStream;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EdifactClient{

    private OutputStream out;
    private EdifactContext context = new EdifactContext();
    private Document doc;
    
    // *******************************************************
    /**
     * Constructor.
     * @param document : Document.
     * @param outputstream : outputstream.
     */
    public EdifactClient(Document document, OutputStream outputstream) {
       doc = document;
       // The stream is set on the shared context first, because every expression built in
       // unmarshall takes its stream from that context.
       context.setOutputStream(outputstream);
       out = context.getOutputStream();
    }

    // *******************************************************
    /**
     * Parse document into segments converting each segment element into a "tagname".
     * For each segment element containing child elements, interpret the children elements 
     * using an EdifactExpression, writing out data component to outputstream.  
     */
    public void unmarshall(){       
        try {
            Element root = doc.getDocumentElement();
            NodeList rows = root.getChildNodes();
            
            for (int i = 0; i < rows.getLength(); i++) {             
                // Text and comment nodes between rows are skipped; only element children become
                // segments.
                if ( rows.item(i) instanceof Element) {
                    Element row = (Element)rows.item(i);
                    String segmentTag = row.getTagName();
                    out.write(segmentTag.getBytes());
                    EdifactExpression expression;
                    // The tag comparison ignores case. A service row writes no data element
                    // separator and no terminator here; the service expression writes its own
                    // characters.
                    if (segmentTag.equalsIgnoreCase("UNA")) { 
                        NodeList columns = row.getChildNodes();
                        expression= new EdifactServiceExpression(context);
                        expression.unmarshall(columns);
                    } else { 
                        // A BGM row whose one child element holds 380 comes out as BGM+380' with +
                        // and ' as separators. A row with no child nodes at all comes out as BGM'.
                        // Whitespace text counts as a child node, so such a row takes the first
                        // branch.
                        if (row.hasChildNodes()) {
                            String segmentTerminator = getSeparator(TokenIdentity.SEGMENT_TERMINATOR);
                            String dataElementSeparator = getSeparator(TokenIdentity.DATA_ELEMENT_SEPARATOR);
                            out.write(dataElementSeparator.getBytes());
                            NodeList columns = row.getChildNodes(); 
                            expression = new EdifactSegmentExpression(context);
                            expression.unmarshall(columns);
                            out.write(segmentTerminator.getBytes());
                        } else {
                            String segmentTerminator = getSeparator(TokenIdentity.SEGMENT_TERMINATOR);
                            out.write(segmentTerminator.getBytes());
                        }
                    }
                }
            }
        }
        
        catch (Exception e) {
            // A failure, such as a missing or null separator entry, is printed and stops the
            // remaining rows; bytes already written stay in the stream.
            System.out.println(e.toString()); 
        }
    }
    
    /**
     * Gets separator values.
     * @param tokenId token id.
     * @return The seperator list entry.
     */
    private String getSeparator(int tokenId)
    {
        return context.getSeparator(tokenId);
    }
    
    /**
     * Adds value to SeparatorList at tokenIdentity index.
     * @param map Map.
     */
    public void setSeparatorValues(Map map)
    {
        // Map keys must be Integer token identities and values Strings; a missing key gives null,
        // which is stored as it is.
        Integer cdeID = new Integer(TokenIdentity.COMPONENT_DATA_ELEMENT_SEPARATOR);
        Integer desID = new Integer(TokenIdentity.DATA_ELEMENT_SEPARATOR);
        Integer dmID = new Integer(TokenIdentity.DECIMAL_MARK);
        Integer rcID = new Integer(TokenIdentity.RELEASE_CHARACTER);
        Integer rsID = new Integer(TokenIdentity.REPETITION_SEPARATOR);
        Integer stID = new Integer(TokenIdentity.SEGMENT_TERMINATOR);
        
        String cde = (String) map.get(cdeID);
        String des = (String) map.get(desID);
        String dm = (String) map.get(dmID);
        String rc = (String) map.get(rcID);
        String rs = (String) map.get(rsID);
        String st = (String) map.get(stID);
        
        // addSeparator inserts at the token index, shifts any entry already at that index, and
        // throws if the index is beyond the list's current size.
        context.addSeparator(TokenIdentity.COMPONENT_DATA_ELEMENT_SEPARATOR, cde);
        context.addSeparator(TokenIdentity.DATA_ELEMENT_SEPARATOR, des);
        context.addSeparator(TokenIdentity.DECIMAL_MARK, dm);
        context.addSeparator(TokenIdentity.RELEASE_CHARACTER, rc);
        context.addSeparator(TokenIdentity.REPETITION_SEPARATOR, rs);
        context.addSeparator(TokenIdentity.SEGMENT_TERMINATOR, st);
        
        
    }  
    
}
