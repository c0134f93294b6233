package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.plugin.BundleDeploymentInfo;
import com.aldetec.bie.plugin.PluginConfig;
import com.aldetec.bie.plugin.PluginException;
import com.aldetec.bie.plugin.PluginManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/** 
 * Plugin data model; this is used in the plugin servlet, as well as the JavaServer pages that help
 * it.  The data model is populated with {@link #configure()}, if it hasn't already been called.
 * 
 * It is easiest to use the getters to access view data. 
 */
public class PluginServletData {
    String error;                       // error message, if any
    String status;                      // status message, if any
    ArrayList pluginInfo;               // arraylist of all plugin infos
    
    // helper method to create or extract an instance of the model.
    public static PluginServletData extract(HttpServletRequest request) {
        PluginServletData data = (PluginServletData)request.getAttribute(com.aldetec.bie.dashboard.PluginServlet.ATTR_MODEL);
        if(data == null) {
            data = new PluginServletData();
        }
        return data;
    }
    
    boolean configured = false; // lazy-initialization flag.
    

    // errors and status messages.

    public boolean hasError() { 
        return error != null;
    }
    public String getError() {
        return error;
    }
    public void setError(String error) {
        this.error = error;
    }
    
    public boolean hasStatus() {
        return status != null;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    /** 
     * Returns the number of deployed plugins.  If invoked when the
     * model has not been configured for the page, it will run {@link #configure()} to do configuration.
     * @return the number of deployed plugins.
     */
    public int getDeployedPluginCount() {
        if(!configured) configure();
        return pluginInfo.size();
    } // deployed plugin count
    
    /**
     * Returns a list of all deployed plugin information.
     */
    public List getDeployedPlugins() {
        if(!configured) configure();
        return pluginInfo;
    }
    
    /** 
     * Returns the name of the deployed plugin at the given index, or "" if there is none.  If invoked when the
     * model has not been configured for the page, it will run {@link #configure()} to do configuration.
     */
    
    public String getDeployedPluginName(int index) {
        if(!configured) configure();
        String retval = null;
        try {
            retval = ((PluginInfo)pluginInfo.get(index)).bundleName;
        } catch(IndexOutOfBoundsException e) {
            // just return null, it'll be dealt with below
        }
        return retval == null ? "" : retval;
    } // get deployed plugin name
    
    public String getDeployedPluginNameEnc(int index) {
        return URLEncoder.encode(getDeployedPluginName(index));
    }
    
    public int getPluginProvidesCount(int pluginIndex) {
        if(!configured) configure();
        try {
            PluginInfo pi = (PluginInfo)pluginInfo.get(pluginIndex);
            return pi.providesTitle.size();
        } catch(IndexOutOfBoundsException e) {
            // no such plugin
            return 0;
        }
    }
    
    public String getPluginProvidesTitle(int pluginIndex, int provIndex) {
        if(!configured) configure();
        String retval = null;
        try {
            PluginInfo pi = (PluginInfo)pluginInfo.get(pluginIndex);
            return (String)pi.providesTitle.get(provIndex);
        } catch(IndexOutOfBoundsException e) {
            // just return null, it'll be dealt with below
        }
        return retval == null ? "" : retval;
    }
    
    public String getPluginProvidesDesc(int pluginIndex, int provIndex) {
        if(!configured) configure();
        String retval = null;
        try {
            PluginInfo pi = (PluginInfo)pluginInfo.get(pluginIndex);
            return (String)pi.providesDesc.get(provIndex);
        } catch(IndexOutOfBoundsException e) {
            // just return null, it'll be dealt with below
        }
        return retval == null ? "" : retval;
    }    
    
    
    /**
     * Initializes this model once.
     * 
     * The model is initialized by the servlet for every showing of the plugins.  However,
     * in some cases, this results in unnecesarily querying the plugin manager.  With a big data
     * model, it'd be great to simply perform these on accessors for the JSP responsible for 
     * providing them.  This method allows that.
     */
    public void configure() {
     // configure data
        pluginInfo = new ArrayList();
        PluginManager pm = PluginManager.getInstance();
        String[] deployedBundleNames = pm.getDeployedBundleNames();
        for (int i = 0; i < deployedBundleNames.length; i++) {
            String name = deployedBundleNames[i];
            try {
                BundleDeploymentInfo bc = pm.getDeploymentInfo(name);
                PluginInfo pi = new PluginInfo();
                pi.bundleName = name;
                pi.providesTitle = new ArrayList();
                pi.providesDesc = new ArrayList();
                Iterator provides = bc.getAllSections().iterator();
                while(provides.hasNext()) {
                    PluginConfig c = (PluginConfig)provides.next();
                    String pType = c.getName();
                    String pName = c.getTextFor("name");
                    if(pName == null) pName = "(none)";
                    String pDesc = c.getTextFor("description");
                    if(pDesc == null) pDesc = "";
                    pi.providesTitle.add(pType + "=" + pName);
                    pi.providesDesc.add(pDesc);
                }
                pluginInfo.add(pi);
            } catch(PluginException e) {
                // the plugin disappeared from the map; we could be in a multi-threaded environment here...
                SM.warning("Plugin " + name + " has disappeared??");
            }
    
        }
        
        configured = true;
    } // configure
    
    public class PluginInfo {
        public String bundleName;
        ArrayList providesTitle;
        ArrayList providesDesc;
        
        
        public String getName() {
            return bundleName;
        }
        public String getNameEnc() {
            return URLEncoder.encode(bundleName);
        }
        public List getProvisions() {
            ArrayList l = new ArrayList();
            for(int i=0; i<providesTitle.size(); i++) {
                l.add(new Provision((String)providesTitle.get(i),
                                    (String)providesDesc.get(i)));
            }
            return l;
        }
        
        public class Provision { 
            public String title;
            public String desc;
            
            /**
             * Creates an instance of a provision.
             * 
             * Provisions without a title get a "(none)" title, for simpler .jsp handling.
             * @param title the short name for the provision
             * @param desc description of the provision
             */
            public Provision(String title, String desc) {
                this.title = title;
                if(title == null || title.equals(""))
                    this.title = "(none)";
                this.desc = desc;
            }
        } // Provision
    } // PluginInfo
} // PluginServletData
