package com.aldetec.xbotts.Mapping.datasource.edifact;

import java.util.ArrayList;

/**
 * Keeps data elements twice, in listOfDE and as a chain linked through setNextDataElement;
 * addNewDataElement updates both, so they stay in the same order.
 */
public class SegmentData extends SegmentNode {

    private DataElement head, tail;
    private int elementCount = 0;
    private int TokenIdentifier = TokenIdentity.SEGMENT;
    private  ArrayList listOfDE = new ArrayList();


    public SegmentData(String val) {

        super(val);
    }


    public DataElement  first() {

        return head;
    }

    /**
     * Returns tail without removing
     */
    public DataElement  last() {

        return tail;
    }

    /**
     * Add element to back of list
     */
    public void addNewDataElement(DataElement newDataElement) {

        // elementCount goes up only at the end of this method, so isEmpty still sees the old count
        // and the first element takes the head branch.
        listOfDE.add(newDataElement);
        if (isEmpty()) {

            // head and tail point to element
            head = newDataElement;
            tail = newDataElement;
        } else {

            // element goes after tail
            tail.setNextDataElement( newDataElement);
            // element becomes tail
            tail = newDataElement;
        } // end if

        elementCount++;
    }

    /**
     * Get size of list
     */
    public int size() {

        return elementCount;
    }


    /**
          * Retrieves element
     */

   public DataElement getDataElement(int index) {

         // The last element comes straight from tail without walking the chain.
         if( index == size()-1 ) {             // if index specifies last element
             return tail;
         }
         DataElement temp = head;                // start at the beginning

          // Follows index links from head, so the cost grows with index; index 0 returns head.
          for ( int i = 0; i < index; i++ ) {
             temp = temp.getNextDataElement();
         } // end for

         return temp; // return index-th element
     } // end getDataElement method


    /**
     * Is list empty?
     */
    public boolean isEmpty() {

        if (elementCount == 0) {

            return true;
        }

        return false;
    }


    public int getTokenIdentifier() {

        return TokenIdentifier;
    }

    public ArrayList getListOfDataElement() {
        return listOfDE;
    }
}
