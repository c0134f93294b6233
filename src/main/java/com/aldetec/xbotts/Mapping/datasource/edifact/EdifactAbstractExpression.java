/*
 * Base for the XML-to-EDIFACT writers. The constructor captures the shared context and its output
 * stream. unscrub puts the release character back in front of each separator found in element
 * text.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

import java.io.OutputStream;

public abstract class EdifactAbstractExpression implements EdifactExpression {


    OutputStream out;
    EdifactContext context;
    
    public EdifactAbstractExpression(EdifactContext edifactContext){
        
        context = edifactContext;
        // The stream is read once here, so setOutputStream must be called on the context before
        // any expression is built; a stream set later is not seen by that expression.
        out = edifactContext.getOutputStream();
    }
    
   
    /**
     * This method re-inserts an escape character before a token.
     * @param tokenIdentity
     * @param value
     * @return String.
     */
    public String unscrub(int tokenIdentity, String value)
    {
        String id = context.getSeparator(tokenIdentity);
        String esc = context.getSeparator(TokenIdentity.RELEASE_CHARACTER);
        Scanner scanner = new Scanner(value);
        StringBuffer buffer = new StringBuffer();
        while (scanner.hasCharacter()) {
            String temp = scanner.getCharacter();
            // With release ? and token +, the text a+b becomes a?+b; the match ignores case and is
            // made one character at a time.
            if (temp.equalsIgnoreCase(id)) {
                buffer.append(esc);
                buffer.append(temp);
            } else {
                buffer.append(temp);
            }         
        } 
        return buffer.toString();
    }

}
