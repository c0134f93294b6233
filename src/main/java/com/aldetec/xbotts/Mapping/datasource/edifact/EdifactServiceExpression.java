package com.aldetec.xbotts.Mapping.datasource.edifact;

import com.aldetec.bie.commons.logging.SM;

import java.io.OutputStream;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes the UNA characters and records each one in the context at its child's index.
 */
public class EdifactServiceExpression extends EdifactAbstractExpression {
    
    private OutputStream out;
    private EdifactContext context;
    
    public EdifactServiceExpression(EdifactContext c) {
        super(c);
        out = super.out;
        context = super.context;
    }

    // *******************************************************
    /**
     * Parse document into elements.
     * Put separatorValues in outputstream.
     * @param service nodelist.
     */ 
    public void unmarshall(NodeList service)
    {
        try {
            // The element children, in token order, give the token identities; comments and text
            // between them are not counted.
            int token = 0;
            for (int i = 0; i < service.getLength(); i++) {
                if ( service.item(i) instanceof Element) { 
                    Element element = (Element)service.item(i);
                    Node n = element.getFirstChild();
                    if (n == null ) {
                        // An empty terminator stands for a line feed. Any other empty child stores
                        // null and writes a space.
                        if (token == TokenIdentity.SEGMENT_TERMINATOR) {
                            String newLine = "\n";
                            context.addSeparator(token, newLine);
                            out.write(newLine.getBytes());
                        }
                        else{
                            String whiteSpace = " ";
                            context.addSeparator(token, null);
                            out.write(whiteSpace.getBytes());
                        }
                    }
                    else if ( n instanceof CharacterData) {
                        String separator = ((CharacterData)n).getData();
                        context.addSeparator(token, separator);
                        out.write(separator.getBytes());
                    }
                    token++;
                }
            }
        }
        
        catch (Exception e) {
            SM.warning(e);            
            throw new IllegalStateException("Could not write the service characters", e);
        }
        
    }

}
