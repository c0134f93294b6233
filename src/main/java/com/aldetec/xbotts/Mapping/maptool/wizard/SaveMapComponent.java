package com.aldetec.xbotts.Mapping.maptool.wizard;

import com.aldetec.xbotts.Mapping.translation.Translator;

import java.io.File;

public class SaveMapComponent extends SelectFileComponent {

  NewMapWizard wiz;

  public SaveMapComponent(String name, String desc, Wizard wizard) {
    super(name, desc, wizard);

    wiz = (NewMapWizard) wizard;
  }

  public void wizardComponentShown() {
    // A default name is derived only when none is set, so a name already chosen is kept when the
    // user returns here.
    if (super.getSelectedFile() == null) {
      String sourceName = wiz.getSourceSchemaFile().getName();
      String targetName = wiz.getTargetSchemaFile().getName();

      // Uses the text before the first dot of each schema name, or the whole name if it has no dot.
      // For example, "po.xsd" and "invoice.xsd" give "po2invoice.xml".
      String mapFileName = (sourceName.indexOf(".") < 0 ? sourceName : sourceName.substring(0,
          sourceName.indexOf("."))) + "2" + (targetName.indexOf(".") < 0 ? targetName
          : targetName.substring(0, targetName.indexOf("."))) + ".xml";

      super.setSelectedFile(new File(Translator.MAP_REPOSITORY + File.separator + mapFileName));
    }

    // Runs after the default is set so the chooser opens on that file.
    super.wizardComponentShown();
  }
}
