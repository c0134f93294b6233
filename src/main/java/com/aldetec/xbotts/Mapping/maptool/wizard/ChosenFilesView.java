/*
 * Builds the layout that ChosenFileList fills in: a titled border around a row of left-aligned Add
 * and Remove buttons above a scroll pane preferred at 400 by 100. The buttons get no text or
 * action here; the owner supplies both, and the owner also places the list inside the scroll pane.
 * The add button's own listener forwards to a handler with an empty body, so pressing Add has
 * effect only through the action set later.
 */
package com.aldetec.xbotts.Mapping.maptool.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class ChosenFilesView extends JPanel {
    /**
     * These fields are public so the owning panel can set actions and the list view directly.
     */
    public JButton addButton;
    public JPanel jPanel2;
    public JButton removeButton;
    public JScrollPane listScrollPane;

    /** Constructor creates a new ChosenFilesView */
    public ChosenFilesView() {
        initComponents();
    }

    private void initComponents() {
        jPanel2 = new JPanel();
        addButton = new JButton();
        removeButton = new JButton();
        listScrollPane = new JScrollPane();
        setLayout(new BorderLayout());
        
        setBorder(new TitledBorder(null,"Chosen Files/Folders"));
                jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
                
                        addButton.setFont(new Font("Dialog", Font.PLAIN, 12));
                        addButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent evt) {
                                addButtonActionPerformed(evt);
                            }
                        });
                        
                        jPanel2.add(addButton);
                        
                        removeButton.setFont(new Font("Dialog", Font.PLAIN, 12));
                        jPanel2.add(removeButton);
                        
                        add(jPanel2, BorderLayout.NORTH);
                        listScrollPane.setPreferredSize(new Dimension(400, 100));
                        add(listScrollPane, BorderLayout.CENTER);
        }

    private void addButtonActionPerformed(ActionEvent evt) {
        
    }

}
