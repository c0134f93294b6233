/*
 * Draws one extension function as a box that can be dragged around its parent canvas. The box has
 * a title row, with a collapse toggle and the function's name, and under it a row holding one
 * input component per parameter beside a result panel. init builds all of this from the current
 * function, so a function must be supplied by the constructor or by setExtensionFunction before
 * the box shows anything. A press shows the function's properties and then either opens the popup
 * menu or starts a drag. Dragging keeps the box inside the parent, and release records a move
 * command with the undo manager.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.macro.AbstractExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.Parameter;
import com.aldetec.xbotts.Mapping.maptool.commands.DeleteExtensionFunction;
import com.aldetec.xbotts.Mapping.maptool.commands.MoveExtensionFunction;
import com.aldetec.xbotts.Mapping.structures.Command;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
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
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.undo.UndoableEdit;

public class OSXExtensionComponent extends ExtensionComponent
{
	ExtensionFunction function;
	/**
	 * Simple class name of the function, set by init; the title shows it and release restores it
	 * after a drag.
	 */
	String displayName;
	String methodName;

	/**
	 * Builds no children; setExtensionFunction must be called before the box can be shown.
	 */
	public OSXExtensionComponent()
	{
	}

	public OSXExtensionComponent(ExtensionFunction function) 
	{
		this.function =function;
		init();
	}
	public void setExtensionFunction(ExtensionFunction f)
	{
		function = f;
		init();
	}
	/**
	 * init passes the same box as owner and c. The fields carry drag state from press through each
	 * drag step to release.
	 */
	static class MouseHandler extends MouseAdapter implements MouseMotionListener
	{
		OSXExtensionComponent c;
		/**
		 * Null means no drag is in progress. A left press sets it and a popup press clears it, so
		 * releasing after opening the menu records no move.
		 */
		Rectangle startBounds;
		Rectangle endBounds;
		Rectangle current;
		Rectangle parentBounds;
		/**
		 * Press point in the box's own coordinates. The box moves with the pointer, so each step
		 * measures only new movement: press at local x 10, pointer reported at 15, the box shifts
		 * 5 right and the pointer is back at local 10.
		 */
		int x;
		int y;
		int changeX;
		int changeY;
		private final OSXExtensionComponent owner;
        
		public MouseHandler(OSXExtensionComponent owner, OSXExtensionComponent c)
		{
			this.owner = owner;
            this.c = c;
		}
		public void mousePressed(MouseEvent event)
		{
			// Runs on every press, before the popup or drag branch.
			MapToolController.getInstance().showExtensionProperties(owner.function);
			// A right press opens the menu whatever modifier keys are held, as does any press the
			// platform reports as the popup trigger.
			if (event.isPopupTrigger() || event.getButton() == MouseEvent.BUTTON3)
			{
				startBounds = null;
				owner.popupMenu.show(owner, event.getX(), event.getY());	
			}
			else
			{
				// bring this component to the front before dragging
				Container parent = owner.getParent();
				// Removing the box and adding it back at index 0 makes it the parent's first
				// child, which Swing paints last and so on top of the others.
				parent.remove(owner);
				parent.add(owner, 0);
                
				x = event.getX();
				y = event.getY();
				startBounds = owner.getBounds();
				// The box is drawn translucent while held; release sets alpha back to 255.
				owner.setComponentAlpha(owner,150, true);
			}
		}
		public void mouseDragged (MouseEvent mouseEvent) 
		{
            
			current = c.getBounds();
			parentBounds = c.getParent().getBounds();
            
			// During the drag the title shows the position as it was before this step. Release
			// restores the title that init sets.
			owner.nameLabel.setText("x[" + current.x + "], y[" + current.y + "]");
            
			changeX = mouseEvent.getX() - x;
			changeY = mouseEvent.getY() - y;

			// keep the component inside the parent's bounds
			int newX, newY;
			// Keeps a 7-pixel margin on both sides. With parent width 500 and box width 120, x is
			// capped at 373, so x 370 moved by 10 becomes 373.
			if (current.x + changeX + current.width > parentBounds.width-7)
				newX = parentBounds.width-7-current.width;
            
			else if (current.x + changeX <7)
				newX = 7;
			else
				newX = current.x + changeX;
            
			// The bottom test uses the bottom edge. With parent height 400 and box height 60, y
			// may go up to 340, and beyond that it becomes 339.
			if (current.y + changeY + current.height > parentBounds.height)
				newY = parentBounds.height-1-current.height;
			else if (current.y + changeY < 1)
				newY = 1;
			else
				newY = current.y + changeY;
            
            
			c.setBounds(newX,newY,current.width,current.height);
			owner.getParent().repaint();
            
		}
		public void mouseMoved (MouseEvent mouseEvent){}
		public void mouseReleased(MouseEvent mouseEvent)
		{
            
			// Restores full opacity and the normal title before deciding whether a move happened.
			owner.setComponentAlpha(owner, 255, true);
			endBounds = owner.getBounds();
			owner.nameLabel.setText(owner.displayName + " [" + owner.function.getId() + "]");
            
			if (startBounds == null)
				return;
			// A click without movement creates no command, so the undo history only holds real
			// moves.
			if (endBounds.x != startBounds.x ||
				endBounds.y != startBounds.y)
			{
				// The command gets the new and old bounds, runs at once, and is registered with
				// the undo manager so the move can be undone.
				Command cmd = new MoveExtensionFunction(owner.function, endBounds, startBounds);
				cmd.execute();
				MapToolController.getInstance().getUndoManager().addEdit((UndoableEdit)cmd);
				owner.getParent().repaint();
			}
		}
	}
	/**
	 * Before painting, pulls the box left if its right edge plus the 7-pixel margin passes the
	 * parent's width: parent width 300, x 200, width 120 gives x 173. Vertical position is left
	 * alone.
	 */
	public void paint(Graphics g)
	{
        
		Rectangle b = this.getParent().getBounds();
		Rectangle myBounds = this.getBounds();
        
		int x = myBounds.x, y = myBounds.y;
		if (myBounds.x + myBounds.width + 7 > b.width)
			x = b.width-7-myBounds.width;
        
		this.setBounds(x,y,myBounds.width,myBounds.height);
        
		super.paint(g);
	}
    
	/**
	 * Applies alpha to the background and foreground of c and, when traverse is set, of every
	 * descendant; each descendant must be a JComponent because of the cast. An opaque white
	 * background becomes fully transparent instead. After that it no longer equals Color.white, so
	 * the next call, such as 255 on release, makes it opaque white.
	 */
	public void setComponentAlpha(JComponent c, int alpha, boolean traverse)
	{
		Color bg = c.getBackground();
		Color fg = c.getForeground();
        
		if (bg.equals(Color.white))
			c.setBackground(new Color(255,255,255,0));
		else
			c.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), alpha));
		c.setForeground(new Color(fg.getRed(), fg.getGreen(), fg.getBlue(), alpha));
		if (traverse)
		{
			Component children[] = c.getComponents();
			for (int j=0;j<children.length;j++)
				setComponentAlpha((JComponent)children[j], alpha, traverse);
		}
	}
    
    
	/**
	 * Small font shared by the title and the toggle.
	 */
	Font MacroFont = new Font("Dialog", Font.PLAIN, 9);
	OSXResultPanel OSXResultPanel;
	JPanel headerPanel;
	JPanel topPanel;
	JPanel IOPanel;
	JLabel nameLabel;
	JPanel inputsPanel;
	JPanel outputsPanel;
	JPanel titlePanel;
	JPanel namePanel;
	JLabel inputsLabel;
	JLabel outputsLabel;
	JLabel toggleLabel;
	Icon collapsedIcon = new ImageIcon(ClassLoader.getSystemResource("images/collapsed.gif"));
	Icon expandedIcon = new ImageIcon(ClassLoader.getSystemResource("images/expanded.gif"));
    
	/**
	 * Reads the name and the method name first. If the method name lookup fails, the error goes to
	 * the controller and nothing is built. After that, init builds the title row, then the
	 * input/output row, then one component per parameter and the result panel.
	 */
	public void init() 
	{
		String className = function.getClass().getName();
		// Text after the last dot: "a.b.Foo" gives "Foo"; with no dot, lastIndexOf returns -1 and
		// the whole name is kept.
		displayName = className.substring(className.lastIndexOf(".")+1, className.length());
        
		try
		{
			methodName = AbstractExtensionFunction.getExtensionMethodName(function);
		} 
		catch(Exception ex)
		{
			MapToolController.getInstance().postException(ex);
			return;
		}
		Icon icon = function.getIcon();
		JMenuItem editItem = new JMenuItem(EditSourceAction);
		JMenuItem deleteItem = new JMenuItem(DeleteExtensionAction);
		popupMenu.add(deleteItem);
        
		MouseHandler mouseHandler = new MouseHandler(this, this);
		addMouseMotionListener(mouseHandler);
		addMouseListener(mouseHandler);
        
		topPanel = new JPanel();
		topPanel.setOpaque(false);
		inputsPanel = new JPanel();
		outputsPanel = new JPanel();
		titlePanel = new JPanel();
		nameLabel = new JLabel(displayName + " [" + function.getId() + "]" );
        
		headerPanel = new JPanel();
		inputsLabel = new JLabel();
		outputsLabel = new JLabel();
        
		// White backgrounds here are the ones setComponentAlpha turns transparent during a drag.
		nameLabel.setBackground(Color.white);
		inputsPanel.setBackground(Color.white);
		outputsPanel.setBackground(Color.white);
        
		namePanel = new JPanel();
		toggleLabel = new JLabel("v");          
		toggleLabel.setForeground(Color.black);
		toggleLabel.setBackground(Color.white);
		toggleLabel.setOpaque(true); 
		toggleLabel.setFont(MacroFont);
		toggleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		toggleLabel.setVerticalAlignment(SwingConstants.CENTER);
		toggleLabel.setVerticalTextPosition(SwingConstants.CENTER);
		toggleLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		toggleLabel.setMinimumSize(new Dimension(9,9));
		toggleLabel.setPreferredSize(new Dimension(9,9));
		toggleLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        
		// A vertical box puts the title row above the input/output row. The toggle re-adds that
		// row at the end, which keeps it below the title.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		inputsPanel.setLayout(new GridLayout(0,1));
		inputsPanel.setBorder(BorderFactory.createMatteBorder(0,1,1,0,Color.lightGray));
		topPanel.add(inputsPanel);
		outputsPanel.setLayout(new GridLayout(0,1));
		outputsPanel.setBorder(BorderFactory.createMatteBorder(0,1,1,1,Color.lightGray));
		topPanel.add(outputsPanel);
        
		titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
		// Capped at 120 wide, matching getWidth.
		titlePanel.setMaximumSize(new Dimension(120, 15));
        
		nameLabel.setFont(MacroFont);
		namePanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		namePanel.setLayout(new FlowLayout(FlowLayout.LEADING)); 
		namePanel.add(toggleLabel);
		namePanel.add(nameLabel);
        
		titlePanel.add(namePanel);
		toggleLabel.addMouseListener(HideIOMouseAdapter);
		add(titlePanel);
		add(topPanel);
        
		// Uses the overridden getWidth and getHeight below, so the size is 120 wide: 40 high with
		// no parameters, or 20 + 18 per parameter (3 parameters give 74).
		setSize(getWidth(), getHeight());
        
		Parameter params[] = function.getParameters();
		if (params != null)
		{
			for (int i=0;i<params.length;i++)
			{
				OSXParameterComponent p = new OSXParameterComponent(params[i], this);
				// Records each parameter's component so getParameterComponent can find it later.
				parameterMap.put(params[i], p);
				inputsPanel.add(p);
			}
		}
        
		OSXResultPanel = new OSXResultPanel(function, this);    
		outputsPanel.add(OSXResultPanel);
		
		setOpaque(false);
		setPreferredSize(new Dimension(30, 30));
		setVisible(true);
	}
    
	/**
	 * Keyed by Parameter, with OSXParameterComponent values.
	 */
	HashMap parameterMap = new HashMap();
	Dimension expandedDimension;
	public Component getOutputsPanel() { return outputsPanel;}
	public Component getParameterComponent(Parameter param) { return (Component)parameterMap.get(param);}
    
	/**
	 * Starts true, so the first click on the toggle collapses the box.
	 */
	boolean isExpanded = true;
    
	// toggles between showing and hiding the inputs/outputs panel
	MouseAdapter HideIOMouseAdapter = new MouseAdapter()
	{
		public void mousePressed(java.awt.event.MouseEvent event)
		{
			getParent().invalidate();
		}
		public void mouseReleased(java.awt.event.MouseEvent event)
		{
			if (isExpanded)
			{
				expandedDimension = new Dimension(getBounds().width, getBounds().height);
				remove(topPanel);
				setBounds(getBounds().x, getBounds().y, 20, 20);
				toggleLabel.setText(">");
				isExpanded = false;
			}
			else
			{
				add(topPanel);
				setBounds(getBounds().x, getBounds().y, expandedDimension.width,expandedDimension.height);
				toggleLabel.setText("v");
				isExpanded = true;
			}
            
			// The parent is repainted too, so whatever it draws around the box follows the new
			// size.
			invalidate();
			repaint();
			getParent().repaint();
		}
	};
    
	public boolean isExpanded() { return isExpanded;}
	public JPanel getInputsPanel() { return inputsPanel;}
	public ExtensionFunction getExtensionFunction() { return function;}
    
	/**
	 * Both ignore the actual bounds. Any caller gets 120, and a height worked out from the
	 * parameter count.
	 */
	public int getWidth() { return 120;}
	public int getHeight() { if (function.getParameters() == null || function.getParameters().length == 0) return 40; else return 20 + (18 * function.getParameters().length);}
    
	AbstractAction EditSourceAction = new AbstractAction("Edit Source", new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/general/Edit16.gif")))
	{
		public void actionPerformed(ActionEvent e)
		{
		}
	};
    
	AbstractAction EditParamsAction = new AbstractAction("Configure Parameters", new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/general/Edit16.gif")))
	{
		public void actionPerformed(ActionEvent e)
		{
			ParameterEditorController controller = new ParameterEditorController(function.getMutableParameters());
		}
	};
	/**
	 * Deletion goes through the controller's execute, not straight to the undo manager as the drag
	 * does.
	 */
	AbstractAction DeleteExtensionAction = new AbstractAction("Delete", new ImageIcon(ClassLoader.getSystemResource("toolbarButtonGraphics/general/Delete16.gif")))
	{
		public void actionPerformed(ActionEvent e)
		{
			Command cmd = new DeleteExtensionFunction(function);
			MapToolController.getInstance().execute(cmd);
		}
	};
    
	public Component getResultComponent() { return OSXResultPanel; } 
	/**
	 * Created with the box; init adds the Delete item.
	 */
	JPopupMenu popupMenu = new JPopupMenu();
}
