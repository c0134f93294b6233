package com.aldetec.bie.plugin.listeners;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.plugin.PluginConfig;
import com.aldetec.bie.plugin.PluginException;
import com.aldetec.bie.plugin.PluginListener;
import com.aldetec.xbotts.Mapping.datasource.DataSourceManager;

import java.io.File;

/**
 * Listen for deployment changes to the deployment descriptors
 * for datasources
 * 
 *
 */
public class DataSourcePluginListener implements PluginListener {
    
    /** The name of the plugin facility that we expect to receive deployments */
    public static final String DATASOURCE_FACILITY = "datasource";
    
    /** 
     * Returns the facility that we are listening to
     */
    public String[] getFacilities() {
        String[] rv = {
            DATASOURCE_FACILITY
        };
        return rv;
    }
    
    /**
     * Called to notify that this listener is now ready to be used. The
     * listener is not currently, however, being notified of biePlugin
     * events. Any method which throws a PluginException, will
     * typically cause the system to fail initializing. Methods which
     * throw other exceptions will typically cause the system to
     * continue functioning, but this may not be the case for all
     * listeners.
     * @throws PluginException
     */
    public void initializing() throws PluginException {
        throw new PluginException("Listener not implemented"); 
    };
    
    /**
     * Called to notify that the listener is being removed.
     */
    public void removing() {
        // NOOP
    };
    
    /**
     * Called to notify that the specified BIEPlugin has deployed
     * @param packageName the name of the package that is being deployed
     * @param deployedRoot a File reference to the deployed classes folder
     * @param classLoader - the ClassLoader to be used by the listener. The
     *            ClassLoader for a plugin will be the system's classLoader
     *            and will be guaranteed to have access to all registered
     *            packageNames
     * @param deployInf a configuration object with information about the
     *                  extended facility name
     */
    public void deploying(String packageName, File deployedRoot, ClassLoader classLoader, PluginConfig deployInf) throws PluginException {
        // Every deployment is reported here, so configs for other facilities are ignored.
        SM.debug("Recieved deploy notification for packagename=" + packageName);
        // ignore the package if it does not contain any datasource
        // deployment descriptors.
        if (!deployInf.getName().equals(DATASOURCE_FACILITY)) { return; }

        try {
            // Reading the descriptor and registering share one try block. Any failure, including
            // one from the DataSourceManager, fails the deploy as a PluginException.
            String dsName = deployInf.getTextFor("name");
            String dsClass = deployInf.getTextFor("classname");
                
            // Register our datasource with the data source manager
            DataSourceManager dsm = DataSourceManager.newInstance();
            SM.debug("Telling DSM to add " + dsName);
            // The descriptor's name is the key. undeploying() removes by the same name, so it must
            // match between the deploy and undeploy descriptors.
            dsm.addDataSourceType(dsName, dsClass);
        } catch (Exception pe) {
            throw new PluginException("Failed to deploy datasource", pe);
        }
    }
    
    /**
     * Called to notify that the specified BIEPlugin is in the process of
     * undeploying
     * @param packageName the name of the package that is being undeployed
     * @param deployedRoot a File reference to the deployed classes folder
     * @param classLoader - the ClassLoader to be used by the listener. The
     *            ClassLoader for a plugin will be the system's classLoader
     *            and will be guaranteed to have access to all registered
     *            packageNames
     * @param deployInf a configuration object with information about the
     *                  extended facility name
     */
    public void undeploying(String packageName, File deployedRoot, ClassLoader classLoader, PluginConfig deployInf) throws PluginException {
        SM.debug("Received undeploy notification for package=" + packageName);
        // Only datasource descriptors are acted on. Anything else returns without touching the
        // DataSourceManager.
        if (!deployInf.getName().equals(DATASOURCE_FACILITY)) { return; }

        // Unregister our datasource with the data source manager
        try {
                // Unlike the action listener, a failure to unregister is not swallowed. It fails
                // the undeploy as a PluginException.
                String dsName = deployInf.getTextFor("name");
                DataSourceManager dsm = DataSourceManager.newInstance();
                dsm.removeDataSourceType(dsName);
        } catch (Exception e) {
            throw new PluginException("Failed to undeploy datasource", e);
        }
    }
    
}
