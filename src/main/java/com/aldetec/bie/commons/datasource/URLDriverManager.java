package com.aldetec.bie.commons.datasource;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.privileges.Resource;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;

import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Loads the JDBC driver jar or zip files found in the "drivers" directory
 * under xbotts.home and makes them accessible to the application.
 */
public class URLDriverManager {

    /**
     * Resolved once when the class loads. If xbotts.home is unset, the path becomes
     * "null/drivers".
     */
    static File driverDir = new File(System.getProperty("xbotts.home") +
				     File.separator + "drivers");
 
    public static Driver loadDriver(String name)
        throws Exception
    {
        SM.debug("getting driver: " + name);
        // Each call builds a new loader over the jars present at that moment. A driver found only
        // in those jars is therefore defined again on every call.
        return (Driver)
            getClassLoader(ClassLoader.getSystemClassLoader()).loadClass(name).newInstance();

    }
 
    /**
     * Lists the JDBC driver jar and zip files in the driver directory.
     */
 
    private static File[] listDriverFiles() {
        // Accepts only plain files ending in .jar or .zip, case-sensitively. listFiles returns
        // null when the directory is missing or unreadable.
        File [] drivers = driverDir.listFiles(new FileFilter() {
                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        return false;
                    }
                    if (!f.getName().endsWith(".jar") &&
                        !f.getName().endsWith(".zip")) {
                        return false;
                    }
                    return true;
                }
            });
        return (drivers);
    }
 
    /**
     * Create custom class loader to make available all the JDBC driver
     * jars found in the driver directory.
     *
     * @param parent parent to the class loader being created
     */
 
    private static ClassLoader getClassLoader(ClassLoader parent)
        throws Exception
    {
        File [] drivers = listDriverFiles();
        // With no directory, loading falls back to the parent alone. An empty directory still
        // yields a loader with no URLs.
        if (drivers == null) {
            return parent;
        }
        URL [] urls = new URL[drivers.length];
        for (int i = 0; i < drivers.length; i++) {
            System.out.println("adding url to URLClassLoader:  " + drivers[i]);
            urls[i] = drivers[i].toURL();
        }
        ClassLoader cl;
        // URLClassLoader(urls) without a parent uses the system class loader as its parent.
        if (parent != null) {
            cl = new URLClassLoader(urls, parent);
        } else {
            cl = new URLClassLoader(urls);
        }
        return (cl);
    }
 
    /**
     * Returns the drivers registered with the DriverManager plus those
     * configured as JDBC driver resources.
     */
 
    public static List getAvailableDrivers() throws Exception {
        // Drivers already registered with DriverManager come first in the result.
        Enumeration systemDrivers = DriverManager.getDrivers();
	List drivers = new ArrayList();

        while (systemDrivers.hasMoreElements())
            drivers.add(systemDrivers.nextElement());

	// load the resource specified drivers
	List driverResources = 
	    ResourceFactory.findAll(ResourceDescriptor.JDBC_DRIVER);
	Iterator iter = driverResources.iterator();
	ClassLoader loader = getClassLoader(ClassLoader.getSystemClassLoader());
	while (iter.hasNext())  {
	    Resource r = (Resource) iter.next();
	    String driverClass = r.getProperty("className");
	    // Resolved through the driver directory loader, so the class named by each resource may be
	    // on the application class path or in the drivers directory.
	    Driver d = 
		(Driver) Class.forName(driverClass, true, loader).newInstance();
	    if (!containsDriverClass(drivers, d.getClass().getName())) {
		drivers.add(d);
	    }
	}
	return drivers;
    }
 
    private static boolean containsDriverClass(List drivers, String className) {
        for (Iterator it = drivers.iterator(); it.hasNext();) {
            if (it.next().getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static void main(String [] args) {

    }

}
