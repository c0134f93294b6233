/*
 * Contract for an EDIFACT segment: an ordered chain of data elements reached by first, last or
 * index, a link to the following segment, the raw segment text and a token code.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

import java.util.ArrayList;

public interface Segment {

    public DataElement first();
    public DataElement last();

    public void addNewDataElement(DataElement newDataElement);

    public int size();
    public DataElement getDataElement(int index);
    public boolean isEmpty();

    public Segment getNextSegment();
    public void setNextSegment(Segment nextSegment);

    public String getSegmentString();

    public int getTokenIdentifier();
    public ArrayList getListOfDataElement();
}
