package com.aldetec.xbotts.Mapping.maptool.wizard;

import java.io.File;

/**
 * Populates a list of root elements contained in source translation schema and
 * and builds the list of elements from it.
 */
public class LoadSourceSchemaComponent extends LoadSchemaComponent {
 
    public LoadSourceSchemaComponent(String name, String desc, Wizard wizard) {
        super(name, desc, wizard);
    }
    /**
     * The owning wizard must be a NewMapWizard or this cast fails. Returns its source schema.
     */
    public File getSchemaFile() {
        return ((NewMapWizard)getWizard()).getSourceSchemaFile();
    }
}
