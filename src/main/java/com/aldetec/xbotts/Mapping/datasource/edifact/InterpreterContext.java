package com.aldetec.xbotts.Mapping.datasource.edifact;

import java.util.ArrayList;

/**
 * Separators by token identity: 0 component, 1 data element, 3 escape and 5 segment terminator. A
 * null entry means none was given.
 */
public class InterpreterContext {

    ArrayList separatorList = new ArrayList();
    
    /**
     * Adds value to SeparatorList at tokenIdentity index.
     * @param tokenIdentity Token Identity.
     * @param value String.
     */
    public void addSeparator(int tokenIdentity, String value) 
    {
        // Inserts and shifts later entries up. The index must not exceed the size, so fill 0 to 5
        // in order on an empty list.
        separatorList.add(tokenIdentity, value);
    }
   
    /**
     * Accessor Method.
     * @param tokenIdentity Identity of a token.
     * @return String at tokenIdentity in separatorList.
     */
    public String getSeparator(int tokenIdentity) 
    {
        return (String) separatorList.get(tokenIdentity);     
    }
    
    /**
     * Accessor Method.
     * @return separatorList ArrayList containing a list of separators.
     */
    public ArrayList getSeparatorList()
    {
         return separatorList;
    }
    
    /**
     * Sets delimeter.
     * @param tokenIdentity Token Identity.
     * @param value String.
     */
    public void setSeparator(int tokenIdentity, String value)
    {
        // Replaces an entry that already exists.
        separatorList.set(tokenIdentity, value);
    }
}
