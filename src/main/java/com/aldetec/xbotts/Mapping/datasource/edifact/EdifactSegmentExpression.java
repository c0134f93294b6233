/*
 * Writes the data elements of one segment row as EDIFACT text to the shared stream. Each element
 * child is one data element. Text content is escaped with unscrub and written. A child that holds
 * elements is passed to unmarshallCompositeDataElement and written as components. An empty child
 * writes only a separator. Separators go between elements and not after the last one, so the
 * caller adds the segment terminator. Failures are logged through SM and leave the segment partly
 * written.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

import com.aldetec.bie.commons.logging.SM;

import java.io.OutputStream;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EdifactSegmentExpression extends EdifactAbstractExpression {
    
    /**
     * These fields shadow the inherited ones with the same values, so both names refer to one
     * context and one stream.
     */
    private EdifactContext context;
    private OutputStream out;

    public EdifactSegmentExpression(EdifactContext c) {
        super(c);
        out = super.out;
        context = super.context;
    }
    
    // *******************************************************
    /**
     * Parse document into elements converting each component data element.
     * Call unmarshallCompositeDataElement if component data elements are present.
     * Write data elements to outputstream. 
     * @param dataElements nodelist.
     */ 
    public void unmarshall(NodeList dataElements)
    {
        
        String dataElementSeparator = context.getSeparator(TokenIdentity.DATA_ELEMENT_SEPARATOR);
        
        try {
            for (int i = 0; i < dataElements.getLength(); i++) {
                if ( dataElements.item(i) instanceof Element) {               
                    Element element = (Element)dataElements.item(i);
                    // Looking for an element child first means that whitespace before a component
                    // element does not make a composite be read as text.
                    Node n = firstContentChild(element);
                    if (n == null) {
                        // An empty data element still writes its separator, which keeps later
                        // positions in place: children a, empty and then b holding X give a++X.
                        out.write(dataElementSeparator.getBytes());
                    } else if (n instanceof CharacterData) {
                        String de = ((CharacterData)n).getData();
                        // Escapes component and data element separators and segment terminators
                        // in the text so they are not read as structure.
                        de = unscrub(TokenIdentity.COMPONENT_DATA_ELEMENT_SEPARATOR, de);
                        // With separators : + ' and release ?, the text 1+2:3 becomes 1?+2?:3.
                        de = unscrub(TokenIdentity.DATA_ELEMENT_SEPARATOR, de);
                        de = unscrub(TokenIdentity.SEGMENT_TERMINATOR, de);
                        // getBytes uses the platform default charset, so how non-ASCII text is
                        // encoded depends on the JVM setting.
                        out.write(de.getBytes());
                        // The separator is written only when another element sibling follows, so
                        // values A, B and C give A+B+C with no trailing +.
                        if (hasElementAfter(dataElements, i)) {
                            out.write(dataElementSeparator.getBytes());
                        }
                    } else if (n instanceof Element) {
                        // The parent is the data element itself, so the composite walk sees all of
                        // its children; text nodes among them are skipped there.
                        Node parent = n.getParentNode();
                        NodeList composite = parent.getChildNodes();
                        unmarshallCompositeDataElement(composite);
                        if (hasElementAfter(dataElements, i)) { 
                            out.write(dataElementSeparator.getBytes());
                        }
                    }
                }
            }
        }
     
        catch (Exception e) {
            // The error is logged and not rethrown, so EdifactClient goes on to write the segment
            // terminator.
            SM.warning(e); 
        }
        
    }
            
    // First element child if there is one, otherwise the first child.
    private static Node firstContentChild(Element e) {
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                return c;
            }
        }
        // With no element child this returns the first text node, or null when the element has no
        // children.
        return e.getFirstChild();
    }

    // True if an element follows position i in the list.
    private static boolean hasElementAfter(NodeList list, int i) {
        // The scan runs to the end of the list, so whitespace text after the last element does not
        // count as a following element.
        for (int j = i + 1; j < list.getLength(); j++) {
            if (list.item(j) instanceof Element) {
                return true;
            }
        }
        return false;
    }

    // *******************************************************
    /**
     * Parse document children into component data element.
     * Write data components to outputstream. 
     * @param compositeDataElements nodelist.
     */
    public void unmarshallCompositeDataElement(NodeList compositeDataElements)
    {
        // This works like the segment loop one level down, using the component separator:
        // components 1, empty and 3 give 1::3.
        String componentSeparator = context.getSeparator(TokenIdentity.COMPONENT_DATA_ELEMENT_SEPARATOR);

        try {
            NodeList componentList = compositeDataElements;
            for (int i = 0; i < componentList.getLength(); i++) {
                if (componentList.item(i) instanceof Element) {
                    Element component = (Element)componentList.item(i);
                    // Only the first child is checked here; a component whose first child is
                    // neither absent nor text writes nothing, not even a separator.
                    Node n = component.getFirstChild();
                    if (n == null) {
                        out.write(componentSeparator.getBytes());
                    } else if ( n instanceof CharacterData) {
                        String cde = ((CharacterData)n).getData();
                        cde = unscrub(TokenIdentity.COMPONENT_DATA_ELEMENT_SEPARATOR, cde);
                        cde = unscrub(TokenIdentity.DATA_ELEMENT_SEPARATOR, cde);
                        cde = unscrub(TokenIdentity.SEGMENT_TERMINATOR, cde);
                        out.write(cde.getBytes());
                        if (hasElementAfter(componentList, i)) {
                            out.write(componentSeparator.getBytes());
                        }
                    }             
                }
            }   
        }
    
        catch (Exception e) {
            // Errors are logged and not rethrown, so the caller still writes the separator that
            // follows the composite.
            SM.warning(e); 
        }
        
    }
}
