/*
 * Turns an SQL query into an XML document and turns such a document back into SQL statement text.
 * marshall builds a fresh SQLParserConfig from the inherited properties map and hands it to a
 * Xerces DOMParser, which runs the query read from the input stream and returns the DOM of the
 * result. unmarshall walks the DOM in three levels: element children of the root are rows, their
 * element children are tables, and each table's element children are columns. It writes one INSERT
 * or UPDATE line per table element to the output stream.
 */
package com.aldetec.xbotts.Mapping.datasource;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.SQLTools;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SQLDataSource1 extends AbstractDataSource {

	/**
	 * Serves getPropertyDefaults before any marshall; each marshall call replaces it with a newly
	 * configured instance.
	 */
	SQLParserConfig parserConfig = new SQLParserConfig();
	
	public List getPropertyDefaults() {
		return parserConfig.getPropertyDefaults();
	}
	
	/**
	 * A null stream and any parse or query failure both surface as a DataSourceException wrapping
	 * the cause.
	 */
	public Document marshall(InputStream data) throws DataSourceException {
		try {
			if (data == null) {
				throw new Exception("InputStream cannot be null.");
			}
			parserConfig = new SQLParserConfig();
			parserConfig.setProperties(properties);
			DOMParser parser = new DOMParser(parserConfig);
			InputSource input = new InputSource(data);
			parser.parse(input);
			
			return parser.getDocument();
		} catch (Exception ex) {
			throw new DataSourceException(ex);
		}
	}
	/**
	 * Overwritten on every unmarshall from COMMIT_TYPE, falling back to BATCH when the property is
	 * absent or empty.
	 */
	private String transactionType = "BATCH";
	
	public void unmarshall(Document doc, OutputStream out) throws DataSourceException {
		try {
			
			// Only the exact string "true" stops the sync; in that case a warning is logged and
			// nothing is written to the stream.
			String flatResult = (String)properties.get(SQLParserConfig.PROP_FLAT_RESULT);
			if (flatResult != null && flatResult.equals("true")) {
				SM.warning("SQLDataSource: Can't sync flattened result sets.");
				// warn that you can't sync flattened result sets.
				return;
			}
			String url = (String)properties.get(SQLParserConfig.PROP_URL);
			String username = (String)properties.get(SQLParserConfig.PROP_USERNAME);
			String password = (String)properties.get(SQLParserConfig.PROP_PASSWORD);

			transactionType = (String)properties.get(SQLParserConfig.PROP_COMMIT_TYPE);
			
			if (transactionType == null || transactionType.equals("")) {
				transactionType = SQLParserConfig.BATCH;
			}
			
			Element docElement = doc.getDocumentElement();
			
			// Includes whitespace text nodes as well as elements; processRows keeps only the
			// elements.
			NodeList rows = docElement.getChildNodes();
			
			processRows(out, rows);
			out.flush();
		} catch (Exception ex) {
			throw new DataSourceException(ex);
		}
	}
	
	private void processRows(OutputStream out, NodeList rows) throws Exception {
		
		for (int i = 0; i < rows.getLength(); i++) {
			if (rows.item(i) instanceof Element) {
				Element row = (Element)rows.item(i);
				NodeList tables = row.getChildNodes();
				processTables(out, tables);
			}
		}
	}
	
	private void processTables(OutputStream out, NodeList tables) throws Exception {
		for (int i = 0; i < tables.getLength(); i++) {
			if (tables.item(i) instanceof Element) {
				
				Element tableElement = (Element)tables.item(i);
				String tableName = tableElement.getTagName();
				NodeList columns = tableElement.getChildNodes();
				
				// Read again for each table. Any value other than exactly "UPDATE", including
				// lower-case "update", produces an INSERT.
				String stmtType = (String)properties.get(SQLParserConfig.PROP_STMT_TYPE);
				if (stmtType == null || stmtType.equals("")) {
					stmtType = SQLParserConfig.INSERT;
				}
				if (stmtType.equals(SQLParserConfig.UPDATE)) {
					processColumnsForUpdate(out, tableName, columns);
				} else {
					processColumnsForInsert(out, tableName, columns);
				}
				
				
			}
		}
	}
	
	/**
	 * Builds one line such as "UPDATE Orders SET id=7, name='Bo'" for id (schemaType 4, text "7")
	 * and name (text "Bo"). The WHERE_CLAUSE property is appended verbatim after a single space,
	 * so it must carry the WHERE keyword itself.
	 */
	private void processColumnsForUpdate(OutputStream out, String tableName, NodeList columns) throws Exception {
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer
			.append("UPDATE ")
			.append(tableName)
			.append(" SET ");
		
		ArrayList list = new ArrayList();
		
		for (int i = 0; i < columns.getLength(); i++) {
			if (columns.item(i) instanceof Element) { 
				list.add(columns.item(i));
			}
		}
		
		Iterator iter = list.iterator();
		boolean first = true;
		while (iter.hasNext()) {
			Element column = (Element)iter.next();
			
			// check for IS NULL and schemaType attributes so that we
			// can either format the column properly, or skip it.
			boolean nullable = true;
			if (column.hasAttribute("isNullable")) {
				// Only a case-insensitive "true" gives true, so a present attribute with any other
				// text makes an empty value an error.
				nullable = new Boolean(column.getAttribute("isNullable")).booleanValue(); 
			}
			int columnType = Types.VARCHAR;
			if (column.hasAttribute("schemaType")) {
				String typeText = column.getAttribute("schemaType");
				if (typeText != null && !typeText.equals("")) {
					// Holds a java.sql.Types code; text that is not an integer throws
					// NumberFormatException, which unmarshall wraps.
					columnType = Integer.parseInt(typeText);
				}
			} 
			String colName = column.getTagName();
			// Only the first child is examined. An empty element such as <name/> has no child, so
			// it is neither written nor rejected, even when isNullable is false.
			Node node = column.getFirstChild();
			
				
			if (node instanceof CharacterData) {
				String value = node.getNodeValue();
				// An empty string counts as no value, exactly like a missing one.
				if (value != null && !value.equals("")) {
					// The separator goes only before the second and later written columns, so
					// skipped columns leave no stray commas.
					if (!first) {
						sqlBuffer.append(", ");
					}
					String escaped = SQLTools.escape(value);
					sqlBuffer
						.append(colName)
						.append("=")
						.append(wrapType(escaped, columnType));
					first = false;
				} else {
					if (!nullable) { // exception!! you have to specify a value for this one.
						throw new Exception("Column is not nullable: " + column.getTagName());
					} else {
						iter.remove();
					}
				}
			} 
		} 
		String where = (String)properties.get(SQLParserConfig.PROP_WHERE_COND);
		if (where != null && !where.equals("")) {
			sqlBuffer.append(" ").append(where);
		}
		
		// Encoded with the platform default charset; each statement ends with a newline and is
		// flushed straight away.
		out.write(sqlBuffer.toString().getBytes());
		out.write("\n".getBytes());
		out.flush();
	}
	
	/**
	 * Builds one line such as "INSERT INTO Orders( id, name ) VALUES ( 7, 'Bo' )" for the same two
	 * columns as in the UPDATE case. If no column has a value, both lists come out as "( )".
	 */
	private void processColumnsForInsert(OutputStream out, String tableName, NodeList columns) throws Exception {
			
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer
			.append("INSERT INTO ")
			.append(tableName);
			
		StringBuffer nameBuffer = new StringBuffer();
		StringBuffer valueBuffer = new StringBuffer();
		
		nameBuffer.append("( ");
		valueBuffer.append("( ");
		
		ArrayList list = new ArrayList();
		
		for (int i = 0; i < columns.getLength(); i++) {
			if (columns.item(i) instanceof Element) { 
				list.add(columns.item(i));
			}
		}
		
		Iterator iter = list.iterator();
		boolean first = true;
		while (iter.hasNext()) {
			Element column = (Element)iter.next();
			String colName = column.getTagName();
			Node node = column.getFirstChild();
			
			// check for IS NULL and schemaType attributes so that we
			// can either format the column properly, or skip it.
			boolean nullable = true;
			if (column.hasAttribute("isNullable")) {
				nullable = new Boolean(column.getAttribute("isNullable")).booleanValue(); 
			}
			int columnType = Types.VARCHAR;
			if (column.hasAttribute("schemaType")) {
				String typeText = column.getAttribute("schemaType");
				if (typeText != null && !typeText.equals("")) {
					columnType = Integer.parseInt(typeText);
				}
			} 
			
			// The rules for skipping or rejecting columns match processColumnsForUpdate: a missing
			// first child is skipped, empty text on a nullable column is dropped, and empty text
			// on a non-nullable column throws.
			if (node instanceof CharacterData) {
				String value = node.getNodeValue();
				if (value != null && !value.equals("")) {
					if (!first) {
						nameBuffer.append(", ");
						valueBuffer.append(", ");
					}
					nameBuffer.append(colName);
					String escaped = SQLTools.escape(value);
					valueBuffer.append(wrapType(escaped, columnType));
					first = false;
				} else {
					// if the column has no value set and is nullable, omit it.  
					// if the column has not value set and is not nullable throw exception.
					if (!nullable) { // exception!! you have to specify a value for this one.
						throw new Exception("Column is not nullable: " + column.getTagName());
					} else {
						iter.remove();
					}
				}
			} 
		} 
		
		nameBuffer.append(" )");
		valueBuffer.append(" )");
		
		sqlBuffer.append(nameBuffer.toString());
		sqlBuffer.append(" VALUES ");
		sqlBuffer.append(valueBuffer.toString());
		
		out.write(sqlBuffer.toString().getBytes());
		out.write("\n".getBytes());
		out.flush();
	}
	
	/**
	 * Numeric JDBC types stay unquoted only when the text parses as a number. With INTEGER, "42"
	 * gives 42 and "4x" gives '4x'. With VARCHAR, "42" gives '42'.
	 */
	private String wrapType(String value, int type) {
		if (type == Types.BIGINT 
			|| type == Types.DECIMAL
			|| type == Types.DOUBLE
			|| type == Types.REAL
			|| type == Types.INTEGER
			|| type == Types.NUMERIC
			|| type == Types.SMALLINT
			|| type == Types.FLOAT
			|| type == Types.TINYINT) {
			if (isNumeric(value)) {
				return value;
			}
			return new StringBuffer().append("'").append(value).append("'").toString();
		} else {
			return new StringBuffer().append("'").append(value).append("'").toString();
		}
	}
	
	/**
	 * BigDecimal accepts a sign, a decimal point and an exponent, so "-1.5E3" counts as numeric,
	 * but surrounding spaces do not.
	 */
	private boolean isNumeric(String value) {
		try {
			new java.math.BigDecimal(value);
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}
}
