/*
 * Wizard step that lets the user gather files and folders into a list, shown as a file chooser
 * stacked above a ChosenFileList. Resources can be preloaded with addResource before the step is
 * shown. Each showing rebuilds the panel and hands the chooser to the list, so the list's Add
 * button reads the chooser's current selection. getSelectedResources returns the list's live file
 * collection.
 */
package com.aldetec.xbotts.Mapping.maptool.wizard;

import java.awt.FlowLayout;
import java.io.File;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class AddResourcesComponent extends WizardComponent {
    protected AddResourcesComponent(String name, String desc, Wizard wizard) {
        super(name, desc, wizard);
        
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.Y_AXIS));
        add(filePanel);
    }

    
	public void wizardComponentHidden() {
	}

    public void addResource(File resource ) {
        chosenFiles.addFile(resource);
    }

    public void setCurrentDirectory(File current) {
        fileChooser.setCurrentDirectory(current);
    }
    
    public void setSelectedFile(File selected) {
        fileChooser.setSelectedFile(selected);
    }
    
    ChosenFileList chosenFiles = new ChosenFileList();
    JFileChooser fileChooser = new JFileChooser();
    JPanel buttonPanel  = new JPanel();
    JPanel filePanel = new JPanel();
    
    /* (non-Javadoc)
     * @see com.aldetec.xbotts.Mapping.maptool.wizard.WizardComponent#wizardComponentShown()
     */
    public void wizardComponentShown() {
        filePanel.removeAll();
        // The chooser's own approve and cancel buttons are hidden; files are picked only through
        // the list's Add button.
        fileChooser.setControlButtonsAreShown(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chosenFiles.setFileChooser(fileChooser);
        filePanel.add(fileChooser);
        filePanel.add(chosenFiles);
    }

    public List getSelectedResources() {
        return chosenFiles.getFiles();
    }

}
