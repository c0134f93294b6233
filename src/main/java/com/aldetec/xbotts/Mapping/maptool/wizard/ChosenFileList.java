/*
 * Panel holding an ordered list of chosen files, with Add and Remove actions set onto a
 * ChosenFilesView. Add takes the current selection of the chooser given by setFileChooser, so that
 * setter must run before Add is pressed. The files list and the displayed contents gain or lose
 * each entry together.
 */
package com.aldetec.xbotts.Mapping.maptool.wizard;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

class ChosenFileList extends JPanel {
	ChosenFilesView view;
	
	ChosenFileList() {
		view = new ChosenFilesView();

		view.addButton.setAction(new AbstractAction("Add") {
			public void actionPerformed(ActionEvent e) {
				File f = chooser.getSelectedFile();
                addFile(f);
			}
			
		});
		
		view.removeButton.setAction(new AbstractAction("Remove") {
			public void actionPerformed(ActionEvent e) {
				// An index of -1 means no row is selected, so Remove then does nothing.
				if (list.getSelectedIndex() != -1) {
					files.remove(list.getSelectedValue());
					list.getContents().remove(list.getSelectedIndex());
				}
			}
		});

		
		view.listScrollPane.setPreferredSize(new Dimension(400,100));
		list.setCellRenderer(new FileCellRenderer());
		view.listScrollPane.getViewport().setView(list);
		add(view);
	}
	
	MutableList list = new MutableList();
	
	
	JFileChooser chooser;
	protected void setFileChooser(JFileChooser chooser) {
		this.chooser = chooser;
	}
    
    ArrayList files = new ArrayList();
    public List getFiles() {
        return files;
    }
    
    public void addFile(File f) {
        // A null selection, or a file already displayed (found by File.equals), is ignored, so
        // each file appears once.
        if( f == null ) return;
        if (list.getContents().contains(f)) return;
        files.add(f);
        list.getContents().addElement(f);
        
    }
    
    public void addFiles(File[] f) {
        for (int i=0; i<f.length;i++) {
            addFile(f[i]) ;
        }
    }
}
