/*
 * Holds the source text and a list of segments in the order they were added; getSegment returns
 * the list itself, so changes callers make to it show in the message.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

import java.util.ArrayList;

public class MessageData implements Message{

    protected String value;
    protected ArrayList segmentList = new ArrayList();
    
    
    public MessageData(String val)
    {
        value = val;
    }
    
    public void addNewSegment(Segment newSegment)
    {
        segmentList.add(newSegment);
        
    }
    
    public ArrayList getSegment()
    {
        return segmentList;
    }
    public String getMessageString()
    {
        return value;
    }
}
