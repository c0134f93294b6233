/*
 * Builds a dialog with an etched, empty top panel above a fixed-height row holding select and
 * cancel buttons. The constructor passes the owner and modality to JDialog. initComponents then
 * creates the components, adds them in order to a vertical box and packs. Closing the window only
 * hides and disposes the dialog, so the program keeps running. Public fields let other code fill
 * topPanel and react to the buttons.
 */
package com.aldetec.xbotts.Mapping.maptool;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class RootSelectorDialogView extends JDialog {
    public JPanel buttonPanel;
    public JPanel topPanel;
    public JButton selectButton;
    public JButton cancelButton;

    public RootSelectorDialogView(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        this.topPanel = new JPanel();
        this.buttonPanel = new JPanel();
        this.selectButton = new JButton();
        this.cancelButton = new JButton();

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
        this.topPanel.setLayout(new BoxLayout(this.topPanel, BoxLayout.X_AXIS));

        this.topPanel.setBorder(new EtchedBorder());
        getContentPane().add(this.topPanel);

        // Caps the button row at 60 pixels high when the vertical box resizes it, while 32767
        // leaves its width effectively unbounded.
        this.buttonPanel.setMaximumSize(new Dimension(32767, 60));
        this.buttonPanel.setPreferredSize(new Dimension(10, 60));
        this.selectButton.setText("select");

        this.buttonPanel.add(this.selectButton);

        this.cancelButton.setText("cancel");

        this.buttonPanel.add(this.cancelButton);

        getContentPane().add(this.buttonPanel);
        pack();

    }

    /**
     * Hides the dialog and then disposes it, releasing its window resources without exiting the
     * program.
     */
    final void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    public static void main(String[] args) {
        new RootSelectorDialogView(new JFrame(), true).show();
    }
}
