package com.aldetec.xbotts.Mapping.maptool.wizard;

import com.aldetec.xbotts.Mapping.translation.Translator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.w3c.dom.Element;

/** The wizard picks the source and target versions via XML Schema. The wizard loads the source schema into an
  * XML model and lets the user choose a starting element for the source. The wizard then loads the target schema into
  *  the model and lets the user chose a start target element. Finally the user picks the map file to save in the
  * map directory.
  *
  */
public class NewMapWizard extends Wizard {

  /**
   * Instance fields are initialised before this body runs, so every step component already exists
   * here. Each was built with this wizard while its view was still null.
   */
  public NewMapWizard(JFrame parent) {
    super(parent);

    // initialize the base locations to the schema repository
    selectSourceSchema.setCurrentDirectory(new File(Translator.SCHEMA_REPOSITORY));
    selectTargetSchema.setCurrentDirectory(new File(Translator.SCHEMA_REPOSITORY));
    selectSourceBasePath.setCurrentDirectory(new File(Translator.SCHEMA_REPOSITORY));
    selectSourceBasePath.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    selectSourceBasePath.setSelectedFile(new File(Translator.SCHEMA_REPOSITORY));
    selectTargetBasePath.setCurrentDirectory(new File(Translator.SCHEMA_REPOSITORY));
    selectTargetBasePath.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    selectTargetBasePath.setSelectedFile(new File(Translator.SCHEMA_REPOSITORY));
    // Optional steps never change the Next button, so these two can be passed with no selection.
    // The preset selection means the base directory defaults to the schema repository.
    selectTargetBasePath.setOptional(true);
    selectSourceBasePath.setOptional(true);

    saveComponent.setCurrentDirectory(new File(Translator.MAP_REPOSITORY));

    // Finish is enabled as soon as the save chooser holds a file. Nothing here disables it again
    // when the selection clears.
    saveComponent.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
          JFileChooser chooser = (JFileChooser) evt.getSource();
          if (chooser.getSelectedFile() != null) {
            setFinishActionEnabled(true);
          }
        }
      }
    });

    // add the component screens to the wizard
    super.addWizardComponent(selectSourceSchema);
    // This order fixes the step numbers and Back/Next order. The save step must stay last: Finish
    // is enabled only on the last step, and its default name reads both schema files chosen
    // earlier.
    super.addWizardComponent(loadSource);
    super.addWizardComponent(selectSourceBasePath);
    super.addWizardComponent(selectTargetSchema);
    super.addWizardComponent(loadTarget);
    super.addWizardComponent(selectTargetBasePath);
    super.addWizardComponent(saveComponent);

  }

  /** Optional base directory for source includes/imports.
    *
    */
  SelectFileComponent selectSourceBasePath =
      new SelectFileComponent("Select path", "Select base path for source includes/imports", this);

  /** The source schema.
    *
    */
  SelectFileComponent selectSourceSchema = new SelectFileComponent("Select Schema", "Select source Schema.", this);

  /** Optional base directory for target includes/imports.
    *
    */
  SelectFileComponent selectTargetBasePath =
      new SelectFileComponent("Select path", "Select base path for target includes/imports", this);

  /** The target schema.
    *
    */
  SelectFileComponent selectTargetSchema = new SelectFileComponent("Select Schema", "Select target Schema.", this);

  /** Source root element.
    *
    */
  LoadSourceSchemaComponent loadSource =
      new LoadSourceSchemaComponent("Load Source Schema", "Select source Schema's root element.", this);

  /** Target root element.
    *
    */
  LoadTargetSchemaComponent loadTarget =
      new LoadTargetSchemaComponent("Load Target Schema", "Select target Schema's root element.", this);

  /** Save the generated map either to a new file or over an existing one.
    *
    */
  SaveMapComponent saveComponent = new SaveMapComponent("Save Map", "Save Map file", this);

  /** On finish first check to see if the map file already exists. If it does then prompt the user for overwrite. If it
    * is okay, then close the wizard.
    */
  public void finish() {
    // A null map or a file that does not exist passes overwrite and the dialog is disposed.
    if (overwrite(getMap())) {
      getWizardView().dispose();
    }
  }

  /**
   *
   * @return The base directory for source includes/imports.
   */
  public File getSourceBaseDir() {
    // Defaults to the schema repository unless the user picked another directory.
    return selectSourceBasePath.getSelectedFile();
  }

  /**
   *
   * @return The base directory for target includes/imports.
   */
  public File getTargetBaseDir() {
    return selectTargetBasePath.getSelectedFile();
  }

  /**
   *
   * @return The source schema file.
   */
  public File getSourceSchemaFile() {
    return selectSourceSchema.getSelectedFile();
  }

  /**
   *
   * @return The target schema file.
   */
  public File getTargetSchemaFile() {
    return selectTargetSchema.getSelectedFile();
  }

  /**
   *
   * @return The source root element.
   */
  public Element getSourceRootElement() {
    return loadSource.getRootElement();
  }

  /**
   *
   * @return The target root element.
   */
  public Element getTargetRootElement() {
    return loadTarget.getRootElement();
  }

  /**
   *
   * @return The map file we will potentially save.
   */
  public File getMap() {
    return saveComponent.getSelectedFile();
  }

  /** The wizard can only finish once a map file has been selected.
    *
    * @return true if a map file has been selected.
    */
  public boolean canFinish() {
    // Finish is allowed only once a map file is selected, whether chosen by the user or derived on
    // the save step.
    if (getMap() == null) {
      return false;
    } else {
      return true;
    }
  }
}
