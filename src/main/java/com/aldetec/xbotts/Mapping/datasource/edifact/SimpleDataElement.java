/*
 * Data element for a single string: valueList holds exactly one entry after construction and after
 * each setSimpleDataElement, which clears it and also updates the inherited value field returned
 * by getSimpleDataElementValue.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

import java.util.ArrayList;

public class SimpleDataElement extends  DataElementNode{


    private ArrayList valueList = new ArrayList();
    private int TokenIdentifier = TokenIdentity.SIMPLE_DATA_ELEMENT;

    public SimpleDataElement(String val) {

        super(val);
        
        if(!valueList.isEmpty())

            valueList.clear();

        valueList.add(val);

    }


    public void setSimpleDataElement(String val) {

        if(!valueList.isEmpty())

            valueList.clear();

        value = val;

        valueList.add(val);
    }

    
    /**
     * Returns the live list, not a copy.
     */
    public ArrayList getDataElementValue() {

        return valueList;
    }

    public int getTokenIdentifier() {

        return TokenIdentifier;
    }

    public String getSimpleDataElementValue() {

        return value;
    }


}
