/*
 * Contract for a parsed data element node: its list of values, its raw text, a link to a following
 * element and its token identifier.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

import java.util.ArrayList;

public interface DataElement {

    public ArrayList getDataElementValue();
    public String getDataElementString();
    public DataElement getNextDataElement();
    public void setNextDataElement(DataElement nextDataElement);
    public int getTokenIdentifier();
    
}
