/*
 * Builds the main Swing window of a map-building tool. initComponents creates the menus, toolbars
 * and panels and nests them into a vertical stack: a toolbar row sits above a split pane, whose
 * top half holds the map view and status bar and whose bottom half holds a console panel. The
 * widgets are kept in protected fields so subclasses can reach them once construction ends. The
 * only listener attached here is the window listener: closing the window goes through exitForm to
 * exit, which hands shutdown to the MapToolController singleton.
 */
package com.aldetec.xbotts.Mapping.maptool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;

public class MapToolView extends JFrame {
    Properties props;
    String properties;
    
    /**
     * All layout happens synchronously in the constructor, so every widget field is non-null by
     * the time the constructor returns.
     */
    public MapToolView() {
	initComponents();
    }

    //---------------------------------------------------------------------------
    private void initComponents() {
    
        jMenuBar1 = new JMenuBar();
        fileMenu = new JMenu();
        newFileMenuItem = new JMenuItem();
        jSeparator1 = new JSeparator();
        openFileMenuItem = new JMenuItem();
        openRecentMenu = new JMenu();
        jSeparator2 = new JSeparator();
        saveAsFileMenuItem = new JMenuItem();
        saveFileMenuItem = new JMenuItem();
        jSeparator4 = new JSeparator();
        printItem = new JMenuItem();
        jSeparator3 = new JSeparator();
        quitMenuItem = new JMenuItem();
        editMenu = new JMenu();
        undoMenuItem = new JMenuItem();
        redoMenuItem = new JMenuItem();
        jSeparator5 = new JSeparator();
        findMenuItem = new JMenuItem();
        buildMenu = new JMenu();
        buildMenuItem = new JMenuItem();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jToolBar1 = new JToolBar();
        fileNewButton = new JButton();
        fileOpenButton = new JButton();
        saveButton = new JButton();
        saveAsButton = new JButton();
        printButton = new JButton();
        jToolBar3 = new JToolBar();
        jarButton = new JButton();
        importJarButton = new JButton();
        jToolBar2 = new JToolBar();
        undoButton = new JButton();
        redoButton = new JButton();
        jToolBar21 = new JToolBar();
        compileButton = new JButton();
        runButton = new JButton();
        jSplitPane1 = new JSplitPane();
        mapPanel = new JPanel();
        jPanel6 = new JPanel();
        jPanel7 = new JPanel();
        sourceExpandToggle = new JToggleButton();
        jPanel8 = new JPanel();
        jPanel9 = new JPanel();
        targetExpandToggle = new JToggleButton();
        jScrollPane1 = new JScrollPane();
        mappingPanel = new PrintPanelBean();
        macroPanel = new JPanel();
        jPanel4 = new JPanel();
        statusPanel = new JPanel();
        statusLabel = new JLabel();
        consolePanel = new JPanel();

        // Min, preferred and max heights are all 20 px, which pins the bar's height; the width of
        // 0 leaves the width to the layout.
        jMenuBar1.setMaximumSize(new Dimension(0, 20));
        jMenuBar1.setMinimumSize(new Dimension(0, 20));
        jMenuBar1.setPreferredSize(new Dimension(0, 20));

        fileMenu.setText("File");
        // Menu titles use 10 pt, and items use 12 pt.
        fileMenu.setFont(new Font("Dialog", Font.PLAIN, 10));

        newFileMenuItem.setFont(new Font("Dialog", Font.PLAIN, 12));
        newFileMenuItem.setText("new map");
        
        // Separators split the File menu into groups: new, open, save, print and the last item.
        fileMenu.add(newFileMenuItem);
        fileMenu.add(jSeparator1);

        openFileMenuItem.setFont(new Font("Dialog", Font.PLAIN, 12));
        openFileMenuItem.setText("open map");
        
        fileMenu.add(openFileMenuItem);

        openRecentMenu.setText("Menu");
        fileMenu.add(openRecentMenu);
        fileMenu.add(jSeparator2);

        saveAsFileMenuItem.setFont(new Font("Dialog", Font.PLAIN, 12));
        saveAsFileMenuItem.setText("save as");
        
        fileMenu.add(saveAsFileMenuItem);

        saveFileMenuItem.setFont(new Font("Dialog", Font.PLAIN, 12));
        saveFileMenuItem.setText("save");
        
        fileMenu.add(saveFileMenuItem);
        fileMenu.add(jSeparator4);

        printItem.setText("print");
        
        fileMenu.add(printItem);
        fileMenu.add(jSeparator3);

        quitMenuItem.setFont(new Font("Dialog", Font.PLAIN, 12));
        quitMenuItem.setText("save");
        
        fileMenu.add(quitMenuItem);

        jMenuBar1.add(fileMenu);

        editMenu.setText("Edit");
        editMenu.setFont(new Font("Dialog", Font.PLAIN, 10));

        undoMenuItem.setFont(new Font("Dialog", Font.PLAIN, 12));
        undoMenuItem.setText("undo");
        
        editMenu.add(undoMenuItem);

        redoMenuItem.setFont(new Font("Dialog", Font.PLAIN, 12));
        redoMenuItem.setText("redo");
        
        editMenu.add(redoMenuItem);
        editMenu.add(jSeparator5);

        
        findMenuItem.setText("Item");
        editMenu.add(findMenuItem);

        jMenuBar1.add(editMenu);

        buildMenu.setText("Build");
        buildMenu.setFont(new Font("Dialog", Font.PLAIN, 10));

        buildMenuItem.setText("Build");
        buildMenu.add(buildMenuItem);

        jMenuBar1.add(buildMenu);

        
        // The content pane stacks its children top to bottom; jPanel2 is the only child added, so
        // it fills the window.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        setTitle("Map Builder");
        setName("Map Builder");
        // windowClosing runs before the frame's default close operation, which is not changed here
        // and still applies after the listener returns.
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent evt) {
                    exitForm(evt);
                }
            }
                          );

        jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.Y_AXIS));

        // Toolbars line up left to right in this row. The fixed 45 px height leaves room for the
        // 30 px buttons plus the flow layout's default 5 px gaps above and below.
        jPanel3.setLayout(new FlowLayout(FlowLayout.LEFT));

        jPanel3.setMinimumSize(new Dimension(0, 45));
        jPanel3.setPreferredSize(new Dimension(0, 45));
        // Non-floatable toolbars cannot be dragged out of the row.
        jToolBar1.setFloatable(false);
        // Setting min, preferred and max to the same 30×30 pins the button's size, so the
        // toolbar's layout can neither stretch nor squeeze it; the same pattern repeats for each
        // toolbar button.
        fileNewButton.setMaximumSize(new Dimension(30, 30));
        fileNewButton.setMinimumSize(new Dimension(30, 30));
        fileNewButton.setPreferredSize(new Dimension(30, 30));
        
        jToolBar1.add(fileNewButton);

        fileOpenButton.setMaximumSize(new Dimension(30, 30));
        fileOpenButton.setMinimumSize(new Dimension(30, 30));
        fileOpenButton.setPreferredSize(new Dimension(30, 30));
        
        jToolBar1.add(fileOpenButton);

        saveButton.setMaximumSize(new Dimension(30, 30));
        saveButton.setMinimumSize(new Dimension(30, 30));
        saveButton.setPreferredSize(new Dimension(30, 30));
        
        jToolBar1.add(saveButton);

        saveAsButton.setMaximumSize(new Dimension(30, 30));
        saveAsButton.setMinimumSize(new Dimension(30, 30));
        saveAsButton.setPreferredSize(new Dimension(30, 30));
        
        jToolBar1.add(saveAsButton);

        printButton.setText("print");
        printButton.setToolTipText("Print map view");
        printButton.setMaximumSize(new Dimension(30, 30));
        printButton.setMinimumSize(new Dimension(30, 30));
        printButton.setPreferredSize(new Dimension(30, 30));
        
        jToolBar1.add(printButton);
        
        jPanel3.add(jToolBar1);

        jToolBar3.setFloatable(false);
        
        jarButton.setToolTipText("Build deployable Jarfile");
        jarButton.setMaximumSize(new Dimension(30, 30));
        jarButton.setMinimumSize(new Dimension(30, 30));
        jarButton.setPreferredSize(new Dimension(30, 30));
        
        jToolBar3.add(jarButton);

        
        importJarButton.setToolTipText("Build deployable Jarfile");
        importJarButton.setMaximumSize(new Dimension(30, 30));
        importJarButton.setMinimumSize(new Dimension(30, 30));
        importJarButton.setPreferredSize(new Dimension(30, 30));
        
        jToolBar3.add(importJarButton);

        jPanel3.add(jToolBar3);

        jToolBar2.setFloatable(false);
        
        undoButton.setToolTipText("Undo");
        undoButton.setMaximumSize(new Dimension(30, 30));
        undoButton.setMinimumSize(new Dimension(30, 30));
        undoButton.setPreferredSize(new Dimension(30, 30));
        
        jToolBar2.add(undoButton);

        redoButton.setToolTipText("Redo");
        redoButton.setMaximumSize(new Dimension(30, 30));
        redoButton.setMinimumSize(new Dimension(30, 30));
        redoButton.setPreferredSize(new Dimension(30, 30));
        
        jToolBar2.add(redoButton);

        jPanel3.add(jToolBar2);

        jToolBar21.setFloatable(false);
        
        compileButton.setToolTipText("Compile");
        compileButton.setMaximumSize(new Dimension(30, 30));
        compileButton.setMinimumSize(new Dimension(30, 30));
        compileButton.setPreferredSize(new Dimension(30, 30));
        
        jToolBar21.add(compileButton);

        runButton.setToolTipText("Refresh view");
        runButton.setMaximumSize(new Dimension(30, 30));
        runButton.setMinimumSize(new Dimension(30, 30));
        runButton.setPreferredSize(new Dimension(30, 30));
        
        jToolBar21.add(runButton);

        jPanel3.add(jToolBar21);

        jPanel2.add(jPanel3);

        // With VERTICAL_SPLIT the "left" component is the top and the "right" is the bottom. The
        // divider therefore starts 600 px from the top, and the one-touch arrows let the user
        // collapse either half.
        jSplitPane1.setDividerLocation(600);
        jSplitPane1.setDividerSize(8);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setOneTouchExpandable(true);
        mapPanel.setLayout(new BoxLayout(mapPanel, BoxLayout.Y_AXIS));

        // jPanel6 is a 20 px header row laid out left to right: the source toggle panel, then the
        // empty jPanel8 as a spacer, then the target toggle panel. Its large max width lets the
        // vertical BoxLayout of mapPanel stretch it sideways while its height stays capped at 20.
        jPanel6.setLayout(new BoxLayout(jPanel6, BoxLayout.X_AXIS));

        jPanel6.setMaximumSize(new Dimension(98301, 20));
        jPanel6.setMinimumSize(new Dimension(0, 20));
        jPanel6.setPreferredSize(new Dimension(0, 20));
        jPanel7.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

        // At 16×16 with the flow layout's 2 px gaps, each toggle takes 2 + 16 + 2 = 20 px, exactly
        // the header row's height.
        sourceExpandToggle.setToolTipText("Refresh view");
        sourceExpandToggle.setMaximumSize(new Dimension(16, 16));
        sourceExpandToggle.setMinimumSize(new Dimension(16, 16));
        sourceExpandToggle.setPreferredSize(new Dimension(16, 16));
        
        jPanel7.add(sourceExpandToggle);

        jPanel6.add(jPanel7);

        jPanel6.add(jPanel8);

        // A right-aligned flow keeps the target toggle at the far edge, mirroring the left-aligned
        // source toggle.
        jPanel9.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 2));

        targetExpandToggle.setToolTipText("Refresh view");
        targetExpandToggle.setMaximumSize(new Dimension(16, 16));
        targetExpandToggle.setMinimumSize(new Dimension(16, 16));
        targetExpandToggle.setPreferredSize(new Dimension(16, 16));
        
        jPanel9.add(targetExpandToggle);

        jPanel6.add(jPanel9);

        mapPanel.add(jPanel6);

        // An always-visible vertical scrollbar keeps the viewport width steady as the content
        // grows or shrinks.
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setMaximumSize(new Dimension(32767, 265000));
        // mappingPanel is the scrolled content. Its BorderLayout gives macroPanel, placed in
        // CENTER, all of the panel's space.
        mappingPanel.setLayout(new BorderLayout());

        // GridLayout(1, 0) means one row and any number of columns, so children added later sit
        // side by side at equal widths.
        macroPanel.setLayout(new GridLayout(1, 0));

        macroPanel.setBackground(new Color(255, 255, 255));
        macroPanel.setMaximumSize(new Dimension(32767, 256000));
        mappingPanel.add(macroPanel, BorderLayout.CENTER);
        
        jScrollPane1.setViewportView(mappingPanel);
        
        mapPanel.add(jScrollPane1);

        // The status bar row is fixed at 30 px high but may stretch to any width.
        jPanel4.setLayout(new BoxLayout(jPanel4, BoxLayout.X_AXIS));

        jPanel4.setMaximumSize(new Dimension(32767, 30));
        jPanel4.setMinimumSize(new Dimension(10, 30));
        jPanel4.setPreferredSize(new Dimension(10, 30));
        statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        statusPanel.setBorder(new EtchedBorder());
        statusPanel.setMinimumSize(new Dimension(100, 30));
        // A small grey 10 pt font sets the status text apart from the rest of the window.
        statusLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        statusLabel.setForeground(new Color(102, 102, 102));
        statusPanel.add(statusLabel);

        jPanel4.add(statusPanel);

        mapPanel.add(jPanel4);

        // This goes in the top half of the vertical split.
        jSplitPane1.setLeftComponent(mapPanel);

        consolePanel.setLayout(new BoxLayout(consolePanel, BoxLayout.X_AXIS));

        // This goes in the bottom half of the vertical split.
        jSplitPane1.setRightComponent(consolePanel);

        jPanel2.add(jSplitPane1);

        getContentPane().add(jPanel2);

        pack();

    }


    /**
     * This method is final, so the window-close path cannot be altered here; subclasses change
     * shutdown behaviour by overriding exit instead.
     */
    final void exitForm(WindowEvent evt) {
        exit();
    }
    
    /**
     * Any Exception from the controller is swallowed, so closing the window never throws out of
     * the event handler.
     */
    protected void exit() {
	try {
	    MapToolController.getInstance().exit();
	} catch (Exception e) {
	    // errors from the controller are ignored
	}
    }
    
    /**
     * Builds the frame on the calling thread and makes it visible; no controller is set up here
     * first.
     */
    public static void main(String[] args) {
	new MapToolView().show();
    }
    
    /**
     * The widgets are protected fields so subclasses can attach actions to them and fill them with
     * content after construction.
     */
    protected PrintPanelBean mappingPanel;
    protected JButton compileButton;
    protected JPanel macroPanel;
    protected JToggleButton sourceExpandToggle;
    protected JPanel statusPanel;
    protected JMenu editMenu;
    protected JPanel jPanel6;
    protected JSeparator jSeparator5;
    protected JMenuItem printItem;
    protected JLabel statusLabel;
    protected JButton importJarButton;
    protected JScrollPane jScrollPane1;
    protected JPanel jPanel7;
    protected JSeparator jSeparator4;
    protected JButton fileNewButton;
    protected JMenu openRecentMenu;
    protected JMenuItem saveFileMenuItem;
    protected JMenuItem newFileMenuItem;
    protected JSeparator jSeparator3;
    protected JPanel mapPanel;
    protected JMenuItem buildMenuItem;
    protected JSplitPane jSplitPane1;
    protected JButton saveButton;
    protected JButton fileOpenButton;
    protected JToolBar jToolBar21;
    protected JButton saveAsButton;
    protected JButton undoButton;
    protected JSeparator jSeparator1;
    protected JToolBar jToolBar2;
    protected JToolBar jToolBar1;
    protected JMenu buildMenu;
    protected JPanel jPanel8;
    protected JButton jarButton;
    protected JMenuItem findMenuItem;
    protected JPanel consolePanel;
    protected JMenuItem undoMenuItem;
    protected JPanel jPanel9;
    protected JButton runButton;
    protected JMenuBar jMenuBar1;
    protected JMenu fileMenu;
    protected JMenuItem redoMenuItem;
    protected JMenuItem openFileMenuItem;
    protected JPanel jPanel3;
    protected JPanel jPanel2;
    protected JSeparator jSeparator2;
    protected JButton redoButton;
    protected JButton printButton;
    protected JPanel jPanel4;
    protected JMenuItem quitMenuItem;
    protected JToolBar jToolBar3;
    protected JToggleButton targetExpandToggle;
    protected JMenuItem saveAsFileMenuItem;
}
