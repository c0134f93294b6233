/*
 * Modal dialog that holds the wizard's layout: a top row with a titled step list on the left and a
 * content panel on the right, above a right-aligned row of Back, Next, Finish and Cancel buttons.
 * The panels and buttons are public fields that Wizard fills, gives actions to and enables
 * directly. Closing the window from its title bar does nothing, so the dialog only goes away
 * through code such as the Cancel action.
 */
package com.aldetec.xbotts.Mapping.maptool.wizard;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * View class for Wizard user selectable option window.
 * This class just has the view so <code>Wizard</code> and <code>WizardComponent</code> can be extended without altering view.
 */
@SuppressWarnings("serial")
public class WizardView extends JDialog {

  /** Constructor.
    *
    */
  public WizardView(Frame parent, boolean modal) {
    super(parent, modal);
    // Together with the empty closeDialog, this makes the window's close box do nothing.
    super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    initComponents();
  }

  /** GUI Components
    *
    */
  public JPanel topPanel;
  public JPanel leftPanel;
  public JPanel rightPanel;
  public JPanel bottomPanel;
  public JPanel listPanel;
  public JButton backButton;
  public JButton nextButton;
  public JButton finishButton;
  public JButton cancelButton;

  /** Initialize all GUI components.
    *
    */
  private void initComponents() { // GEN-BEGIN:initComponents

    topPanel = new JPanel();
    leftPanel = new JPanel();
    listPanel = new JPanel();
    rightPanel = new JPanel();
    bottomPanel = new JPanel();
    backButton = new JButton();
    nextButton = new JButton();
    finishButton = new JButton();
    cancelButton = new JButton();

    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        closeDialog(evt);
      }
    });

    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));

    leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    leftPanel.setBorder(new TitledBorder("Steps"));

    // Caps the step list at 200 pixels wide so the right panel receives the remaining width.
    leftPanel.setMaximumSize(new Dimension(200, 32767));

    listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));

    leftPanel.add(listPanel);

    topPanel.add(leftPanel);

    // Wizard swaps each step's panel in and out of this panel as the user moves between steps.
    rightPanel.setBorder(new TitledBorder("Select files/directories"));

    topPanel.add(rightPanel);

    getContentPane().add(topPanel);

    bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

    // Limits the button row to 60 pixels high so the vertical BoxLayout gives the extra height to
    // the top panel.
    bottomPanel.setMaximumSize(new Dimension(32767, 60));

    backButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    // This text is replaced when Wizard sets an action, since the button takes its label from the
    // action's name.
    backButton.setText("< Back");

    bottomPanel.add(backButton);

    nextButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    nextButton.setText("Next >");

    bottomPanel.add(nextButton);

    finishButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    finishButton.setText("Finish");

    bottomPanel.add(finishButton);

    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    cancelButton.setText("Cancel");

    bottomPanel.add(cancelButton);

    getContentPane().add(bottomPanel);

    // Sizes the dialog to its contents; Wizard later sets an explicit 800 by 650 size before
    // showing it.
    pack();
  } // GEN-END:initComponents

  /** Ignores window close requests; the wizard is closed through its buttons.
    *
    */
  private void closeDialog(WindowEvent evt) { // GEN-FIRST:event_closeDialog
  } // GEN-LAST:event_closeDialog


}
