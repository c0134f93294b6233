/*
 * Keeps data source configurations as XML files in the datasources folder under the xbotts.home
 * system property. A ds.properties file there maps each data source name to its type, and
 * conf/datasources.xml lists the installed types. Loading and storing go through dataSourceFile,
 * which keeps names inside that folder, and pass the DOM to the inherited createDataSource and
 * createConfig. The properties are loaded lazily once and cached in dsProperties. Edits to
 * datasources.xml are whole-file read, change and write cycles, serialized on fileLockMonitor.
 */
package com.aldetec.xbotts.Mapping.datasource;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.xbotts.Utility.XMLTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileSystemDataSourceManager extends DataSourceManager
{
  
  /**
   * Field initializers run before this body, so path is already set. If xbotts.home is unset, path
   * begins with the text "null" and this check fails unless such a folder exists.
   */
  public FileSystemDataSourceManager()
    throws Exception
  {
    super();
    File dir = new File(path);
    if (!dir.exists() || !dir.isDirectory())
      throw new Exception(path + " does not exist or is not a directory. Can't get datasources.");
  }

  String path = System.getProperty("xbotts.home") + File.separator + "datasources";
  Properties dsProperties;
  
  public DataSource loadDataSource(String name)
    throws Exception
  {
    if (name==null) throw new Exception("Name string cannot be null");
    
    File file = dataSourceFile(name);

    if (!file.exists()) throw new Exception("DataSource configuration '" + name + "' does not exist.");

    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);

    return super.createDataSource(doc);
  }
  
  /**
   * The name passes the same folder check as in loading, so the file cannot be written outside
   * datasources.
   */
  public void storeDataSource(String name, String className, Map map) throws Exception
  {
    File file = dataSourceFile(name);
    Document doc = super.createConfig(name, className, map);
    XMLTools.serialize(file, doc);
  }

  // Resolves the configuration file of a data source, which must lie inside the datasources directory.
  private File dataSourceFile(String name) throws Exception
  {
    // Canonical paths resolve ".." segments, so the name "../conf/x" lands outside the folder and
    // is rejected. The trailing separator on the prefix stops a sibling folder such as
    // datasources2 from passing the startsWith test.
    File file = new File(path + File.separator + name + ".xml");
    String base = new File(path).getCanonicalPath();
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    if (!file.getCanonicalPath().startsWith(prefix))
      throw new Exception("Invalid data source name '" + name + "'");
    return file;
  }
  
  public String[] getDataSourceNames()
  {
    File dir = new File(path);
    
    String[] list = dir.list( new FilenameFilter() {
      public boolean accept(File dir, String name) {
        // Only .xml files count. The folder-name test holds here because path always ends in
        // datasources.
        if (dir.getName().equals("datasources") &&
            name.endsWith(".xml")) return true;
        return false;
      }});
    
    String[] names = new String[list.length];
    // A name is the text before the last dot, so "a.b.xml" is listed as "a.b".
    for(int i=0; i < names.length; i++)
      names[i] = list[i].substring(0, list[i].lastIndexOf("."));
    
    // The default-locale Collator orders names by language rules rather than raw char codes.
    Arrays.sort(names, Collator.getInstance());

    return names;
  }

  /**
   * Writes the cached dsProperties to ds.properties. Failures are only logged, so callers carry on
   * with the in-memory values.
   */
  private void storeProps()
  {
      try { 
	  FileOutputStream out = new FileOutputStream(dsPropsFile);
	  try {
	      dsProperties.store(out, "data source instance properties");
	  } finally {
	      out.close();
	  }
      } catch(Exception ex) {
	  SM.warning(ex);
      }
  }

  public List getDataSourceNamesForType(String type)
  {
      Map types = getDataSourceProperties();

      String[] names = getDataSourceNames();
      // A count mismatch only rewrites the file from the in-memory properties. No entries are
      // added or removed here.
      if(names.length != types.size()) {
	  storeProps();
      }
      List list = new ArrayList();
      for(int i=0; i<names.length; i++) {
	  // Names that have no entry in ds.properties are left out of the result.
	  if(types.get(names[i]) != null && types.get(names[i]).equals(type)) {
	      list.add(names[i]);
	  } 
      }
      return list;
  }

  /**
   * Declared after path, so path is already set when this initializer runs, because initializers
   * run in textual order.
   */
  File dsPropsFile = new File(path + File.separator + "ds.properties");
  public Properties getDataSourceProperties()
  {
      try {
	  // Loaded once per instance. A missing file is created empty on first use.
	  if(dsProperties == null) {
	      dsProperties = new Properties();
	      if(dsPropsFile.exists() == false) {
		  storeProps();
	      } else {
		  FileInputStream in = new FileInputStream(dsPropsFile);
		  try {
		      dsProperties.load(in);
		  } finally {
		      in.close();
		  }
	      }
	  }
	  return dsProperties;
      } catch(Exception ex) {
	  SM.warning(ex);
      }
      // On failure this call returns a fresh empty Properties. dsProperties is already assigned,
      // so later calls return it without loading again.
      return new Properties();
  }

  private static final String DS_CONFIG = System.getProperty("xbotts.home") + File.separator + "conf" + File.separator + "datasources.xml";

  /**
   * Maps each datasource element's name attribute to its class attribute, and a repeated name
   * keeps the last class. A read or parse error is logged and yields an empty map.
   */
  public Map getInstalledDataSourceTypes()
  {
      HashMap map = new HashMap();

      try {
	  Document config = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DS_CONFIG));

	  NodeList nodes = config.getDocumentElement().getElementsByTagName("datasource");
	  for(int i=0; i < nodes.getLength(); i++) {
	      Element e = (Element) nodes.item(i);
	      map.put(e.getAttribute("name"), e.getAttribute("class"));
	  }
	  return map;
      } catch(Exception ex) {
	  SM.warning("Could not load datasource config", ex);
      }
      return map;
  }

  /**
   * Shared by every instance in this JVM, so two updates of datasources.xml cannot interleave and
   * lose a change. getInstalledDataSourceTypes reads without taking it.
   */
  static Object fileLockMonitor = new Object();

  public void addDataSourceType(String name, String className) throws Exception
  {
      synchronized(fileLockMonitor) {
	  SM.debug("addDataSourceType(" + name + "," + className + ")");

	  File dsConfigFile = new File(DS_CONFIG);
	  SM.debug("Reading " + DS_CONFIG);

	  // read, add, and write config file
	  Document config = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dsConfigFile);
	  SM.debug("Checking for duplicates...");

	  // Any datasource element with this name, at any depth, counts as a duplicate.
	  Node n = XPathAPI.selectSingleNode(config.getDocumentElement(), "//datasource[@name=" + xpathLiteral(name) + "]");

	  if(n != null) {
	      throw new Exception("Data source " + name + " already exists in system");
	  }
	  SM.debug("Updating mappings...");

	  Element ds = config.createElement("datasource");
	  ds.setAttribute("name", name);
	  ds.setAttribute("class", className);
	  config.getDocumentElement().appendChild(ds);

	  SM.debug("Saving back to " + dsConfigFile.getAbsolutePath());

	  XMLTools.serialize(dsConfigFile, config);
      }
  }

  public void removeDataSourceType(String name) throws Exception
  {
      synchronized(fileLockMonitor) {
	  File dsConfigFile = new File(DS_CONFIG);

	  // read, remove, and write config file
	  Document config = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dsConfigFile);
	  Node n = XPathAPI.selectSingleNode(config.getDocumentElement(), "//datasource[@name=" + xpathLiteral(name) + "]");

	  // An unknown name is a no-op and leaves the file untouched.
	  if(n == null) return;

	  // The match must be a direct child of the root element, or
	  // removeChild throws a DOMException.
	  if(n.getNodeType() == Node.ELEMENT_NODE) {
	      config.getDocumentElement().removeChild(n);
	  } else throw new Exception("This document confuses me (expected 1, got " + n.getNodeType() + ")");

	  XMLTools.serialize(dsConfigFile, config);
      }
  }

  // Quotes a value as an XPath string literal so it cannot alter the expression.
  private static String xpathLiteral(String value)
  {
      // Uses single quotes, or double quotes if the value holds a single quote. A value holding
      // both is split with concat, so a'b"c becomes concat('a',"'",'b"c'). A null value becomes
      // the text "null".
      String text = String.valueOf(value);
      if (text.indexOf('\'') < 0) return "'" + text + "'";
      if (text.indexOf('"') < 0) return "\"" + text + "\"";
      return "concat('" + text.replace("'", "',\"'\",'") + "')";
  }
}
