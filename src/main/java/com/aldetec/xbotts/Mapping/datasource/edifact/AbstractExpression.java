package com.aldetec.xbotts.Mapping.datasource.edifact;

/**
 * Base for parse expressions. scrub reads its separators from context, so a subclass must set
 * context before calling it.
 */
public abstract class AbstractExpression implements Expression{

    protected InterpreterContext context;

    /**
     * Removes the escape sequence preceding a token. 
     * @param tokenIdentity Token Identity.
     * @param value String.
     * @return String value minus escape sequence.
     */

    public String scrub(int tokenIdentity, String value)
    {
        // With escape ? and token +, a?+b becomes a+b and a?xb stays as it
        // is. An escape with nothing after it is dropped.
        String id = context.getSeparator(tokenIdentity);
        String esc = context.getSeparator(TokenIdentity.RELEASE_CHARACTER);
        Scanner scanner = new Scanner(value);
        StringBuffer buffer = new StringBuffer();
        while (scanner.hasCharacter()) {
            String temp = scanner.getCharacter();
            if (temp.equalsIgnoreCase(esc)) {
                char[] peek = scanner.peek();             
                if (peek.length != 0) {              
                    String compare = String.valueOf(peek[0]);          
                    if (compare.equalsIgnoreCase(id)) {             
                        buffer.append(scanner.getCharacter());
                    } else {
                        buffer.append(temp);
                    }                 
                }          
            } else {
                buffer.append(temp);
            }         
        }        
        return buffer.toString();
    }
}
