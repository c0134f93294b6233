/*
 * Acts as a Xerces parser configuration that reads its whole input as one SQL query and runs it
 * over JDBC, using the driver, URL and credentials from the properties map. It reports the result
 * set as XNI document events: a ResultSet root holding one Row element per result row. Inside a
 * Row there are either flattened table_column elements or per-table elements that group column
 * elements carrying autoIncrement, isNullable and schemaType attributes. setProperties must be
 * called before parse, because parse and getConnection both read from that map.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.xerces.util.XMLAttributesImpl;
import org.apache.xerces.util.XMLStringBuffer;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLInputSource;

public class SQLParserConfig extends AbstractParserConfig {

	/**
	 * Keys into the properties map shared with SQLDataSource1, which reads the same keys when
	 * writing statements.
	 */
	public static final String PROP_DRIVER = "DRIVER";
	public static final String PROP_URL = "URL";
	public static final String PROP_USERNAME = "USERNAME";
	public static final String PROP_PASSWORD = "PWORD";
	public static final String PROP_QUERY = "QUERY";
	public static final String PROP_STMT_TYPE = "STMT_TYPE";
	public static final String PROP_TABLE_NAME = "TABLE_NAME";
	public static final String PROP_WHERE_COND = "WHERE_CLAUSE";
	public static final String PROP_COMMIT_TYPE = "COMMIT_TYPE";
	public static final String PROP_FLAT_RESULT = "FLATTEN_RESULT";
	
	public static final String BATCH = "BATCH";
	public static final String ATOMIC = "ATOMIC";
	
	public static final String INSERT = "INSERT";
	public static final String UPDATE = "UPDATE";
	
	/**
	 * Shared by every instance and passed for every element that has no attributes, so it must
	 * stay empty.
	 */
	protected static final XMLAttributes EMPTY_ATTRS = new XMLAttributesImpl();
	
	/**
	 * Reused for each column value; it is cleared before each append so values do not run
	 * together.
	 */
	private final XMLStringBuffer fStringBuffer = new XMLStringBuffer();

	private Augmentations aug = new AugmentationsImpl();
	
	protected QName ROOT = new QName(null, null, "ResultSet", null);
	protected QName ROW = new QName(null, null, "Row", null);
	protected QName COL = new QName(null, null, "Column", null);
	
	/**
	 * Null until setProperties is called. parse run before that fails in getConnection, and the
	 * failure is rethrown as an XNIException.
	 */
	Map properties;
	
	public void setProperties(Map properties) {
		this.properties = properties;
	}
	
	/**
	 * Returns a fresh list each call with six entries in order: driver, URL, user name, password,
	 * flatten flag and statement type.
	 */
	public List getPropertyDefaults() {
		List props = new ArrayList();
		Property prop = new Property(PROP_DRIVER, "", String.class, false, "required", "Fully qualified database driver class name (for example, <i>com.mysql.jdbc.Driver</i>).");
		prop.setDisplayName("JDBC Driver Class");
		props.add(prop);
		prop = new Property(PROP_URL, "", String.class, false, "required", "Fully qualified URL to database.");
		prop.setDisplayName("Database URL");
		props.add(prop);
		prop = new Property(PROP_USERNAME, "", String.class, false, "required", "Database user name.");
		prop.setDisplayName("User Name");
		props.add(prop);
		prop= new Property(PROP_PASSWORD, "", String.class, false, "required", "Database password.");
		prop.setDisplayName("Password");
		props.add(prop);
		prop = new Property(PROP_FLAT_RESULT, new Boolean(false), Boolean.class, false, "optional", "Flatten result set (Sync operations not allowed)");
		prop.setDisplayName("Flatten Result");
		props.add(prop);
		prop = new Property(PROP_STMT_TYPE, "UPDATE|INSERT", Enumeration.class, false, "recommended", "Use UPDATE or INSERT syntax for sync operations.");
		prop.setDisplayName("Statement Type");
		props.add(prop);
		return props;
	}

	/**
	 * Collects the 1-based JDBC column indices that belong to one table. equals compares only the
	 * table name, so List.indexOf finds the holder already created for that table.
	 */
	class IndexHolder {
		String tableName;
		List indices;
		public IndexHolder(String tableName) {
			this.tableName = tableName;
			indices = new ArrayList();
		}
		public String getTableName() { 
			return tableName; 
		}
		
		public void addIndex(int index) { 
			indices.add(new Integer(index)); 
		}
		public List indices() { 
			return indices; 
		}
		public boolean equals(Object o) {
			if (o instanceof IndexHolder) {
				if (((IndexHolder)o).getTableName().equals(tableName)) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Document events start only after the query succeeds, so a failing connection or query emits
	 * no events. The finally block closes whatever was opened if an exception interrupts, and
	 * ignores errors raised while closing.
	 */
	public void parse(XMLInputSource source) throws XNIException, IOException {

		openInputSourceStream(source);
		
		XMLLocator locator = new SimpleLocator(source);
		
		// A character stream is preferred; a byte stream is decoded with the platform default
		// charset.
		Reader reader = source.getCharacterStream();
		if (reader == null) {
			InputStream stream = source.getByteStream();
			reader = new InputStreamReader(stream);
		}
		BufferedReader bufferedReader = new BufferedReader(reader);
		
		Connection connection = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			connection = getConnection();
			stmt = connection.createStatement();
			
			StringBuffer query = new StringBuffer();
			String s = null;
			// Each line is prefixed with a space, so "SELECT *" and "FROM t" join to " SELECT *
			// FROM t" with no tokens glued together.
			while ((s = bufferedReader.readLine()) != null) {
				query.append(" ").append(s);
			}
			
			rs = stmt.executeQuery(query.toString());
			
			// The encoding reported is always "UTF-8", whatever charset the query text was decoded
			// with.
			fDocumentHandler.startDocument(locator, "UTF-8", null, aug);
			fDocumentHandler.startElement(ROOT, EMPTY_ATTRS, aug);
			
			String flatten = (String)properties.get(PROP_FLAT_RESULT);
			if (flatten != null && flatten.equals("true")) {
				flattenResult(rs);
			} else {
				processResultHierarchy(rs);
			}
			rs.close();
			stmt.close();
			connection.close();
			
			fDocumentHandler.endElement(ROOT, aug);
			fDocumentHandler.endDocument(aug);
		} catch (Exception ex) {
			throw new XNIException(ex);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (Exception ex) {
				// ignore.
			}
		}
    }
    
    /**
     * Loads and registers the named driver class, then tries DriverManager first. If that throws,
     * it calls the driver directly with user and password properties. Driver.connect returns null
     * for a URL it does not accept, hence the explicit null check. The driver is deregistered in
     * both cases.
     */
    protected Connection getConnection() throws Exception {
    	Connection connection = null;
    	String driverName = (String)properties.get(PROP_DRIVER);
		Class clazz = Class.forName(driverName);
		Driver driver = (Driver)clazz.newInstance();
		DriverManager.registerDriver(driver);
		String url = (String)properties.get(PROP_URL);
		String username = (String)properties.get(PROP_USERNAME);
		String password = (String)properties.get(PROP_PASSWORD);
		try {
			connection = DriverManager.getConnection(url, username, password);
		} catch (Exception connectException) {
			Properties info = new Properties();
			info.put("user", username);
			info.put("password", password);
			connection = driver.connect(url, info);
			if (connection == null) {
				throw new Exception("Could not get connection for: " + url);
			}
		} finally {
			DriverManager.deregisterDriver(driver);
		}
		
		return connection;
    }
    
    /**
     * Gives each column an element named table_column, so column id of table Orders becomes
     * Orders_id, with no attributes. SQL NULL becomes empty text.
     */
    private void flattenResult(ResultSet rs) throws Exception {
		ResultSetMetaData rsmd = rs.getMetaData();
		int numColumns = rsmd.getColumnCount();
		while (rs.next()) {

			fDocumentHandler.startElement(ROW, EMPTY_ATTRS, aug);
			for (int i = 1; i <= numColumns; i++) {
				
				String colName = rsmd.getColumnName(i);
				String tableName = rsmd.getTableName(i);
				rsmd.isNullable(i);
				String value = rs.getString(i);
				QName qname = new QName(null, null, tableName + "_" + colName, null);
				fDocumentHandler.startElement(qname, EMPTY_ATTRS, aug);
				fStringBuffer.clear();
				
				if (value == null) {
					fStringBuffer.append("");				
				} else {
					fStringBuffer.append(value);				
				}
				super.characters(fDocumentHandler, fStringBuffer, aug);
				fDocumentHandler.endElement(qname, aug);
				
			}
			fDocumentHandler.endElement(ROW, aug);
		}
    }
    
	/**
	 * Groups columns by table in order of first appearance. Columns Orders.id, Customers.name,
	 * Orders.total give Orders [1,3] and Customers [2], emitted as Orders(id, total) then
	 * Customers(name). A missing table name becomes unknownTable. The grouping is rebuilt for
	 * every row.
	 */
	private void processResultHierarchy(ResultSet rs) throws Exception {

		ResultSetMetaData rsmd = rs.getMetaData();
		int numColumns = rsmd.getColumnCount();
		while (rs.next()) {
			fDocumentHandler.startElement(ROW, EMPTY_ATTRS, aug);
			List indexHolders = new ArrayList();
			for (int i = 1; i <= numColumns; i++) {
				String tableName = rsmd.getTableName(i);
				if (tableName == null || tableName.equals("")) {
					tableName = "unknownTable";
				}
				IndexHolder ih = new IndexHolder(tableName);
				if (indexHolders.indexOf(ih) != -1) {
					IndexHolder unique = (IndexHolder)indexHolders.get(indexHolders.indexOf(ih));
					unique.addIndex(i);
					
				} else {
					ih.addIndex(i);
					indexHolders.add(ih);
				}
			}
			
			Iterator iter = indexHolders.iterator();
			while (iter.hasNext()) {
				IndexHolder ih = (IndexHolder)iter.next();
				QName tableQName =new QName(null, null, ih.getTableName(), null);
				fDocumentHandler.startElement(tableQName, EMPTY_ATTRS, aug);
				List indices = ih.indices();
				
				Iterator indexIterator = indices.iterator();
				while (indexIterator.hasNext()) {
					int index = ((Integer)indexIterator.next()).intValue();
					String colName = rsmd.getColumnName(index);
					int columnNullable = rsmd.isNullable(index);
					String value = rs.getString(index);
					QName qname = new QName(null, null, colName, null);
					
					XMLAttributes attrs = new XMLAttributesImpl();
					// Attributes are added in a fixed order, so the index-based setters 0, 1 and 2
					// address autoIncrement, isNullable and schemaType.
					attrs.addAttribute(new QName(null, null, "autoIncrement", null), "(true|false)", rsmd.isAutoIncrement(index) ? "true" : "false");
					attrs.setNonNormalizedValue(0, rsmd.isAutoIncrement(index) ? "true" : "false");
					attrs.setSpecified(0, rsmd.isAutoIncrement(index));
						
					attrs.addAttribute(new QName(null, null, "isNullable", null), "", "false");
					// The JDBC nullability code becomes the non-normalized value, and the
					// attribute counts as specified only for columnNoNulls.
					attrs.setNonNormalizedValue(1, (new Integer(columnNullable)).toString());
					attrs.setSpecified(1, (columnNullable == ResultSetMetaData.columnNoNulls) ? true : false);

					// schemaType is the java.sql.Types code as decimal text, which SQLDataSource1
					// parses back to choose quoting.
					attrs.addAttribute(new QName(null, null, "schemaType", null), "", (new Integer(rsmd.getColumnType(index)).toString()));
					attrs.setNonNormalizedValue(2, (new Integer(rsmd.getColumnType(index)).toString()));
					attrs.setSpecified(2, true);
						
					fDocumentHandler.startElement(qname, attrs, aug);
					
					fStringBuffer.clear();
					// SQL NULL is written as empty text, the same form unmarshall treats as a
					// missing value.
					if (value == null) {
						fStringBuffer.append("");				
					} else {
						fStringBuffer.append(value);				
					}
					super.characters(fDocumentHandler, fStringBuffer, aug);
					
					fDocumentHandler.endElement(qname, aug);
				}
				
				fDocumentHandler.endElement(tableQName, aug);
			}
			fDocumentHandler.endElement(ROW, aug);
		}
    }
}
