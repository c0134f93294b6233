package com.aldetec.xbotts.Mapping.datasource.edifact;

/**
 * Holds an element's text and an optional link to the next element. The one-argument constructor
 * leaves next as null.
 */
public abstract class DataElementNode implements DataElement {
    protected String value;
    protected DataElement next;

    /**
     * Constructor
     * @param val String.
     */
    public DataElementNode(String val)
    {
        this(val, null);
    }

    /**
     * Constructor
     * @param val String.
     * @param n DataElementNode.
     */
    public DataElementNode(String val, DataElementNode n)
    {
        this.value = val;
        this.next= n;
    }

    /**
     * Gets DataElement.
     * @return next DataElement
     */
    public DataElement getNextDataElement()
    {
        return next;
    }
    
    /**
     * Mutator for DataElementNode next
     * @param n DataElementNode
     */
    public void setNextDataElement(DataElement n)
    {
        // Takes any DataElement, while the two-argument constructor only accepts a
        // DataElementNode.
        next = n;
    }
    
    /**
     * Accessor for DataElementNode value of type string
     * @return string String.
     */
    public String getDataElementString()
    {
        return value;
    }
}
