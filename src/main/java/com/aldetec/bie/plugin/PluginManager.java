package com.aldetec.bie.plugin;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.PluginRecord;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.regex.Matcher;

public class PluginManager
{
  private static PluginManager instance;

  protected HashMap classloaders;
  protected ArrayList listeners;
  protected File deploymentDir;

  /** Location of configuration property file.
   *  Path is relative to xbotts.home */
  public static final String confProperties = "conf/pluginManager.properties";
  protected Properties properties ;


  /*****************************************************************
   Startup and Shutdown
   *****************************************************************/

  private PluginManager()
  {
    classloaders = new HashMap();
    listeners = new ArrayList();

    String homeDir = System.getProperty("xbotts.home");
    String defaultDir = homeDir + File.separator + "deploy" + File.separator + "plugins";
    properties = new Properties();
    ClassLoader context = Thread.currentThread().getContextClassLoader();
    // The file is looked up on the context classloader's classpath, not under xbotts.home. Without
    // it, or when it cannot be read, deployment goes to deploy/plugins under xbotts.home.
    InputStream is = context.getResourceAsStream(confProperties);
    if(is == null) {
      SM.warning
        ("Could not load PluginManager properties: 'conf/pluginManager.properties' is not in the classpath");
      properties.setProperty("deploy.directory", defaultDir);
    } else {
      try {
        properties.load(is);
        // Scrub property for deploy.directory
        String scrubbed = properties.getProperty("deploy.directory");
        // A missing deploy.directory falls back to deploy/plugins under xbotts.home. Only the first
        // "${xbotts.home}" is replaced, so "${xbotts.home}/deploy" with home "/opt/bie" becomes
        // "/opt/bie/deploy".
        if(scrubbed == null) scrubbed = defaultDir;
        properties.setProperty("deploy.directory",
                               scrubbed.replaceFirst("\\$\\{xbotts.home\\}", Matcher.quoteReplacement(homeDir)));
      } catch(IOException e) {
        SM.warning(
          "Could not load PluginManager properties 'conf/pluginManager.properties'", e);
        properties.setProperty("deploy.directory", defaultDir);
      }
    }
    deploymentDir = new File(properties.getProperty("deploy.directory"));
  }

  /** Registers every listener class named by a "listener.*" property */
  protected void loadDefaultListeners()
  {
    int added = 0;
    Enumeration enumeration = properties.propertyNames();
    while(enumeration.hasMoreElements())
    {
      String name = (String)enumeration.nextElement();
      if(name.startsWith("listener."))
      {
        String listenerClass = properties.getProperty(name);
        SM.info("Registering listener: "+listenerClass);

        try
        {
          // The named class needs a no-argument constructor and must implement PluginListener. Any
          // failure, including a failed cast, is logged, the listener is skipped, and it is not
          // counted.
          registerListener
            ((PluginListener)Class.forName(listenerClass).newInstance());
          added++;
        }catch(Exception e)
        {
          SM.warning("Failed to register listener "+listenerClass, e);
        }
      }
    }
    if(added == 0)
    {
      SM.warning("No listeners were registered with the PluginManager!");
    }
  }

  protected void cleanDeploymentDirectory() throws IOException
  {

    SM.debug("Cleaning deployment directory "+deploymentDir.getAbsolutePath());

    File[] files = deploymentDir.listFiles(new FileFilter() {
      public boolean accept(File path) {
        return !path.getName().startsWith(".")
                && path.isDirectory();
          }
      });

    // initialize makes sure deploymentDir is a directory before this runs. Only non-hidden
    // subdirectories are removed, and .biear files in the root are left for autoDeploy.
    for(int i=0; i<files.length; i++) deleteDirectory(files[i]);
  }

  public void cleanPluginRecords() throws SQLException, IOException{
    SM.debug("Cleaning PluginRecord database entries");
    Iterator it = PluginRecord.findAll().iterator();
    while (it.hasNext()) {
      PluginRecord pr = (PluginRecord)it.next();
      pr.delete();
    }
  }

  /** Searches deploymentDir for bundles that have been added since
   *  the PluginManager was last used, and attempts to deploy them */
  public void autoDeploy()
  {
    File[] files = deploymentDir.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return name.endsWith(".biear");
          }
      });
    SM.debug("PM.autoDeploy() scanning "+deploymentDir);
    for(int i=0; i<files.length; i++) {
      SM.debug("PM.autoDeploy() sees "+files[i]);

      // Only names ending in lowercase ".biear" pass the filter. The first ".biear" is removed to
      // get the bundle name, so "orders.biear" is checked as "orders".
      String deployName = files[i].getName().replaceFirst("\\.biear","");
      PluginRecord pr = null;
      try {
        // A failed lookup is treated the same as no record, and the bundle is deployed.
        pr = PluginRecord.findByName(deployName);
      } catch(Exception e) {}

      if(pr == null) {
        // If no PluginRecord for this name, have to deploy
        try {
          SM.info("Deploying plugin "+files[i].getName());
          deploy(files[i]);
        } catch(PluginException e) {
          SM.warning("Failed to deploy "+files[i], e);
          SM.debug(e);
        }
      }
    }
  }

  /**
   * Called early in system initialization.  Instantiate the
   * PluginManager, remove previous records and files, and
   * deploy the BIEAR files in the deployment root.
   */
  public static void initialize()
  throws IOException, SQLException
  {
    // The order matters. Unpacked directories and all records are removed first, so autoDeploy
    // finds no records and redeploys every .biear in the root on each start. Listeners are loaded
    // before that so they receive those deploy notifications.
    PluginManager pm = PluginManager.getInstance();
    File dd = pm.deploymentDir;

    // mkdir creates only the last path element, so the parent of the deployment directory must
    // already exist.
    if(!dd.isDirectory() && !dd.mkdir())
      throw new IOException("Cannot create deployment directory "+dd.getPath());
    pm.cleanDeploymentDirectory();
    pm.cleanPluginRecords();
    pm.loadDefaultListeners();
    pm.autoDeploy();
  }

  /** Returns the shared PluginManager, creating it on first use */
  public static PluginManager getInstance()
  {
    if(instance == null)
    {
      instance = new PluginManager();
    }
    return instance;
  }

  public File getDeploymentDirectory()
  {
    return deploymentDir;
  }

  public File getDeploymentDirectoryForName(String pluginName)
  {
      // The layout is deploymentDir/_biear/pluginName, for example "/opt/bie/_biear/orders". A
      // failure to create it is only logged, and the File is returned anyway.
      File ddp = new File(getDeploymentDirectory(), "_biear");
      if (!ddp.isDirectory() && !ddp.mkdir())
      {
        SM.warning("Could not create deployment directory "+ddp.getAbsolutePath());
      }
      File ddfn = new File(ddp, pluginName);
      if (!ddfn.isDirectory() && !ddfn.mkdir())
      {
        SM.warning("Could not create deployment directory "+
          ddfn.getAbsolutePath());
      }
  return ddfn;

  }

  // Returns the shared dashboard context; pluginName is not used
  public File getDashboardContextForName(String pluginName)
  {
    return new File(System.getProperty("xbotts.home") +
        "/deploy/jboss/bie.sar/dashboard.war");
  }

  /**
   * Not very efficient
   * @param className name of the class to load
   * @return the loaded class
   * @throws ClassNotFoundException iff none of the loaded ClassLoaders
   *                                is able to instantiate this class
   */
  public Class loadClass(String className)
  throws ClassNotFoundException
  {
    // Order is system loader, then context loader, then bundle loaders in HashMap order, which is
    // unspecified. The first loader that finds the class wins.
    ArrayList candidates = new ArrayList();
    candidates.add(ClassLoader.getSystemClassLoader());
    candidates.add(Thread.currentThread().getContextClassLoader());
    candidates.addAll(classloaders.values());

    Iterator clit = candidates.iterator();
    while(clit.hasNext())
    {
      ClassLoader cl = (ClassLoader)clit.next();
      SM.debug("Trying classloader: "+cl.toString());
      try
      {
        return cl.loadClass(className);
      }catch(ClassNotFoundException e) {}
    }
    throw new ClassNotFoundException
      ("No registered ClassLoaders can instantiate class "+className);
  }



  /**
   * Load a class through the classloader of the named bundle.
   * @param pluginName name of the bundle whose classloader you want to use
   *                   to instantiate this class.
   * @param className name of the class to load
   * @return the loaded class
   * @throws ClassNotFoundException iff className is not resolved by
   *                    named classloader
   */
  public Class loadClass(String pluginName, String className)
  throws ClassNotFoundException
  {
    // pluginName must have a classloader from a deploy in this run, because get returns null for
    // any other name.
    ClassLoader cl = (ClassLoader)classloaders.get(pluginName);
    return cl.loadClass(className);
  }

  /** Register a PluginListener that wants to be notified of
   *  all bundle deployments and undeployments */
  public void registerListener(PluginListener listener)
  {
    try
    {
      // The listener is added only after initializing() succeeds. Null or empty facilities
      // register it for "*", so it hears every section.
      listener.initializing();
      String[] f = listener.getFacilities();
      if((f == null) || (f.length == 0))
      {
        listeners.add(new ListenerRecord(listener));
      }else
      {
        listeners.add(new ListenerRecord(listener, f));
      }
    }catch(PluginException e)
    {
      SM.warning("Plugin listener failed intialize", e);
    }
  }

  /** Register a PluginListener and specify only those config sections
   *  in which it is interested.  Listener will only be notified for
   *  those config sections. */
  public void registerListener(PluginListener listener, String[] facilities)
  {
    // This overload does not call initializing(), and facilities must be non-null because
    // ListenerRecord iterates it.
    listeners.add(new ListenerRecord(listener, facilities));
  }

  public void removeListener(PluginListener listener)
  {
    Iterator it = listeners.iterator();
    while(it.hasNext())
    {
      ListenerRecord r = (ListenerRecord)it.next();
      // The match is by identity, and every record for the same instance is removed, with
      // removing() called once per record.
      if(r.listener == listener)
      {
        listener.removing();
        it.remove();
      }
    }
  }

  /** Retrieve the deployment info for given bundle */
  public BundleDeploymentInfo getDeploymentInfo(String bundleName)
  throws PluginException
  {
    try
    {
      PluginRecord pr = PluginRecord.findByName(bundleName);
      return pr.getBundleDeploymentInfo();
    }catch(Exception e)
    {
      throw new PluginException
        ("Bundle " + bundleName + " has not been deployed", e);
    }
  }

  /**
   * Deploy the given BIEAR bundle
   * @param biearFile    BIEAR bundle file
   */
  public synchronized void deploy(File biearFile)
  throws PluginException
  {
    SM.debug("Deploying "+biearFile.getName());
    String biearName = biearFile.getName();
    String bundleName = biearName.replaceFirst("\\.(biear|BIEAR)$","");
    File ddir = getDeploymentDirectoryForName(bundleName);
    SM.debug("Deploying BIEAR package: "+bundleName);
    SM.debug("Deploying to "+ddir.getAbsolutePath());
    PluginRecord pr = null;
    //
    // 0. Check if this bundle is already deployed
    //
    try
    {
      // A failed lookup counts as not deployed.
      pr = PluginRecord.findByName(bundleName);
    }catch(Exception e)
    {
    }
    if(pr != null)
    {
      throw new PluginException
        ("Cannot deploy: bundle " + bundleName + " already deployed");
    }

    //
    // 1. Unpack BIEAR file to classes, lib and dashboard locations
    //

    try
    {
      SM.debug("Unpacking to "+ddir.getName());
      // unjar biear to deployroot/bundleName
      try
      {
        // Any IOException here or in the dashboard copy becomes a PluginException, which triggers
        // the rollback below that deletes ddir.
        unJar(ddir, biearFile);

        // create PluginRecord for this name
        SM.debug("Creating new PluginRecord");
        pr = PluginRecord.create();
        pr.setName(bundleName);
        SM.debug("Ingesting bundle configuration.xml");
        File metaDir = new File(ddir, "BIE-INF");
        // Without BIE-INF, no configuration XML is set at all. With BIE-INF but no
        // configuration.xml, it is set to "".
        if(metaDir.isDirectory())
        {
            File confFile = new File(metaDir, "configuration.xml");
            if (confFile.exists())
                pr.setConfigurationXMLFromFile(confFile);
            else
                pr.setConfigurationXML("");
        }
      }catch(IOException e)
      {
        throw new PluginException("Cannot deploy: " + e, e);
      }

      // Copy dashboard resources to dashboard location
      try
      {
        File dashdir = getDashboardContextForName(bundleName);
        SM.debug("Copying dashboard resources to "+dashdir.getAbsolutePath());
        File source = new File(ddir, "dashboard");
        if(source.isDirectory())
        {
          ArrayList list = new ArrayList();
          // Every bundle copies into the same dashboard context with overwrite on, so a same-named
          // file from a later bundle replaces an earlier one.
          recursiveCopy(source, dashdir, true, list);
        }
      }catch(IOException e)
      {
        throw new PluginException("Cannot copy dashboard resources: " + e, e);
      }

      // Any PluginException rolls back all unpacking
    }catch(PluginException e)
    {
      // Delete classloader
      classloaders.remove(bundleName);

      // Rollback
      try
      {
        deleteDirectory(ddir);
      }catch(IOException e2)
      {
        SM.warning("Ignoring exception while cleaning up after parent exception: "+
          e2.getMessage());
        SM.warning(e2);
      }
      throw e;
    }

    // Successful unpacking
    SM.debug("Recording successful unpacking");
    try
    {
      // The record is committed before the classloader exists and before any listener runs. A
      // PluginException from a listener leaves the bundle recorded and stops notification of the
      // listeners after it.
      pr.commit();
    }catch(Exception e)
    {
      throw new PluginException("Could not commit deployment record", e);
    }

    //
    // 2. Create classloader
    //
    ClassLoader cl = createClassLoader(bundleName, ddir);


    //
    // 3. Notify listeners
    //
    SM.debug("Notifying listeners");
    BundleDeploymentInfo bndl;
    try
    {
      bndl = pr.getBundleDeploymentInfo();
    }catch(Exception e)
    {
      throw new PluginException("Could not read bundle configuration.xml", e);
    }

    // Loop through all config sections (= plugin facilities)
    Iterator sections = bndl.getAllSections().iterator();
    while(sections.hasNext())
    {
      PluginConfig pc = (PluginConfig)sections.next();
      String facility = pc.getName();
      SM.debug("Plugin facility '"+facility+"'");

      // Loop through all listeners
      Iterator lit = listeners.iterator();
      while(lit.hasNext())
      {
        ListenerRecord lr = (ListenerRecord)lit.next();
        SM.debug("Considering listener "+lr.listener);

        // Determine if this listener is registered for this facility
        if(lr.facilities.containsKey(facility) || lr.facilities.containsKey("*"))
        {
          SM.debug("  notify listener");
          lr.listener.deploying(bundleName, ddir, cl, pc);
        }
      }
    }

    SM.info("Bundle " + bundleName + " deployed");
  }



  public synchronized void undeploy(String bundleName)
  throws PluginException
  {
    BundleDeploymentInfo bconf;
    //
    // 0. Retrieve metadata configuration
    //
    PluginRecord pr;
    SM.debug("Retreving configuration for bundle "+bundleName);
    try
    {
      pr = PluginRecord.findByName(bundleName);
    }catch(Exception e)
    {
      throw new PluginException("No such bundle "+bundleName, e);
    }
    if(pr == null)
      throw new PluginException("No such bundle "+bundleName);

    try
    {
      // A configuration that cannot be read yields an empty info, so no listener is notified, but
      // the files, record and .biear are still removed.
      bconf = pr.getBundleDeploymentInfo();
    }catch(Exception e)
    {
      // Don't rethrow exception; just log and continue
      bconf = new BundleDeploymentInfo();
      SM.warning("Configuration for bundle "+bundleName+" is corrupt", e);
    }


    SM.debug("Checking deployed location");
    File ddir = getDeploymentDirectoryForName(bundleName);
    // getDeploymentDirectoryForName creates a missing directory, so this warning fires only when
    // that creation also failed.
    if(!ddir.exists() || !ddir.isDirectory())
    {
      SM.warning("Bundle "+bundleName+" has lost its filesystem resources");
    }


    SM.debug("Locating classloader for bundle");
    // cl is null when this run never created a loader for the bundle, and listeners receive it as
    // is.
    ClassLoader cl = (ClassLoader)classloaders.get(bundleName);


    //
    // 1. Notify listeners of the undeployment
    //
    SM.debug("Notifying listeners of undeployment of "+bundleName);
    // Loop through all config sections (= plugin facilities)
    Iterator sections = bconf.getAllSections().iterator();
    while(sections.hasNext())
    {
      PluginConfig pc = (PluginConfig)sections.next();
      String facility = pc.getName();
      SM.debug("Plugin facility '"+facility+"'");

      // Loop through all listeners
      Iterator lit = listeners.iterator();
      while(lit.hasNext())
      {
        ListenerRecord lr = (ListenerRecord)lit.next();
        SM.debug("Considering listener "+lr.listener);

        // Determine if this listener is registered for this facility
        if(lr.facilities.containsKey(facility) || lr.facilities.containsKey("*"))
        {
          SM.debug("  notifying listener");
          try
          {
            // Listener failures are logged and do not stop the undeployment, so cleanup always
            // continues.
            lr.listener.undeploying(bundleName, ddir, cl, pc);
          }catch(PluginException e)
          {
            SM.warning("Listener failed while handling undeployment of bundle "+
                       bundleName, e);
          }

        }
      }
    }

    //
    // 2. Remove classloader
    //
    SM.debug("Removing classloader for bundle");
    classloaders.remove(bundleName);

    //
    // 2. Delete the files of the bundle
    File nameRoot = getDeploymentDirectoryForName(bundleName);
    SM.debug("Deleting unpacked bundle "+nameRoot.getAbsolutePath());
    try
    {
      deleteDirectory(nameRoot);
    }catch(IOException e)
    {
      //  Don't throw exception, just log it
      SM.warning("Error deleting undeployed bundle resources at "+
                  nameRoot.getAbsolutePath(), e);
      SM.debug(e);
    }
    File nameContext = getDashboardContextForName(bundleName);

    SM.debug("(NOT) Deleting bundle context "+nameContext.getAbsolutePath());


    //
    // 3. Delete the bundle record in persistence
    //
    SM.debug("Removing deployment record for bundle "+bundleName);
    try
    {
      pr.delete();
    }catch(Exception e)
    {
      throw new PluginException("Failed to delete record for bundle "+bundleName, e);
    }

    //
    // 4. Remove the BIEAR file, to prevent future autodeployment
    //
    SM.debug("Removing " + bundleName + ".biear");
    // Deleting the archive keeps autoDeploy from redeploying the bundle at the next start.
    File biear = new File(deploymentDir, bundleName + ".biear");
    if (biear.delete() == false)
    {
        SM.warning("Could not delete " + biear.getAbsolutePath());
    }

    SM.info("Bundle " + bundleName + " undeployed");
  }


  /**
   * Find first deployed bundle that can directly resolve (as resource or class)
   * the given classOrResource specified.
   * @param classOrResource Class name or resource name, as per method arguments
   *                      to ClassLoader.loadClass and ClassLoader.getResource
   * @return name of bundle, or null.
   */
  public String resolveResource(String classOrResource)
  {
    Class result = null;
    Iterator names = classloaders.keySet().iterator();
    while(names.hasNext())
    {
      String name = (String)names.next();
      ClassLoader cl = (ClassLoader)classloaders.get(name);
      try
      {
        // The resource lookup is tried only when loading as a class throws. Because HashMap order
        // is unspecified, "first" is whichever bundle the iteration reaches first.
        result = cl.loadClass(classOrResource);
        return name;
      }catch(Exception e)
      {
        // tried the Class, now try the resource
        URL u = cl.getResource(classOrResource);
        if(u != null) return name;
      }
    }
    return null;
  }

  /**
   * Find all deployed bundles that can directly resolve (as resource or class)
   * the given classOrResource specified.
   * @param classOrResource Class name or resource name, as per method arguments
   *                      to ClassLoader.loadClass and ClassLoader.getResource
   * @return array of bundle names
   */
  public String[] resolveAllResources(String classOrResource)
  {
    ArrayList ret = new ArrayList();
    Class result = null;

    Iterator names = classloaders.keySet().iterator();
    while(names.hasNext())
    {
      String name = (String)names.next();
      ClassLoader cl = (ClassLoader)classloaders.get(name);
      try
      {
        // Class and resource are both checked, so a bundle matching both appears twice. For
        // example, two bundles where one matches both give three names.
        result = cl.loadClass(classOrResource);
        ret.add(name);
      }catch(Exception e)
      {
      }
      // also try the resource
      URL u = cl.getResource(classOrResource);
      if(u != null) ret.add(name);
    }

    return (String[])ret.toArray(new String[0]);
  }

  public File getDeploymentMetaDirectory(String bundleName)
  {
    // This resolves deploymentDir/_biear/bundleName/BIE-INF, where deploy unpacks the bundle, for
    // example "/opt/bie/_biear/orders/BIE-INF".
    File bundleDir = new File(new File(deploymentDir, "_biear"), bundleName);
    return new File(bundleDir, "BIE-INF");
  }

  /**
   * Get a list of plugin names from PluginRecords
   */
  public String[] getDeployedBundleNames()
  {
    ArrayList names = new ArrayList();

    try {
      Iterator records = PluginRecord.findAll().iterator();
      while(records.hasNext()) {
        PluginRecord pr = (PluginRecord)records.next();
        names.add(pr.getName());
      }
    } catch(Exception e) {
      SM.warning("Failed to get plugin list",e);
    }

    return (String[])names.toArray(new String[0]);
  }

  /*****************************************************************
   Resource extraction
   *****************************************************************/


  private ClassLoader createClassLoader(String bundleName, File ddir)
  {
    SM.debug("Initializing new classloader");
    // The parent is the context loader, so classes visible there take precedence in the usual
    // parent-first delegation.
    PluginClassLoader cl =
      new PluginClassLoader(Thread.currentThread().getContextClassLoader());
    File classesDir = new File(ddir, "classes");
    if(classesDir.exists())
    {
      SM.debug("Added "+classesDir.getAbsolutePath() );
      cl.addSource(classesDir);
    }
    File libDir = new File(ddir, "lib");
    if(libDir.exists())
    {
      // Only .jar and .zip files directly in lib are added, in listFiles order, and subdirectories
      // are not searched.
      File[] jars = libDir.listFiles(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return (name.endsWith(".jar") || name.endsWith(".zip"));
        }
      });
      for(int i=0; i<jars.length; i++)
      {
        SM.debug("Added "+jars[i].getName());
        cl.addSource(jars[i]);
      }
    }

    // Any earlier loader under the same name is replaced.
    classloaders.put(bundleName, cl);
    return cl;
  }

  /*****************************************************************
   Supporting classes
   *****************************************************************/

  /* Handles the PluginListener interface, keeping a list of
   * interested facilities.  A "*" key means the listener hears
   * about every facility. */
  class ListenerRecord{
    public PluginListener listener;
    public HashMap facilities;

    public ListenerRecord(PluginListener listener, String[] f)
    {
      SM.debug("New ListenerRecord for "+listener);
      this.listener = listener;
      facilities = new HashMap();
      for(int i=0; i<f.length; i++)
      {
        SM.debug("  facility="+f[i]);
        facilities.put(f[i], null);
      }
    }

    public ListenerRecord(PluginListener listener)
    {
      SM.debug("New ListenerRecord for "+listener+", facilities=*");
      this.listener = listener;
      facilities = new HashMap();
      facilities.put("*", null);
    }
  }

  /*****************************************************************
   Static utility methods
   *****************************************************************/

  /** Delete a directory, not using "rm -rf" so that it will be somewhat OS-agnostic */
  public static void deleteDirectory(File dir)
  throws IOException
  {
    File[] f = dir.listFiles();
    // A missing path or a plain file returns quietly. The first failure stops the walk and leaves
    // what was already deleted gone.
    if(f == null) return;
    for(int i=0; i<f.length; i++)
    {
      if(f[i].isDirectory())
      {
        deleteDirectory(f[i]);
      }else
      {
        if(!f[i].delete())
          throw new IOException("Cannot delete "+f[i].getAbsolutePath());
      }
    }
    if(!dir.delete())
      throw new IOException("Cannot delete "+dir.getAbsolutePath());
  }

  /** Copy the files accepted by filter from source into target, recursing
   *  into subdirectories; each copied file is added to list */
  public static void recursiveCopy
    (File source, File target, FileFilter filter, boolean overwrite, List list)
    throws IOException
  {
    if(!source.isDirectory())
      throw new IOException("Source "+source.getAbsolutePath()+
                            " is not a directory");
    if(!target.isDirectory())
      throw new IOException("Target "+target.getAbsolutePath()+
                            " is not a directory");

    String[] files = source.list();
    if(files == null) files = new String[0];
    for(int i=0; i<files.length; i++)
    {
      File sourceFile = new File(source, files[i]);
      File subTarget = new File(target, files[i]);
      if(sourceFile.isDirectory())
      {
        // Target must be a directory, and if not exist, then create it
        if((subTarget.exists() && !subTarget.isDirectory()) ||
           (!subTarget.exists() && !subTarget.mkdir()))
        {
          throw new IOException
            ("Could not create required target directory: "+
             subTarget.getAbsolutePath());
        }
        recursiveCopy(sourceFile, subTarget, filter, overwrite, list);
      }else if(filter.accept(sourceFile))
      {
        // With overwrite off, the first existing target aborts the copy, and files copied before
        // it stay in place.
        if(!overwrite && subTarget.exists())
          throw new IOException
            ("May not overwrite existing target file "+
             subTarget.getAbsolutePath());
        copyFile(sourceFile, subTarget);
        list.add(subTarget);
      }
    }
  }

  public static void recursiveCopy
    (File source, File target, boolean overwrite, List list)
    throws IOException
  {
    recursiveCopy(source, target,
                  new FileFilter() {
                      public boolean accept(File path)
                      {
                        return true;
                      }
                  },
                  overwrite, list);
  }

  public static void recursiveCopy
    (File source, File target, List list)
    throws IOException
  {
    recursiveCopy(source, target, false, list);
  }

  public static void copyFile(File source, File target)
    throws IOException
  {
    BufferedInputStream in =
      new BufferedInputStream(new FileInputStream(source));
    BufferedOutputStream out =
      new BufferedOutputStream(new FileOutputStream(target));
    int read;
    // The copy goes one byte at a time through the buffers, and the target is created or
    // truncated.
    while((read = in.read()) != -1)
    {
      out.write(read);
    }
    in.close();
    out.close();
  }


  /** Extract all contents of a JAR file to destination directory. */
  public static void unJar(File outdir, File jarfile)
    throws IOException
  {
    File metaInf = new File(outdir, "META-INF");
    // JarInputStream consumes a leading manifest and never returns it as an entry, so META-INF is
    // created here so that later META-INF entries still have a parent. mkdir returns false when
    // the directory already exists, so outdir must not already hold a META-INF.
    if(!metaInf.mkdir())
      throw new IOException("Cannot create directory: "+metaInf.getPath());

    // Entries must stay inside outdir
    String outPath = outdir.getCanonicalPath() + File.separator;
    JarInputStream jis =
      new JarInputStream(new FileInputStream(jarfile));
    try {
    JarEntry nextJarEntry;
    while((nextJarEntry = jis.getNextJarEntry()) != null)
    {
      File newfile = new File(outdir, nextJarEntry.getName());
      // outPath ends with a separator, so a canonical path that merely shares a prefix is refused.
      // With outdir "/d/app", an entry "../app2/x" resolves to "/d/app2/x", which does not start
      // with "/d/app/", while "lib/a.jar" resolves to "/d/app/lib/a.jar" and passes.
      if(!newfile.getCanonicalPath().startsWith(outPath))
        throw new IOException("Entry outside target directory: "+nextJarEntry.getName());
      if(nextJarEntry.isDirectory())
      {
        // mkdir creates one level only, so a directory entry must come after its parent's entry,
        // and file entries depend on their parent directories having been extracted earlier. A
        // duplicate directory entry fails because the directory already exists.
        if(!newfile.mkdir())
          throw new IOException("Cannot create directory: "+newfile.getPath());
        continue;
      }
      BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(newfile));
      // JarInputStream.read returns -1 at the end of the current entry, so this loop copies
      // exactly one entry. The wrapper is never closed, because closing it would close jis and end
      // the whole extraction.
      BufferedInputStream in = new BufferedInputStream(jis);
      int read;
      while((read = in.read()) != -1)
      {
        out.write(read);
      }
      out.close();
    }
    } finally {
      jis.close();
    }
  }
}
