package com.aldetec.xbotts.Mapping.datasource.edifact;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A data element that was split on the component separator. It holds its components in the order
 * they were added and reports their values as one flat list.
 */
public class CompositeDataElement extends DataElementNode{
    private ArrayList valueList = new ArrayList();
    private ArrayList componentDataElement = new ArrayList();
    /**
     * writeDocument treats every identifier other than 6 as composite.
     */
    private int TokenIdentifier = TokenIdentity.COMPOSITE_DATA_ELEMENT;
    
    /**
     * Constructor
     * @param val compositeDataElement value.
     */
    public CompositeDataElement(String val)
    {
        // getCompositeDataElement passes the raw element text without its trailing separator, with
        // escapes still in place.
        super(val);
    }
    
    /**
     * This method is a mutator for value.
     * @param val  
     */
    public void setComponentDataElement(String val)
    {
        value = val;
    }
    
    /**
     * Accessor for data element.
     * @return value ArrayList containg a collection of data element values.
     */
    public ArrayList getDataElementValue()
    {
        // Collects every component's values into valueList, in the order the components were
        // added.
        valueList = new ArrayList();
        Iterator componentIterator = componentDataElement.iterator();
        while (componentIterator.hasNext()) {
            DataElement component = (DataElement) componentIterator.next();
            ArrayList componentValueList = component.getDataElementValue();
        
            Iterator valueIterator = componentValueList.iterator();
            while (valueIterator.hasNext()) {
                String componentValue = (String) valueIterator.next();
                valueList.add(componentValue);
            }
        }
        
        return valueList;
    }
    
    /**
     * This mutator method adds cde to the componentDataElement ArrayList.
     * @param cde DataElement.
     */
    public void addComponentDataElement(DataElement cde)
    {
        componentDataElement.add(cde);
    }
    
    /**
     * This mutator method removes cde from the componentDataElement ArrayList.
     * @param cde DataElement.
     */
    public void removeComponentDataElement(DataElement cde)
    {
        componentDataElement.remove(cde);
    }
    
    /**
     * Accessor Method for tokenIdentifier.
     * @return TokenIdentifier identifier for a token.
     */
    public int getTokenIdentifier()
    {
        return TokenIdentifier;
    }

}
