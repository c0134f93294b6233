/*
 * Loads the extension menu from conf/extensions.xml under the directory given by the xbotts.home
 * system property.
 */
package com.aldetec.xbotts.Mapping.macro;

import com.aldetec.xbotts.Utility.XMLTools;

import java.io.File;

import javax.swing.JMenu;

public class ExtensionProperties
{
  String home = System.getProperty("xbotts.home");
  public ExtensionProperties()
  {

  }

  public JMenu buildExtensionMenu() throws Exception
  {
    // If xbotts.home is unset, home is null and the path begins with the text null.
    return(new ExtensionJMenu(
      XMLTools.createDocumentFromResource(home+File.separator+"conf"+File.separator+"extensions.xml")));
  }
  public static void main(String[] args) throws Exception
  {
    ExtensionProperties props= new ExtensionProperties();
    props.buildExtensionMenu();
  }
}
