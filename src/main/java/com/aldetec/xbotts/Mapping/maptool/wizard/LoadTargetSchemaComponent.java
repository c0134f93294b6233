package com.aldetec.xbotts.Mapping.maptool.wizard;

import java.io.File;

/**
 * Populates a list of root elements contained in target translation schema and
 * and builds the list of elements from it.
 */
public class LoadTargetSchemaComponent extends LoadSchemaComponent {
    
    public LoadTargetSchemaComponent(String name, String desc, Wizard wizard) {
        super(name, desc, wizard);
    }

    /**
     * The owning wizard must be a NewMapWizard or this cast fails. Returns its target schema.
     */
    public File getSchemaFile() {
        return ((NewMapWizard)getWizard()).getTargetSchemaFile();
    }
}
