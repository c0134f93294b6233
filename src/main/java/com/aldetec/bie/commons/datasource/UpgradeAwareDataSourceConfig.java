/*
 * Holds one shared, changeable setting: the directory from which datasource property files are
 * read. It starts as the conf folder under xbotts.home, and setPropertiesDir replaces it for every
 * later lookup.
 */
package com.aldetec.bie.commons.datasource;

import java.io.File;

/**
 * This isn't really a singleton -- but it will be the same instance
 */
public final class UpgradeAwareDataSourceConfig
{
    private static final UpgradeAwareDataSourceConfig instance =
            new UpgradeAwareDataSourceConfig();

    protected File propertiesDir;

    private UpgradeAwareDataSourceConfig() {
        setPropertiesDir(new File( System.getProperty( "xbotts.home" ), "conf" ));
    }

    public static UpgradeAwareDataSourceConfig instance() {
        return instance;
    }

    public void setPropertiesDir(File propertiesDir) {
        this.propertiesDir = propertiesDir;
    }

    public File getPropertiesDir() {
        return this.propertiesDir;
    }
}
