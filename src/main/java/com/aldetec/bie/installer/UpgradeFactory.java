/*
 * Turns a version string into an Upgrade by reflection, and falls back to a ConfigurableUpgrade
 * when loading, instantiating or casting the class throws.
 */
package com.aldetec.bie.installer;

public class UpgradeFactory {
   public static final String UPGRADE_PACKAGE = "com.aldetec.bie.installer.upgrades";

   public static Upgrade getUpgrade(final String version)
   throws Exception {
      // Dots become underscores so the version can form a class name: "2.1" looks up
      // com.aldetec.bie.installer.upgrades.Upgrade2_1, and the fallback also receives "2_1".
      String ver = version.replaceAll("\\.", "_");
      try {
         final String softwareUpdateClass = UPGRADE_PACKAGE + ".Upgrade" + ver;
         Upgrade upgrade = (Upgrade)Class.forName(softwareUpdateClass).newInstance();
         if (upgrade == null) {
            upgrade = new ConfigurableUpgrade(ver);
         }
         return upgrade;
      } catch (Exception ex) {
         return new ConfigurableUpgrade(ver);
      }
   }
}
