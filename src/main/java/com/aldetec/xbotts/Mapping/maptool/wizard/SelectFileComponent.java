/*
 * Wizard step that wraps a JFileChooser and remembers the chosen file across visits. Each time the
 * step is shown it rebuilds the chooser panel, disables Next until a file is picked, and hooks a
 * listener onto the wizard's Next button; that listener is unhooked again when the step is hidden.
 * Selection changes are tracked through a property listener on the chooser, and optional steps
 * leave the Next button alone.
 */
package com.aldetec.xbotts.Mapping.maptool.wizard;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class SelectFileComponent extends WizardComponent {
  protected SelectFileComponent(String name, String desc, Wizard wizard) {
    super(name, desc, wizard);

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.Y_AXIS));

    add(filePanel);
    add(buttonPanel);
  }

  public void wizardComponentHidden() {
    getWizard().getWizardView().nextButton.removeActionListener(nextActionListener);
  }

  JPanel filePanel = new JPanel();
  JPanel buttonPanel = new JPanel();

  JFileChooser chooser = new JFileChooser();

  /**
   * Runs on every visit, so the panel is emptied first to avoid stacking a second chooser, and a
   * required step starts with Next disabled until a selection arrives.
   */
  public void wizardComponentShown() {
    filePanel.removeAll();
    enableNext(false);

    chooser.setControlButtonsAreShown(false);
    chooser.setFileSelectionMode(selectionMode);
    // Removing before adding keeps a single registration of this listener however often the step
    // is shown.
    chooser.removePropertyChangeListener(fileSelectedListener);
    chooser.addPropertyChangeListener(fileSelectedListener);
    // A file kept from an earlier visit is reselected; otherwise the chooser opens in the
    // configured directory, which stays null unless setCurrentDirectory was called.
    if (selectedFile != null) {
      chooser.setSelectedFile(selectedFile);
    } else {
      chooser.setCurrentDirectory(currentDirectory);
    }
    filePanel.add(chooser);


    // Paired with the removal in wizardComponentHidden, so this listener only acts while this step
    // is visible.
    getWizard().getWizardView().nextButton.addActionListener(nextActionListener);

  }

  int selectionMode = JFileChooser.FILES_ONLY;

  public void setSelectionMode(int mode) {
    selectionMode = mode;
  }

  File currentDirectory = null;

  public void setCurrentDirectory(File current) {
    currentDirectory = current;
  }

  /**
   * Optional steps never change the Next button, so they can be passed without making a selection.
   */
  private void enableNext(boolean enable) {
    if (!isOptional()) {
      getWizard().setNextActionEnabled(enable);
    }
  }

  PropertyChangeListener fileSelectedListener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent evt) {
      // handle new file selection event
      if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
        JFileChooser chooser = (JFileChooser) evt.getSource();
        File curFile = chooser.getSelectedFile();
        // A new non-null selection is stored and unlocks Next; a cleared selection locks Next
        // again and keeps the previously stored file.
        if (curFile != null) {
          enableNext(true);
          selectedFile = chooser.getSelectedFile();
        } else {
          enableNext(false);
        }
      }
    }
  };

  /**
   * When Next is pressed, the chooser's current selection, null included, becomes the remembered
   * file.
   */
  ActionListener nextActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      selectedFile = chooser.getSelectedFile();
    }
  };

  File selectedFile;

  public File getSelectedFile() {
    return selectedFile;
  }

  protected void setSelectedFile(File selectedFile) {
    this.selectedFile = selectedFile;
  }

  /**
   * Routes listeners to the inner chooser rather than to this panel, which lets a caller watch
   * SELECTED_FILE_CHANGED_PROPERTY on the step itself.
   */
  public void addPropertyChangeListener(PropertyChangeListener l) {
    chooser.addPropertyChangeListener(l);
  }
}
