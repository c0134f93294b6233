/*
 * Builds the non-modal Find dialog whose controls SearchController reads and listens to. It has an
 * editable history combo for the search text, checkboxes choosing what to search (source and
 * target on, macros off by default) and match options (case and whole text, both off). Field
 * initializers create the components; the constructor then runs jbInit to set texts, sizes and
 * borders and to place everything in GridBag grids, and finally packs. The fields are
 * package-private so the controller in the same package can reach them.
 */
package com.aldetec.xbotts.Mapping.maptool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class SearchDlg extends JDialog {
    JPanel panel1 = new JPanel();
    JButton cmdFindNext = new JButton();
    JButton cmdCancel = new JButton();
    JLabel lblFindWhat = new JLabel();
    JComboBox cboSearchString = new JComboBox();
    JPanel pnlTypes = new JPanel();
    Border border1;
    TitledBorder titledBorder1;
    JCheckBox chkAttributesAtSource = new JCheckBox();
    JCheckBox chkAttributesAtTarget = new JCheckBox();
    JCheckBox chkMacros = new JCheckBox();
    JPanel pnlSettings = new JPanel();
    Border border2;
    TitledBorder titledBorder2;
    JCheckBox chkMatchCase = new JCheckBox();
    JCheckBox chkMatchWholeTextOnly = new JCheckBox();

    public SearchDlg(Frame f) {
        // The false flag makes the dialog non-modal, so the main window stays usable while it is
        // open. If jbInit throws, the stack trace is printed and pack is skipped.
        super(f, "Find", false);
        try {
            jbInit();
            pack();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        border1 = BorderFactory.createEmptyBorder();
        // Both group boxes use an etched border with a white highlight and a grey shadow, titled
        // Types and Settings.
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
            new Color(156, 156, 158)), "Types");
        border2 = BorderFactory.createEtchedBorder(Color.white,
            new Color(156, 156, 158));
        titledBorder2 = new TitledBorder(border2, "Settings");
        panel1.setLayout(new GridBagLayout());
        cmdFindNext.setMaximumSize(new Dimension(91, 25));
        cmdFindNext.setMinimumSize(new Dimension(91, 25));
        // Both buttons prefer 100x25, so they render at the same width despite their different
        // minimum and maximum sizes.
        cmdFindNext.setPreferredSize(new Dimension(100, 25));
        // Alt+F triggers Find Next.
        cmdFindNext.setMnemonic('F');
        cmdFindNext.setText("Find Next");
        cmdFindNext.setDefaultCapable(true);
        cmdCancel.setMaximumSize(new Dimension(75, 25));
        cmdCancel.setMinimumSize(new Dimension(75, 25));
        cmdCancel.setPreferredSize(new Dimension(100, 25));
        cmdCancel.setText("Cancel");
        // Alt+N moves focus to the combo, because setLabelFor ties the label to it.
        lblFindWhat.setDisplayedMnemonic('N');
        lblFindWhat.setLabelFor(cboSearchString);
        lblFindWhat.setText("Find what:");
        cboSearchString.setMaximumSize(new Dimension(32767, 25));
        cboSearchString.setMinimumSize(new Dimension(124, 25));
        cboSearchString.setPreferredSize(new Dimension(124, 25));
        // Editable so that any text can be typed. The controller reads the editor's item rather
        // than the selection, and adds each searched string to the list.
        cboSearchString.setEditable(true);
        pnlTypes.setBorder(titledBorder1);
        pnlTypes.setLayout(new GridBagLayout());
        chkAttributesAtSource.setText("Elements/Attributes (Source)");
        chkAttributesAtSource.setSelected(true);
        chkAttributesAtTarget.setText("Elements/Attributes (Target)");
        chkAttributesAtTarget.setSelected(true);
        chkMacros.setText("Macros");
        pnlSettings.setBorder(titledBorder2);
        pnlSettings.setLayout(new GridBagLayout());
        chkMatchCase.setText("Match case");
        chkMatchWholeTextOnly.setText("Match whole text only");
        chkMatchWholeTextOnly.setSelected(false);
        // With resizing off, the size that pack computes is final.
        setResizable(false);
        // Pressing Enter anywhere in the dialog activates Find Next.
        getRootPane().setDefaultButton(cmdFindNext);
        // Row 0 holds the label, the combo spanning columns 1 and 2, and Find Next in column 3.
        // Row 1 holds Types in column 1, Settings in column 2 and Cancel in column 3.
        panel1.add(cmdFindNext,
                   new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                                          , GridBagConstraints.CENTER,
                                          GridBagConstraints.NONE,
                                          new Insets(25, 25, 0, 25), 0, 0));
        panel1.add(cmdCancel,
                   new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
                                          , GridBagConstraints.NORTH,
                                          GridBagConstraints.NONE,
                                          new Insets(5, 25, 0, 25), 0, 0));
        panel1.add(lblFindWhat,
                   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                          , GridBagConstraints.CENTER,
                                          GridBagConstraints.NONE,
                                          new Insets(25, 25, 0, 5), 0, 0));
        // Weight 1.0 with horizontal fill lets the combo stretch across both of its columns.
        panel1.add(cboSearchString,
                   new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
                                          , GridBagConstraints.CENTER,
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(25, 0, 0, 0), 0, 0));
        // Types and Settings each take weight 0.5, so columns 1 and 2 under the combo share any
        // extra width equally. The 25-pixel bottom inset pads the lower edge.
        panel1.add(pnlTypes,
                   new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0
                                          , GridBagConstraints.CENTER,
                                          GridBagConstraints.BOTH,
                                          new Insets(0, 0, 25, 0), 0, 0));
        pnlTypes.add(chkAttributesAtSource,
                     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                            , GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
        pnlTypes.add(chkAttributesAtTarget,
                     new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                            , GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
        pnlTypes.add(chkMacros,
                     new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                            , GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
        panel1.add(pnlSettings,
                   new GridBagConstraints(2, 1, 1, 1, 0.5, 0.0
                                          , GridBagConstraints.CENTER,
                                          GridBagConstraints.BOTH,
                                          new Insets(0, 0, 25, 0), 0, 0));
        pnlSettings.add(chkMatchCase,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                               , GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(0, 0, 0, 0), 0, 0));
        pnlSettings.add(chkMatchWholeTextOnly,
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                               , GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(0, 0, 0, 0), 0, 0));
        // The content pane's BorderLayout places the grid panel at the West edge.
        getContentPane().add(panel1, BorderLayout.WEST);
    }
}
