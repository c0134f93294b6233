/*
 * Read-only list model over a fixed list of schema elements, used to offer root-element choices.
 */
package com.aldetec.xbotts.Mapping.maptool.wizard;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

/**
 * Root element selecton list model for LoadSchemaComponent list.
 */
class ElementListModel implements ListModel {
    ArrayList elements;
    public ElementListModel( ArrayList elements ) {
        this.elements = elements;
    }
    
    /**
     * No listeners are kept, so later changes to the backing list are not announced to the JList.
     */
    public void addListDataListener( ListDataListener listDataListener ) {
    }
    
    public Object getElementAt( int index) {
        return elements.get( index );
    }
    
    public int getSize() {
        return elements.size();
    }
    
    public void removeListDataListener(ListDataListener listDataListener) {
    }  
}
