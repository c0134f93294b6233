/*
 * Shows one parameter's name inside an extension box and acts as a link endpoint. While the mouse
 * is over it, the row is highlighted and registered as the drop target. A right click opens a menu
 * to link from a clipboard entry or to unlink. Linking and unlinking run as commands through the
 * controller.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.Parameter;
import com.aldetec.xbotts.Mapping.maptool.commands.LinkFunctionToParameter;
import com.aldetec.xbotts.Mapping.maptool.commands.LinkSourceToParameter;
import com.aldetec.xbotts.Mapping.maptool.commands.UnlinkFunctionFromParameter;
import com.aldetec.xbotts.Mapping.maptool.commands.UnlinkSourceFromParameter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;

class OSXParameterComponent extends JPanel
{
	JLabel label;
	Parameter param;
    ExtensionComponent owner;

	public OSXParameterComponent(Parameter param, ExtensionComponent owner)
	{
		this.param = param;
        this.owner = owner;
		label = new JLabel(param.getName());
		label.setFont(new Font("Dialog", Font.PLAIN, 9));
		label.setVerticalTextPosition(SwingConstants.CENTER);
		label.setHorizontalTextPosition(SwingConstants.CENTER);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBackground(bgColor);

		
		add(label);
		addMouseListener(adapter);
		addMouseMotionListener(adapter);
	}
    
	/**
	 * A function link is checked first, and the plain link source only when there is no function.
	 * If neither is set, nothing happens.
	 */
	AbstractAction UnlinkAction = new AbstractAction("Unlink")
	{
		public void actionPerformed(ActionEvent e)
		{
			Parameter p = param;
			if (p == null) return;
            
			ExtensionFunction ef = p.getExtensionSource();
			if (ef != null)
			{
				MapToolController.getInstance().execute(new UnlinkFunctionFromParameter(ef, p));
				return;
			}
            
			Linkable source = p.getLinkSource();
			if (source != null)
			{
				MapToolController.getInstance().execute(new UnlinkSourceFromParameter(source, p));
				return;
			}
            
		}
	};
    
	/**
	 * The menu item's text is the clipboard key. A Linkable is tested before an ExtensionFunction,
	 * so an object that is both is linked as a source. Failures go to the controller.
	 */
	static class LinkTargetAction extends AbstractAction
	{
        private final OSXParameterComponent component;

        public LinkTargetAction(OSXParameterComponent component, String name)
		{
			super(name);
            this.component=component;
		}
        
		public void actionPerformed(ActionEvent actionEvent)
		{
			MapToolController mtc = MapToolController.getInstance();
            
			JMenuItem source = (JMenuItem)actionEvent.getSource();
			String name = source.getText();
            
			// Removing the entry means each clipboard entry can be linked once.
			Object src = mtc.clipboardManager.remove(name);
			Parameter p = component.param;
            
			try
			{
				if (src instanceof Linkable)
					mtc.execute(new LinkSourceToParameter((Linkable)src, p, p.getExtensionFunction()));
				else if (src instanceof ExtensionFunction)
					mtc.execute(new LinkFunctionToParameter((ExtensionFunction)src, component.param));
			}
			catch (Exception ex)
			{
				mtc.postException(ex);
			}
		}
	}
    
	MouseInputAdapter adapter = new MouseInputAdapter()
	{
		// Set on press as well as on release, because isPopupTrigger is reported on press on some
		// platforms and on release on others.
		boolean showMenu = false;
        
		DragNDrop dnd = DragNDrop.getInstance();
        
		public void mousePressed(MouseEvent evt)
		{
			if (evt.isPopupTrigger() || evt.getButton() == MouseEvent.BUTTON3)
				showMenu = true;
		}
        
		public void mouseReleased(MouseEvent evt)
		{
			int x = evt.getX();
			int y = evt.getY();
            
			if (evt.isPopupTrigger()) showMenu = true;
            
			if (showMenu)
			{
				JPopupMenu menu = new JPopupMenu();
				JMenu selectMenu = new JMenu("Link From");
				JMenuItem unlinkItem = new JMenuItem(UnlinkAction);
                
				Set keys = MapToolController.getInstance().clipboardManager.getKeys();
                
				// "Link From" appears only when the clipboard holds entries; Unlink is always
				// offered.
				if (keys.size() > 0)
				{
					menu.add(selectMenu);
					Iterator iter = keys.iterator();
					while (iter.hasNext())
					{
						selectMenu.add(
                                       new JMenuItem(new LinkTargetAction(OSXParameterComponent.this, (String)iter.next()))
                                       );
					}
				}
				menu.add(unlinkItem);
				menu.show(evt.getComponent(), evt.getX(), evt.getY());
				showMenu = false;
			}
			// Runs on every release, including one that opened the menu.
			dnd.dragEnded();
		}
        
		public void mouseEntered(MouseEvent evt)
		{
			// Entering makes this parameter the drop target and leaving clears it, so only a
			// release over the row can land here.
			dnd.setDropTarget(param);
			setBackground(overColor);
		}
        
		public void mouseExited(MouseEvent evt)
		{
			dnd.setDropTarget(null);
			setBackground(bgColor);
		}
        
	};
    
	public Point getLinkPoint()
	{
		Rectangle bounds = getBounds();
		// Left edge and vertical centre in the parent's coordinates: bounds at y 36 with height 18
		// give y 45.
		return new Point(bounds.x + 0, bounds.y + bounds.height/2);
	}
    
	/**
	 * Normal and hover backgrounds, switched by mouseEntered and mouseExited.
	 */
	Color bgColor = Color.white;
	Color overColor = new Color(204,204,255);
    
}
