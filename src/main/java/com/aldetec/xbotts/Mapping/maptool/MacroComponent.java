/*
 * Shows one extension element as a movable box. A title row holds a collapse toggle and "name
 * [id]", above a row with one panel per argument on the left and one per function on the right. A
 * press raises the box in its parent, a drag moves it, and the release records the move as an
 * undoable command. A right-button press opens an Edit/Delete menu instead. Lookup tables map
 * arguments and functions to their panels, and map link endpoints back to arguments and functions.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.macro.Argument;
import com.aldetec.xbotts.Mapping.macro.ExtensionElement;
import com.aldetec.xbotts.Mapping.macro.Function;
import com.aldetec.xbotts.Mapping.maptool.commands.DeleteExtensionElement;
import com.aldetec.xbotts.Mapping.maptool.commands.MoveExtensionElement;
import com.aldetec.xbotts.Mapping.structures.Command;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.undo.UndoableEdit;

public class MacroComponent extends JPanel {
    
    /**
     * Moves the box during a drag and turns each finished drag into a move command. c is the box
     * that moves and owner the one raised and recorded; the constructor passes the same box for
     * both.
     */
    static class MouseHandler extends MouseAdapter implements MouseMotionListener {
	MacroComponent c;
	Rectangle startBounds, endBounds;
	Rectangle current;
	int x,y,changeX,changeY;
	private final MacroComponent owner;
	
	public MouseHandler(MacroComponent owner, MacroComponent c) {
	    this.owner = owner;
	    this.c = c;
	}
	
	public void mousePressed(MouseEvent event) {
	    // A right-button press opens the popup whatever modifier keys are held, as does a popup
	    // trigger. Any other press starts a drag.
	    if(!event.isPopupTrigger() && event.getButton() != MouseEvent.BUTTON3) {
	    // Removing the box and re-adding it at index 0 puts it first in the parent's child order,
	    // which Swing paints on top.
	    Container parent = owner.getParent();
	    parent.remove(owner);
	    parent.add(owner,0);
	    // Pointer position relative to the box at press time; each drag step is measured from it.
	    x=event.getX();y=event.getY(); 		    
	    startBounds = owner.getBounds();
	    }
	    else {
		// Marks that no drag began, so the following release records no move.
		startBounds = null;
		owner.popupMenu.show(owner, event.getX(), event.getY());
	    }
	}
	
	public void mouseDragged(MouseEvent mouseEvent) {
	    current=c.getBounds();
	    // Event coordinates are relative to the box, which follows the pointer, so this is the
	    // step since the last event. A press at x=10 and an event at x=15 shift the box 5 right,
	    // and the pointer is then back at x=10 relative to the box.
	    changeX=mouseEvent.getX()-x;
	    changeY=mouseEvent.getY()-y;
	    
	    c.setBounds(current.x+changeX,current.y+changeY,current.width,current.height);
	    owner.getParent().repaint();		
	}
	public void mouseMoved(MouseEvent mouseEvent) {}
	
	public void mouseReleased(MouseEvent mouseEvent) {
	    if(startBounds == null) return;
	    endBounds = owner.getBounds();
	    // The command gets both the final and the initial bounds, so undo can return the box to
	    // where the drag started.
	    Command cmd = new MoveExtensionElement(owner.getExtensionElement(), endBounds, startBounds);		
	    cmd.execute();
	    // The box is already at its end bounds; execute runs before the edit is handed to the
	    // shared undo manager.
	    MapToolController.getInstance().getUndoManager().addEdit((UndoableEdit)cmd);
	    
	}
    }

	
    Font MacroFont = new Font("Dialog", Font.PLAIN, 9);
    public JPanel headerPanel, topPanel, IOPanel;
    public JLabel nameLabel;
    public JPanel inputsPanel, outputsPanel, titlePanel, namePanel;
    public JLabel inputsLabel, outputsLabel, toggleLabel;
    public void init() {
	topPanel = new JPanel();
	inputsPanel = new JPanel();
	outputsPanel = new JPanel();
	titlePanel = new JPanel();
	nameLabel = new JLabel(macro.getName() + " [" + macro.getId() + "]");
	headerPanel = new JPanel();
	inputsLabel = new JLabel();
	outputsLabel = new JLabel();
        nameLabel.setBackground(Color.white);
        inputsPanel.setBackground(Color.white);
	outputsPanel.setBackground(Color.white);
	namePanel = new JPanel();
	toggleLabel = new JLabel("-");
	toggleLabel.setForeground(Color.gray);
	toggleLabel.setBackground(Color.white);
	toggleLabel.setOpaque(true);
	toggleLabel.setFont(MacroFont);
	toggleLabel.setHorizontalAlignment(SwingConstants.CENTER);
	toggleLabel.setVerticalAlignment(SwingConstants.CENTER);
	toggleLabel.setMinimumSize(new Dimension(9,9));
	toggleLabel.setPreferredSize(new Dimension(9,9));
	toggleLabel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
	// Vertical stacking puts the title row above the argument/function row, which the collapse
	// toggle removes and re-appends.
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));	
	topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
	// Zero rows and one column: the grid gains a row for each panel added.
	inputsPanel.setLayout(new GridLayout(0,1));
	inputsPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray));
	topPanel.add(inputsPanel);
	outputsPanel.setLayout(new GridLayout(0,1));
	outputsPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.lightGray));
	topPanel.add(outputsPanel);
	titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
	nameLabel.setFont(MacroFont);
	namePanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
	nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
	namePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
	namePanel.add(toggleLabel);
	namePanel.add(nameLabel);
	titlePanel.add(namePanel);
	// 20 pixels matches the height the box is cut to when collapsed.
	titlePanel.setPreferredSize(new Dimension(100,20));
	toggleLabel.addMouseListener(HideIOMouseAdapter);
	
	add(titlePanel);
	
	add(topPanel);
	Argument[] args = macro.getArguments();
	for(int i=0;i<args.length;i++) {
	    ArgPanel ap =new ArgPanel(args[i],this);
	    inputsPanel.add(ap);
	    argComponents.put(args[i],ap);
	}
	
	Function[] functions = macro.getFunctions();
	for(int i=0;i<functions.length;i++) {
	    FunctionPanel fpanel = new FunctionPanel(functions[i],this);
	    outputsPanel.add(fpanel);
	    functionComponents.put(functions[i],fpanel);
	}
	
	setVisible(true);
    }
    
    HashMap functionComponents = new HashMap();
    HashMap argComponents = new HashMap();
    Dimension expandedDimension;
    boolean isExpanded=true;
    /**
     * Instance field initializers, including the maps, popup menu, actions and toggle listener,
     * have run by this point. macro must be assigned before init() reads its name, id, arguments
     * and functions.
     */
    public MacroComponent(ExtensionElement macro) {
	this.macro = macro;
	macro.getIcon();
	setToolTipText(macro.getDescription());
	init();
	JMenuItem edit = new JMenuItem(EditExtensionAction);
        JMenuItem delete = new JMenuItem(DeleteExtensionAction);
	popupMenu.add(edit);
	popupMenu.add(delete);
	MouseHandler mouseHandler = new MouseHandler(this,this);
	this.addMouseMotionListener(mouseHandler);
	addMouseListener(mouseHandler);
    }
    
    // Collapses or expands the argument/function area when the toggle label is clicked
    MouseAdapter HideIOMouseAdapter = new MouseAdapter() {
            public void mousePressed(MouseEvent event) {
		getParent().invalidate();	    
	    }

            public void mouseReleased(MouseEvent event) {
		if(isExpanded) {
		    // Stored only when collapsing. isExpanded starts true, so every expand follows a
		    // collapse that set this.
		    expandedDimension = new Dimension(getBounds().width, getBounds().height);
		    remove(topPanel);
                    // Position and width stay the same; only the height shrinks to the title row.
                    setBounds(getBounds().x, getBounds().y, getBounds().width, 20);
		    toggleLabel.setText("+");
		    isExpanded=false;
		}
		else {
		    // Re-adding appends topPanel after titlePanel, the only other child, so the original
		    // stacking order returns.
		    add(topPanel);
		    setBounds(getBounds().x, getBounds().y, getBounds().width, expandedDimension.height);
		    toggleLabel.setText("-");
		    isExpanded=true;
		}
		invalidate();
		repaint();
		getParent().repaint();
	    }
	};
    
    public boolean isExpanded() { return isExpanded; }
    public JPanel getInputsPanel() { return inputsPanel; }
    public JPanel getOutputsPanel() { return outputsPanel; }

    /**
     * Runs the editor command from preferences (default "emacs") with the element's source as its
     * one argument; any exception is printed and otherwise ignored.
     */
    AbstractAction EditExtensionAction = new AbstractAction("Edit", new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/general/Edit16.gif"))) {
	    public void actionPerformed(ActionEvent e) {
		try {
		    Runtime.getRuntime().exec(new String[]  {
			(String)UserPreferences.getPreference("Macros", "Editor Command","emacs"),
			    macro.getSource() });
		}
			catch(Exception ex) { ex.printStackTrace(); }
	    }
	};
    
    AbstractAction DeleteExtensionAction = new AbstractAction("Delete", new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/general/Delete16.gif"))) {
	    public void actionPerformed(ActionEvent e) {
		// Deletion goes through a command registered with the undo manager, so it can be undone
		// like a move.
		Command cmd = new DeleteExtensionElement(MacroComponent.this);
		cmd.execute();
		MapToolController.getInstance().getUndoManager().addEdit((UndoableEdit)cmd);
	    }
	};

    public Component getArgComponent(Argument arg) {
	return (Component)argComponents.get(arg);
    }

    /**
     * Maps a link source to the argument it feeds.
     */
    HashMap argLinks = new HashMap();
    public Argument getArgForSource(Linkable src) {
	return (Argument)argLinks.get(src);
    }
    public void addArgLink(Linkable source, Argument arg) {
	argLinks.put(source, arg);
    }

    public void setExtensionElement(ExtensionElement ext) {
	macro = ext;
    }

    public ExtensionElement getExtensionElement() { return macro; }

    HashMap funcLinks = new HashMap();
    /**
     * Stored with the target as the key and the function as the value, the reverse of the
     * parameter order, so getFunctionForTarget can look it up by target.
     */
    public void addFunctionLink(Function f, Linkable target) {
	funcLinks.put(target, f);
    }
    public Function getFunctionForTarget(Linkable target) {
	return (Function)funcLinks.get(target);
    }

    public Component getFunctionComponent(Function f) {
	return (Component)functionComponents.get(f);
    }
    
    JPopupMenu popupMenu = new JPopupMenu();
    ExtensionElement macro;
    Dimension smallSize = new Dimension(16,16);
    Dimension largeSize = new Dimension(32,32);

    public int getId() {
	return macro.getId();
    }

    /**
     * Both sizes report the preferred size, not the current bounds.
     */
    public int getWidth() {
	return getPreferredSize().width;
    }
    public int getHeight() {
	return getPreferredSize().height;
    }

}
