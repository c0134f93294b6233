/*
 * Builds a Swing menu from an XML configuration document: the root tag names the top menu, child
 * elements with children become submenus named after their tags, and childless elements become
 * items. Each item's class attribute is loaded by name and instantiated as an ExtensionFunction to
 * supply an icon. The item is wrapped in an action that, when chosen, executes an
 * AddExtensionFunction command with a fresh instance through the MapToolController singleton.
 * Failures are posted to the controller rather than thrown.
 */
package com.aldetec.xbotts.Mapping.macro;

import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.maptool.commands.AddExtensionFunction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ExtensionJMenu extends JMenu
{
  MapToolController mtc=MapToolController.getInstance();
  public ExtensionJMenu(Document config) throws Exception
  {
    Element root=config.getDocumentElement();
    this.setText(root.getTagName());
    fillSubMenus(this,root);
  }
  public void fillSubMenus(JMenu menuRoot,Element docRoot) throws Exception
  {
    NodeList subMenus=docRoot.getChildNodes();
    for(int i=0;i<subMenus.getLength();i++)
    {
      if(subMenus.item(i) instanceof Element)
      {
        Element sub=(Element)subMenus.item(i);
        // Any child node counts here, including whitespace text, so an element holding only
        // whitespace becomes an empty submenu rather than an item.
        if(sub.hasChildNodes())
        {
        JMenu subMenu=new JMenu(sub.getTagName());
        menuRoot.add(subMenu);
        fillSubMenus(subMenu,sub);
        }
        else
        {
          if(subMenus.item(i) instanceof Element)
          {
            Element item = (Element)subMenus.item(i);
            Class c = null;
            try
            {
              c = Class.forName(item.getAttribute("class"));
            }
            catch (ClassNotFoundException cnfe)
            {
              mtc.postException(cnfe);
              // A missing class skips only that item; the rest of the menu still builds.
              continue;
            }
            JMenuItem menuItem = new JMenuItem(getActionForExtensionFunction(c, item.getAttribute("name")));
            menuRoot.add(menuItem);
          }
        }
      }
    }
  }
  /**
   * Flat variant: adds one item per element in the list, with no submenus.
   */
  public void fillMenu(JMenu menu, NodeList items) throws Exception
  {
    for (int i = 0; i < items.getLength(); i++)
    {
      if(items.item(i) instanceof Element)
      {
        Element item = (Element)items.item(i);
        Class c = null;
        try
        {
          c = Class.forName(item.getAttribute("class"));
        }
        catch (ClassNotFoundException cnfe)
        {
          mtc.postException(cnfe);
          continue;
        }

        JMenuItem menuItem = new JMenuItem(getActionForExtensionFunction(c, item.getAttribute("name")));
        menu.add(menuItem);
      }
    }
  }
  public AbstractAction getActionForExtensionFunction(final Class cl, String name)
  {
    try
    {
      ExtensionFunction ext = (ExtensionFunction)cl.newInstance();
      // This instance only supplies the icon; each click creates a new one.
      return new AbstractAction(name, ext.getIcon())
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            MapToolController.getInstance().execute(new AddExtensionFunction(
              (ExtensionFunction)cl.newInstance()));
          }
          catch (Exception ex)
          {
            mtc.postException(ex);
          }
        }
      };
    }
    catch (Exception ex)
    {
      mtc.postException(ex);
      // A placeholder with a no-op action keeps the menu usable when instantiation fails.
      return new AbstractAction("Cant find Extension Class: "+cl.getName())
      {
        public void actionPerformed(ActionEvent e)
        {
        }
      };
    }
  }
}
