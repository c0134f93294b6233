/*
 * Declares a contract for supplying an AWT Component as the editor's view.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.awt.Component;

public interface SchemaEditor {
    
    public Component getView();
}
