package com.aldetec.xbotts.Mapping.datasource;

import com.aldetec.bie.persistent.SQLTools;
import com.aldetec.xbotts.Utility.XMLTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SQLDataSource extends AbstractDataSource {
  public static final String PROP_SCHEMA_LOCATION = "schemaLocation";
  Document schema;
  String jdbcURL;
  String username;
  String password;
  String jdbcDriver;
  String loadQuery;
  String storeQuery;
  String nsPrefix = "xs";
  String primaryKey = null;


  public Document getSchema() {
    return schema;
  }

  public void setSchema(Document schema) {
    this.schema = schema;
    // Get the connection properties from the xsd document
    Element baseInfo = (Element)schema.getElementsByTagName("bie:nodeInfo").item(0);
    Element urlElement = (Element)baseInfo.getElementsByTagName("bie:jdbcUrl").item(0);
    this.jdbcURL = urlElement.getFirstChild().getNodeValue();
    Element driverElement = (Element)baseInfo.getElementsByTagName("bie:jdbcDriver").item(0);
    this.jdbcDriver = driverElement.getFirstChild().getNodeValue();
    Element userElement = (Element)baseInfo.getElementsByTagName("bie:username").item(0);
    this.username = userElement.getFirstChild().getNodeValue();
    Element passElement = (Element)baseInfo.getElementsByTagName("bie:password").item(0);
    this.password = passElement.getFirstChild().getNodeValue();
    Element lq = (Element)baseInfo.getElementsByTagName("bie:loadQuery").item(0);
    this.loadQuery = lq.getFirstChild().getNodeValue();
  }


  public Document marshall(InputStream data) throws DataSourceException {
    Document result = null;
    Element resultRoot = null;
    Connection con = null;
    
    // Get the Schema //
    try {
      if (this.schema == null) {
        String schemaLoc = (String)this.properties.get(PROP_SCHEMA_LOCATION);
        this.setSchema(XMLTools.createDocumentFromResource(schemaLoc));
      }
      result = XMLTools.getEmptyDocument();
    } catch (Exception ex) {
      throw new DataSourceException(ex);
    }
    
    // Load the jdbc Driver //
    try {
      Class.forName(jdbcDriver);
    } catch (Exception ex) {
      throw new DataSourceException("Could not load driver: " + jdbcDriver);
    }
    
    // Get a jdbc Connection
    try {
      con = DriverManager.getConnection(jdbcURL, username, password);
    } catch (java.sql.SQLException e) {
      throw new DataSourceException("Could not get connection to " + jdbcURL + "\n" + 
      "Cause: \n" + e.getMessage());
    }

    // Use the schema as a template for the xml document
    Element scRoot = (Element)this.schema.getElementsByTagName(nsPrefix + ":element").item(0);
    resultRoot = result.createElement(scRoot.getAttribute("name"));
    result.appendChild(resultRoot);
    
    try {
      traverseAndLoad(scRoot, resultRoot, con, loadQuery);
    } catch (Exception ex) {
      throw new DataSourceException(ex);
    } finally {
      try {
        if (con != null) {
          con.close();
          con = null;
        }
      } catch (java.sql.SQLException e) {
      }
    }
    return result;
  }


  /**
   * Should not be called outside of marshall!
   */
  public void traverseAndLoad(Element schemaNode, Element resultNode, Connection con, String loadQuery) throws Exception {
    ArrayList subQueries = new ArrayList();
    Statement stmt = null;
    ResultSet rs = null;
    Document result = resultNode.getOwnerDocument();
    try {
      // Create and execute the query //
      stmt = con.createStatement();
      rs = stmt.executeQuery(loadQuery);
      // Get the element that corresponds to the result rows //
      Element scRow = (Element)schemaNode.getElementsByTagName(nsPrefix + ":element").item(0);
      // Get a list of the attribute fields //
      ArrayList scRowAttrs = getDirectDescendants(scRow, nsPrefix + ":attribute");
      // Get a list of the element fields //
      ArrayList scFields = getDirectDescendants(scRow, nsPrefix + ":element");
      // Process the result set //
      while (rs.next()) {
        Element resultRow = result.createElement(scRow.getAttribute("name"));
        //fill in the attribute fields//
        for (int i=0;i<scRowAttrs.size();i++) {
          Element scAttr = (Element)scRowAttrs.get(i);
          if (getNodeInfo("index", scAttr) == null) {throw new Exception(scAttr.getTagName() + " " + scAttr.getAttribute("name") + " has no info nodes");}
          int index = Integer.parseInt(getNodeInfo("index", scAttr));
          resultRow.setAttribute(scAttr.getAttribute("name"), rs.getString(index));
          if (getNodeInfo("isPrimaryKey", scAttr).equals("true")) {
            this.primaryKey = rs.getString(index);
          }
        }
        for (int i=0; i<scFields.size(); i++) {
          Element scField = (Element)scFields.get(i);
          Element resultField = result.createElement(scField.getAttribute("name"));
          if (scField.getElementsByTagName(nsPrefix + ":element").getLength() > 0) {
            // These elements have a child that matches the schema prefix i.e. xs:element
            // So we assume this is not a field but a subquery
            StringBuffer subQuery = new StringBuffer();
            String query = getNodeInfo("loadQuery", scField);
            if (query != null) {
              // Substitute the primaryKey value if necessary.
              String pkey = "${primaryKey}";
              if (query.indexOf(pkey) != -1) {
                if (primaryKey == null) {throw new Exception("Primary key not initialized!");}
                subQuery.append(query.substring(0, query.indexOf(pkey))).append(escape(primaryKey));
                subQuery.append(query.substring(query.indexOf(pkey) + pkey.length(), query.length()));
              } else {
                subQuery.append(query);
              }
              resultRow.appendChild(resultField);
              subQueries.add(new SubQuery(scField, resultField, con, subQuery.toString()));
              continue;
            }
          }
          //Not a subquery then this must be a field
          if (getNodeInfo("index", scField) == null) {throw new Exception(scField.getTagName() + " " + scField.getAttribute("name") + " has no info nodes");}
          int index = Integer.parseInt(getNodeInfo("index", scField));
          resultField.appendChild(result.createTextNode(rs.getString(index)));
          resultRow.appendChild(resultField);
        }
        // Done filling in the fields
        resultNode.appendChild(resultRow);
      }
      rs.close();
      stmt.close();
      // Process any subqueries //
      for (int i=0; i<subQueries.size(); i++) {
        SubQuery q = (SubQuery)subQueries.get(i);
        traverseAndLoad(q.schemaNode, q.resultNode, q.con, q.loadQuery);
      }
    } catch (java.sql.SQLException e) {
      throw new Exception(e);
    } finally {
      try {
        if (rs != null) {
          rs.close();
          rs = null;
        }
        if (stmt != null) {
          stmt.close();
          stmt = null;
        }
      } catch (java.sql.SQLException e) {
      }
    }
  }
  
  
  private ArrayList getDirectDescendants(Element owner, String tagName) {
    ArrayList result = new ArrayList();
    NodeList allElements = owner.getElementsByTagName(tagName);
    Element first = (Element)allElements.item(0);
    if (first == null) {
      return result;
    }
    Element parent = (Element)first.getParentNode();
    NodeList elements = parent.getChildNodes();
    for (int i=0; i<elements.getLength(); i++) {
      if (elements.item(i) instanceof Element && ((Element)elements.item(i)).getTagName().equals(tagName)) {
        result.add(elements.item(i));
      }
    }
    return result;
  }
  
  
  private String getNodeInfo(String infoNodeName, Element node) {
    Element appInfoNode = (Element)node.getElementsByTagName(nsPrefix + ":appinfo").item(0);
    if (appInfoNode == null) { return null; }
    NodeList nodes = appInfoNode.getElementsByTagName("bie:nodeInfo");
    if (nodes == null || nodes.getLength() == 0) { return null; }
    Element nodeInfo = (Element)nodes.item(0);
    //check an attribute of the bie:nodeInfo element.
    String info = nodeInfo.getAttribute(infoNodeName);
    if (!info.equals("")) { return info; }
    NodeList infoNodes = nodes.item(0).getChildNodes();
    for (int i=0; i<infoNodes.getLength(); i++) {
      if (infoNodes.item(i) instanceof Element) {
        Element infoNode = (Element)infoNodes.item(i);
        if (infoNode.getTagName().equals("bie:" + infoNodeName)) {
          return infoNode.getFirstChild().getNodeValue();
        }
      }
    }
    return "";
  }


  public void unmarshall(Document doc, OutputStream out) throws DataSourceException {
    try {
      if (this.schema == null) {
        String schemaLoc = (String)this.properties.get(PROP_SCHEMA_LOCATION);
        this.setSchema(XMLTools.createDocumentFromResource(schemaLoc));
      }
    } catch (Exception ex) {
      throw new DataSourceException(ex);
    }

    Connection con = null;
    Statement stmt = null;
    // Load the jdbc Driver //
    try {
      Class.forName(jdbcDriver);
    } catch (Exception ex) {
      throw new DataSourceException("Could not load driver: " + jdbcDriver);
    }
    
    // Get a jdbc Connection
    try {
      con = DriverManager.getConnection(jdbcURL, username, password);
    } catch (java.sql.SQLException e) {
      throw new DataSourceException("Could not get connection to " + jdbcURL + "\n" + 
      "Cause: \n" + e.getMessage());
    }
    
    // Update //
    try {
      con.setAutoCommit(false);
      doUpdate(con, schema, doc);
      con.commit();
    } catch (Exception ex) {
      try {
        con.rollback();
      } catch (java.sql.SQLException e) {
      }
      throw new DataSourceException(ex);
    } finally {
      try {
        if (stmt != null) { stmt.close(); }
        if (con != null) { con.close(); }
      } catch (Exception ex) {
      }
    }
  }
  
  
  private void doUpdate(Connection con, Document schema, Document doc) throws Exception {
    ArrayList scRootList = getDirectDescendants(schema.getDocumentElement(), nsPrefix + ":element");
    if (scRootList.size() < 1) { throw new Exception("Could not resolve root element in schema."); }
    Element scRoot = (Element)scRootList.get(0);
    Element rootSequence = (Element)scRoot.getElementsByTagName(nsPrefix + ":sequence").item(0);
    ArrayList scRecords = getDirectDescendants(rootSequence, nsPrefix + ":element");
    // Since all the elementes from the rootSequence should be unique and repeatable lets remember them.
    Element docRoot = doc.getDocumentElement();
    for (int i=0; i<scRecords.size(); i++) {
      Element scRecord = (Element)scRecords.get(i);
      traverse(scRecord, docRoot, con);
    }
  }
  
  
  private void traverse(Element scRecord, Element elem, Connection con) throws Exception {
    // If this record has no update string then return
    String update = getNodeInfo("storeQuery", scRecord);
    if (update.equals("")) { return; }
    ArrayList attrs = getDirectDescendants(scRecord, nsPrefix + ":attribute");
    ArrayList elements = getDirectDescendants(scRecord, nsPrefix + ":element");
    //Remember the subfeilds that contain queries.
    ArrayList subQueries = new ArrayList();
    // Find and remember all the subqueires
    for (int i=0; i<elements.size(); i++) {
      Element e = (Element)elements.get(i);
      // If it has the type declaration then it's an indexed field
      // If it does not have a type then it might be a subquery element
      if (e.getAttribute("type").equals("")) {
        // This is a subquery if the get node info for storeQuery is not empty
        String subStore = getNodeInfo("storeQuery", e);
        if (subStore != null && !subStore.equals("")) {
          subQueries.add(e);
        }
      }
    }
    // Prepare an array that will hold the fields according to their index //
    IndexedField[] indexedFields = new IndexedField[100];
    // Fill the array with the Indexed Fields //
    fillMap(attrs, indexedFields);
    fillMap(elements, indexedFields);
    
    // Process all relevent subelements of the main Element. //
    ArrayList recordElements = getDirectDescendants(elem, scRecord.getAttribute("name"));
    for (int i=0; i<recordElements.size(); i++) {
      Element rec = (Element)recordElements.get(i);
      Update compiledUpdate = complileUpdate(update, indexedFields, rec, i+1);
      compiledUpdate.execute(con);
      //Now for each element that is a subquery traverse into them...
      NodeList children = rec.getChildNodes();
      ArrayList traversed = new ArrayList();
      for (int k=0; k<children.getLength(); k++) {
        if (children.item(k) instanceof Element) {
          boolean found = false;
          Element child = (Element)children.item(k);
          for (int j=0; j<subQueries.size(); j++) {
            Element e = (Element)subQueries.get(j);
            if (e.getAttribute("name").equals(child.getTagName())) {
              if (!traversed.contains(e)) {
                traversed.add(e);
                traverse(e, rec, con);
              }
              found = true;
              break;
            }
          }
          if (found) continue;
        }
      }
      
    }
  }


 /**
  * Produces an Update whose statement has had most of its placeholders replaced with actual dynamic information.
  * If a value cannot be found for a given placeholder then it will be replaced by the empty string.
  * If ALL of the placeholders yeild an empty value then the Update will hold the empty string.
  * @param String update is a string with embeded placeholders like so: ${0}, ${1}, ${2}, ...
  */
  private Update complileUpdate(String update, IndexedField[] indexedFields, Element element, int index) throws Exception {
    StringBuffer updateBuffer = new StringBuffer();
    if (update.indexOf("$") == -1) { return new Update(update); }
    StringTokenizer varTokens = new StringTokenizer(update.substring(update.indexOf("$"), update.length()), "$");
    updateBuffer.append(update.substring(0, update.indexOf("$"))); // append the non-variable part
    int numTokens = 0; // Counts the placeholders; if all of them are empty this Update is a null update.
    int emptyNodes = 0; // Counts placeholders whose element exists in the document but has an empty value
    while (varTokens.hasMoreTokens()) {
      numTokens++;
      String var = varTokens.nextToken();
      // Extract the value contained in the placeholder //
      String value;
      if (var.indexOf("{") != -1 && var.indexOf("}") != -1) {
        value = var.substring(var.indexOf("{")+1, var.indexOf("}"));
      } else { continue; }
      // Append the value from the approprate field, or do nothing if not found //
      if (!value.equals("primaryKey")) {
        if (value.equals("autoIncrement")) {
          updateBuffer.append(Integer.toString(index));
        } else {
          int fieldIndex = Integer.parseInt(value);
          if (indexedFields[fieldIndex] != null) {
            String nodeName = indexedFields[fieldIndex].name;
            NodeList nl = element.getElementsByTagName(nodeName);
            if (nl.getLength() > 0) {
              Element elem = (Element)nl.item(0);
              Node text = elem.getFirstChild();
              if (text != null) {
                String nodeValue = escape(text.getNodeValue());
                if (nodeValue != null && !nodeValue.equals("")) {
                  updateBuffer.append(nodeValue);
                } else { emptyNodes++; }
              }
            } else { 
              updateBuffer.append(escape(element.getAttribute(nodeName)));
            }
          }
        }
      }
      updateBuffer.append(var.substring(var.indexOf("}")+1, var.length())); // append the non-variable part
    }
    if (emptyNodes == numTokens) {
      return new Update("");
    } else {
      return new Update(updateBuffer.toString()); 
    }
  }


  /**
   * Fills the passed in array with the Indexed Fields
   * @param ArrayList of Elements representing Schema Elements/Attributes
   * @param IndexedField[] which will be filled with IndexedField placed at the index given by their info node
   */
  private void fillMap(ArrayList elements, IndexedField[] indexedFields) {
    for (int j=0; j<elements.size(); j++) {
      Element e = (Element)elements.get(j);
      // If it has the type declaration then it's an indexed field
      if (!e.getAttribute("type").equals("")) {
        String name = e.getAttribute("name");
        String sIndex = getNodeInfo("index", e);
        boolean isPrimaryKey = false;
        if ("true".equals(getNodeInfo("isPrimaryKey", e))) {
          isPrimaryKey = true;
        }
        if (sIndex != null && !sIndex.equals("")) {
          int index = Integer.parseInt(sIndex);
          indexedFields[index] = new IndexedField(name, index, isPrimaryKey);
        }
      }
    }
  }
  
  /**
   * Escape the String so that all apostrophes are "escaped".
   */
  private String escape(String s) {
    return SQLTools.escape(s);
  }


  public List getPropertyDefaults() {
    List props = new ArrayList();
    Property schemaLocation = new Property(
      SQLDataSource.PROP_SCHEMA_LOCATION, "", String.class, false, 
      "required", "The name or location of the Schema document.");
      schemaLocation.setDisplayName("Schema Location");
    props.add(schemaLocation);
    return props;
  }


  class Update {
    String update;
    
    public Update(String update) {
      this.update = update;
    }
    
    public void execute(Connection con) throws Exception {
      if (update == null || update.equals("")) {
        return;
      } else {
        Statement stmt = null;
        try {
          stmt = con.createStatement();
          stmt.execute(this.update);
        } catch (java.sql.SQLException e) {
          throw e;
        } finally {
          try {
            if (stmt != null) {
              stmt.close();
              stmt = null;
            }
          } catch (java.sql.SQLException e) {
          }
        }
      }
    }
  }


  class IndexedField {
    int index;
    String name;
    String value;
    
    /**
     * @param String name of the field
     * @param int index is the index of the field in the mapping
     */
    IndexedField(String name, int index, boolean isPrimaryKey) {
      this.name = name;
      this.index = index;
    }
    
    public String toString() {
      return "(" + name + "," + index + ")";
    }
  }
  
  class SubQuery {
    int index;
    Element schemaNode;
    Element resultNode;
    Connection con;
    String loadQuery;
    
    public SubQuery(Element schemaNode, Element resultNode, Connection con, String loadQuery) {
      this.schemaNode = schemaNode;
      this.resultNode = resultNode;
      this.con = con;
      this.loadQuery = loadQuery;
    }
  }
  
  public static void main(String[] args) throws Exception {
    Document schema = XMLTools.createDocumentFromResource("/home/jdoe/cvsroot/bie/translation/data/formats/WGInventoryData.xsd");
    DataSource sqlSource = new SQLDataSource();
    sqlSource.setSchema(schema);
    Document doc = XMLTools.createDocumentFromResource("/home/jdoe/InventoryDataTranslated.xml");
    sqlSource.unmarshall(doc, new FileOutputStream(new File("/home/jdoe/devnull.xml")));
  }
}
