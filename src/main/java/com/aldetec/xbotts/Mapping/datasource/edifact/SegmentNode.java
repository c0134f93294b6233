/*
 * Base for segments that holds the raw segment text and a link to the next segment; getValue and
 * getSegmentString return the same text, and the one-argument constructor leaves the link null.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

public abstract class SegmentNode implements Segment{

    protected String value;
    protected Segment next;

    public SegmentNode(String val)
    {
        this(val, null);
    }

    public SegmentNode(String val, Segment nextSegment)
    {
        this.value = val;
        this.next = nextSegment;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String val)
    {

        value = val;
    }


    public Segment getNextSegment()
    {
        return next;
    }

    public void setNextSegment(Segment nextSegment)
    {


        next = nextSegment;
    }

    public String getSegmentString()
    {

        return value;
    }
}
