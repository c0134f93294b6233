package com.aldetec.bie.plugin.listeners;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.ActivityMetaData;
import com.aldetec.bie.plugin.PluginConfig;
import com.aldetec.bie.plugin.PluginException;
import com.aldetec.bie.plugin.PluginListener;
import com.aldetec.bie.plugin.PluginManager;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;

/**
 * Listen for deployment of <code>&lt;action&gt;</code> elements in a package's
 * deployment descriptor.  This adds activities for the new actions
 * so that the actions can show up on the GUI for selection and use in designing
 * workflows.  In addition, it handles the removal of such actions when they are 
 * undeployed. 
 *
 */
public class ActionsPluginListener implements PluginListener {
    /** The name of the plugin facility that we expect to be deployed */
    public static final String ACTION_FACILITY = "action";

    /** 
     * Returns the facility that we are listening to
     */
    public String[] getFacilities() {
        String[] rv = {
            ACTION_FACILITY
        };
        return rv;
    }

    /**
     * Called to notify that this listener is now ready to be used. The
     * listener is not currently, however, being notified of plugin
     * events. Any method which throws a PluginException, will
     * typically cause the system to fail initializing. Methods which
     * throw other exceptions will typically cause the system to
     * continue functioning, but this may not be the case for all
     * listeners.  For now, we are clearing out all the activity meta
     * data entries for actions which are not builtin.  All non-builtin
     * actions will be re-added when we get deployment notifications 
     * from the plugin manager during initialization of plugins.
     * See #deploying when a plugin is deployed.
     * @throws PluginException
     */
    public void initializing() throws PluginException {
        SM.info("ActionsPluginListener: deleting database records for old actions");
        try {
            // Any failure listing the records aborts initialization with a PluginException. A
            // failure deleting one record is only logged, and the loop moves on to the next
            // record.
            Iterator i = ActivityMetaData.findAll().iterator();
            while (i.hasNext()) {
                ActivityMetaData amd = (ActivityMetaData)i.next();
                // Builtin activities survive. Non-builtin ones are recreated by deploying() for
                // each action plugin, so a stale record would otherwise trip its duplicate-name
                // check.
                if (!amd.getBuiltin()) {
                    try {
                        // A record left behind when this fails will make the later deploy of an
                        // action with the same name fail as already defined.
                        amd.delete();
                    } catch (Exception der) {
                        SM.warning("Could not remove database record for activity: " + amd.getViewName() + "(" + amd.getName() + ")", der);
                    }
                }
            }
        } catch (Exception e) {
            throw new PluginException("ActionsPluginListener: could not initialize", e);
        }
    }
    
    /**
     * Called to notify that the listener is being removed.
     */
    public void removing() {}
    
    /**
     * Called to notify that a plugin was deployed which contains new actions --
     * actions which this listener is interested in.
     * @param packageName - the name of the package which defines the plugin
     *            whose configuration has been changed
     * @param deployedRoot - a File reference to the root directory of the
     *            deployed plugin classes, or null if no such references has
     *            been made available 
     * @param classLoader - the ClassLoader to be used by the listener. The
     *            ClassLoader for a plugin will be the system's classLoader
     *            and will be guaranteed to have access to all registered
     *            packageNames
     * @param deployInf - a PluginConfig instance representing the specific
     *            deployment information available from the plugin config
     *            document
     */
    public void deploying(String packageName, File deployedRoot, ClassLoader classLoader, PluginConfig deployInf) throws PluginException {
        // Every deployment is reported here, so configs for other facilities must be filtered out
        // before any database work.
        SM.debug("Received deploy notification for package=" + packageName);
        // We are only interested in action facilities at this time
        if (!deployInf.getName().equals(ACTION_FACILITY)) {
            return;
        }
        
        PluginManager pm = PluginManager.getInstance();        
        // Get the temporary meta directory for this package
        pm.getDeploymentMetaDirectory(packageName);
        
        // Check to make sure such an activity does not already exists
        // in the database.
        SM.debug("Checking if this activity already exists...");
        String activityName = deployInf.getTextFor("name");
        // SQLException and IOException from the lookup are treated as "no such record". The
        // PluginException thrown inside this block is not caught by either handler, so a duplicate
        // name still aborts the deploy.
        try {
            ActivityMetaData amd = ActivityMetaData.findByName(activityName);
            if (amd!=null) {
                // Names must be unique across activities. Rejecting here happens before any new
                // record is created.
                throw new PluginException("Activity cannot by installed: " + 
                        "an action with the name '" + activityName + "' is already " +
                        "defined in the system");
            }
        } catch (SQLException ignoreBecauseNoRecord) {
        } catch (IOException ignoreBecauseRecordDoesNotExist) {
        }

        // OK, create a new record for the table.
        ActivityMetaData amd = ActivityMetaData.create();
        // Each field is copied from the same-named child text of the action descriptor.
        amd.setName(activityName);
        amd.setClientServiceName(deployInf.getTextFor("classname"));
        amd.setValidatorName(deployInf.getTextFor("formvalidator"));
        amd.setIcon(deployInf.getTextFor("icon"));
        amd.setDescription(deployInf.getTextFor("description"));
        amd.setViewName(deployInf.getTextFor("viewName"));
        amd.setEnabled(true);
        // Every plugin action gets the same fixed view order of 1000.
        amd.setViewOrder(1000);
        // Marking the record non-builtin lets initializing() purge it on the next start.
        amd.setBuiltin(false);
        // Type and group are only overwritten when the descriptor supplies them. Otherwise the
        // values from create() stay.
        String type = deployInf.getTextFor("type");
        if (type!=null) {
            amd.setType(type);
        }
        String group = deployInf.getTextFor("group");
        if (group!=null) {
            amd.setGroup(group);
        }
        
        // Save our new record
        try {
            SM.debug("Committing new database entry...");
            // Nothing is stored until commit. If commit fails, the deploy fails and no record
            // exists for this action.
            amd.commit();
        } catch (Exception ec) {
            throw new PluginException("Could not create database entry for new action", ec);
        }
    }

    /**
     * Called to notify that the specified biePlugin is about to be undeployed
     */
    public void undeploying(String packageName, File deployedRoot, ClassLoader classLoader, PluginConfig deployInf) throws PluginException {
        SM.debug("Received undeploy notification for package=" + packageName);
        // We are only interested in action facilities at this time
        if (!deployInf.getName().equals(ACTION_FACILITY)) {
            return;
        }

        PluginManager pm = PluginManager.getInstance();        
        // Get the temporary meta directory for this package
        pm.getDeploymentMetaDirectory(packageName);

        // OK, we previously associated an ActivityMetaData db record with this package
        // so we need to find out which activity we are dealing with and look it up
        // in the database.  Then, if it is there, we'll delete it from there.
        SM.debug("Looking up database info for activity");
        String activityName = deployInf.getTextFor("name");
        try {
            // A missing record makes delete() fail on null. That error, like any other here, is
            // only logged, so undeployment never fails at this step.
            ActivityMetaData amd = ActivityMetaData.findByName(activityName);
            SM.debug("Deleting database info for activity " + activityName);
            amd.delete();        
        } catch (Exception ec) {
            SM.warning("There appears to be no db entry for action '" + activityName + "'.  " +
                        "Will continue trying to undeploy.");
        }
        SM.debug("Finished doing activity listener undeployment");
    }

}
