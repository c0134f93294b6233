package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.Context;
import com.aldetec.bie.bpm.bpml.lang.MessageInput;
import com.aldetec.bie.bpm.bpml.lang.MessageOutput;
import com.aldetec.bie.bpm.bpml.lang.ProcessEvent;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.commons.logging.SM;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.InitialContext;

public class PackageUtility {    
    /** Returns location of package file given a deployment namespace.
     *
     * @param packageNS namespace of package to get location for.
     * @return String representing location of package file on this system.
     */
    static public String getLocation(String packageNS) {
        checkPackageName(packageNS);
        return getPackageRoot()+File.separator+packageNS+File.separator+packageNS+".bpml";
    }
    
    /** Returns package directory given a deployment namespace.
     *
     * @param packageNS namespace of package to get directory for.
     * @return File, directory that contains the package file.
     */
    static public File getPackageDir(String packageNS) {
        checkPackageName(packageNS);
        return new File(getPackageRoot()+File.separator+packageNS);
    }
    
    /** Ensures a package namespace names a single directory directly under the package root.
     *
     * @param packageNS namespace of package to check.
     */
    static private void checkPackageName(String packageNS) {
        if (packageNS == null || packageNS.equals(".") || packageNS.equals("..")
                || !new File(packageNS).getName().equals(packageNS)) {
            throw new IllegalArgumentException("Invalid package namespace: '"+packageNS+"'");
        }
    }
    
    /** Creates a new minimal package given a namespace.
     *
     * @param ns namespace of process to create package for.
     * @return new Package with Process named ns.
     */
    static public com.aldetec.bie.bpm.bpml.lang.Package createPackage(String ns) throws Exception {
        ArrayList ids = new ArrayList();
        
        com.aldetec.bie.bpm.bpml.lang.Package p = new com.aldetec.bie.bpm.bpml.lang.Package();
        p.setTargetNamespace(ns);
        com.aldetec.bie.bpm.bpml.lang.activity.Process process = new com.aldetec.bie.bpm.bpml.lang.activity.Process();
        process.setName(ns);
        process.setId(makeId(ids));
        p.getProcesses().add(process);
        
        Context context = new Context();
        context.setAtomic(true);
        process.setContext(context);
        
        ProcessEvent event = new ProcessEvent();
        event.setActivity(ns);
        event.setExclusive(false);
        process.setEvent(event);
        
        Action eventAction = new Action();
        eventAction.setName(ns);
        eventAction.setId(makeId(ids));
        eventAction.setExtensionAttributes(ns+File.separator+eventAction.getId());
        eventAction.setAttribute("activityName", "eventAction");
        MessageInput mi = new MessageInput();
        mi.setProperty("InputMessage");
        mi.setFormatter("StandardXML");
        eventAction.getInputs().add(mi);
        
        MessageOutput mo = new MessageOutput();
        mo.getSource().setProperty("InputMessage");
        eventAction.getOutputs().add(mo);
        
        process.getActivities().add(eventAction);
        
        return p;
    }
	
	/** Returns parent directory under which all packages live.
     * 
     *	@return String representing directory path.
     */
	static public String getPackageRoot() {
		return System.getProperty("bie.home")+File.separator+"packages";
	}

	/** Returns list of package directories.
	 *
	 *	@return List of Files.
	 */
	static public List getPackageDirs() {
		File f = new File(getPackageRoot());
		File[] packageDirs = f.listFiles();
		ArrayList list = new ArrayList();
		if (packageDirs == null) {
			return list;
		}
		for (int i = 0; i < packageDirs.length; i++) {
			if (packageDirs[i].isDirectory()) list.add(packageDirs[i]);
		}
		return list;
	}

	/** Returns an Iterator of all packages' namespaces in alpha order.
	 *
	 *	@return Iterator, package namespaces.
	 */
	static public Iterator getAllPackagesNamespaces() {
		Iterator dirs = getPackageDirs().iterator();
		TreeSet ts = new TreeSet();
		while (dirs.hasNext()) {
			File nxt = (File)dirs.next();
			ts.add(nxt.getName());
		}
		return ts.iterator();
	}
	
	/** Returns Map of locally deployed packages. 
	 *
	 *	@return Map keyed by package location.
	 */
	static public Map getLocallyDeployedPackages() throws Exception {
		List mBeanServers = MBeanServerFactory.findMBeanServer(null);
		MBeanServer server = (MBeanServer)mBeanServers.get(0);
		InitialContext ctx = new InitialContext();
		try {


        // invoke the BPMEngineService mbean, get deployed packages/ locations as keys
        Map map = (Map)server.invoke(new ObjectName("bie:service=BPMEngineService"),
         "getDeployedPackages", new Object[0], new String[0]);
        SM.debug("Deployed packages: "+map.keySet());

        return map;
		} finally {
			ctx.close();
		}
    }

    static public boolean isDeployed(String packageNS) throws Exception {
    
        Collection packages = getLocallyDeployedPackages().keySet();
        if (packages.contains(PackageUtility.getLocation(packageNS)))
            return true;
        return false;
        
    }

    static protected void deployPackage(String packageNS) throws Exception {
        try {
            List mBeanServers = MBeanServerFactory.findMBeanServer(null);
            MBeanServer server = (MBeanServer)mBeanServers.get(0);
            
            server.invoke(new ObjectName("bie:service=BPMEngineService"),
                "deployPackage", new Object[] {PackageUtility.getLocation(packageNS)},
                 new String[] {"java.lang.String"});
        } catch (javax.management.MBeanException e) {
            throw (Exception)e.getTargetException();
        }
    }
    
    static protected void undeployPackage(String packageNS) throws Exception {
        try {
            List mBeanServers = MBeanServerFactory.findMBeanServer(null);
            MBeanServer server = (MBeanServer)mBeanServers.get(0);
            
            server.invoke(new ObjectName("bie:service=BPMEngineService"),
                "undeployPackage", new Object[] {PackageUtility.getLocation(packageNS)},
                 new String[] {"java.lang.String"});
        } catch (javax.management.MBeanException e) {
            throw (Exception)e.getTargetException();
        }
    }
    
    static private String makeId(Collection ids) {
        String id = IdGenerator.createId(ids);
        ids.add(id);
        return id;
    }
    
    /** Generates a BPML name from an arbitrary name.
     *
     * @param name a string the user has entered.
     * @return String with every non-word character replaced by an underscore.
     */
    static public String makeNameValid(String name) throws UserWarning {
        return name.replaceAll("\\W", "_");
    }
}
