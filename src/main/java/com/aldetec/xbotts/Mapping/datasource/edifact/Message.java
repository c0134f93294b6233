/*
 * Ordered segment list built up while an interchange is parsed, together with the message's source
 * text.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

import java.util.ArrayList;

public interface Message {

    public void addNewSegment(Segment ns);                    
    public ArrayList getSegment();
    public String getMessageString();
    
}
