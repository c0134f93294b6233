/*
 * Creates the Install object by reflection, from the class named in system property bie.install or
 * the default class.
 */
package com.aldetec.bie.installer;

import com.aldetec.bie.installer.upgrades.Install;

public class InstallFactory {
    
    static String DEFAULT = "com.aldetec.bie.installer.upgrades.Install";
    
    private InstallFactory() {}
    
    public static Install newInstall() throws Exception {
        String name = System.getProperty("bie.install", DEFAULT);
        return (Install) Class.forName(name).newInstance();
    }

}
