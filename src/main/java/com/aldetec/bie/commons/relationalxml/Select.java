/*
 * Runs a query and turns its result set into a DOM document. executeSQL runs the SQL and passes
 * the connection metadata and result set to convertRSToDocument, which builds a ResultSet root
 * with one row element per row and one element per column carrying type, table, key and
 * nullability attributes. Each column element's content is written by a ResultSetTypeHandler
 * picked from a static map keyed by java.sql.Types code, built once at class load, with
 * UnknownHandler as fallback.
 */
package com.aldetec.bie.commons.relationalxml;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class Select implements XMLStatement
{
	protected Select()
	{
	}

	public Document execute(Connection con, Document doc)
			throws SQLException
	{
		return null;
	}

	/**
	 * Prints the query to standard output. The return expression runs before finally, so the
	 * document is fully built before the statement and result set are closed.
	 */
	public Document executeSQL(Connection con, String selectStatement)
			throws SQLException
	{
		ResultSet rs = null;
		Statement stmt = null;
		try
		{
			stmt = con.createStatement();
			rs = stmt.executeQuery(selectStatement);
			System.out.println("query: " + selectStatement);
			return convertRSToDocument(con.getMetaData(), rs);
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
				if (rs != null)
				{
					rs.close();
				}
			} catch (SQLException se)
			{
			}
		}
	}

	/**
	 * Each column becomes an element carrying attributes that describe it, with content from its
	 * type's handler. The root's fixed attributes are set after the rows, so with no rows the root
	 * has those but no tableName.
	 */
	public Document convertRSToDocument(DatabaseMetaData databaseMeta, ResultSet rs)
			throws SQLException
	{
		Document doc = null;
		try
		{
			ResultSetMetaData rsmd = rs.getMetaData();

			String[] columns = new String[rsmd.getColumnCount()];
			for (int i = 0; i < columns.length; i++)
			{
				columns[i] = rsmd.getColumnName(i + 1);
			}

			int[] columnTypes = new int[columns.length];
			for (int i = 0; i < columnTypes.length; i++)
			{
				columnTypes[i] = rsmd.getColumnType(i + 1);
			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			doc = db.newDocument();
			Element root = doc.createElement("ResultSet");
			doc.appendChild(root);
			Text text = null;
			while (rs.next())
			{
				Element row = doc.createElement("row");
				root.appendChild(row);

				for (int i = 1; i <= rsmd.getColumnCount(); i++)
				{
					String colName = rsmd.getColumnName(i);
					// Every character other than a letter, digit or underscore becomes an
					// underscore, e.g. "ORDER DATE" gives the element ORDER_DATE.
					colName = colName.replaceAll("[\\W]", "_");
					Element elem = doc.createElement(colName);
					elem.setAttribute("type", getJdbcTypeName(rsmd.getColumnType(i)));
					elem.setAttribute("tableName", rsmd.getTableName(i));
					// The root takes the first column's table name; it is rewritten with the same
					// value for each row.
					if (i == 1)
					{
						root.setAttribute("tableName", rsmd.getTableName(i));
					}
					elem.setAttribute("label", rsmd.getColumnLabel(i));
					elem.setAttribute("quoteWrapped", shouldWrap(rsmd.getColumnType(i)) ? "true" : "false");
					elem.setAttribute("escaped", "true");
					elem.setAttribute("isAutoIncrement", Boolean.toString(rsmd.isAutoIncrement(i)));
					// Queries primary-key metadata for every column of every row, so 100 rows of 5
					// columns make 500 metadata calls.
					elem.setAttribute("isPrimaryKey",
							Boolean.toString(isPrimaryKey(databaseMeta,
									rsmd.getCatalogName(i),
									rsmd.getSchemaName(i),
									rsmd.getTableName(i),
									rsmd.getColumnName(i))));
					int nullable = rsmd.isNullable(i);
					// columnNullableUnknown, or any other value, gives "unknown".
					if (nullable == ResultSetMetaData.columnNoNulls)
					{
						elem.setAttribute("allowsNull", "false");
					} else if (nullable == ResultSetMetaData.columnNullable)
					{
						elem.setAttribute("allowsNull", "true");
					} else
					{
						elem.setAttribute("allowsNull", "unknown");
					}

					Object object = rs.getObject(i);
					// wasNull reports on the getObject call just made, so it must follow it; the
					// attribute is absent for non-null values.
					if (rs.wasNull())
					{
						elem.setAttribute("wasNull", "true");
					}
					ResultSetTypeHandler rsth = getResultSetTypeHandler(rsmd.getColumnType(i));
					// Types with no mapped handler fall back to UnknownHandler, which writes
					// CDATA.
					rsth.handle(elem, object);
					row.appendChild(elem);
				}
			}
			root.setAttribute("quoteWrapped", "true");
			root.setAttribute("escaped", "true");
			root.setAttribute("isAutoIncrement", "false");
			root.setAttribute("allowsNull", "false");
			root.setAttribute("isPrimaryKey", "false");
		} catch (Exception ex)
		{
			SQLException sqe =
					new SQLException("An error occured while generating the Document: " + ex.getMessage());
			sqe.initCause(ex);
			ex.printStackTrace();
			throw sqe;
		}
		return doc;
	}

	/**
	 * Returns false when the table name is null or empty, when the metadata lookup throws, or when
	 * no key column matches; the key result set is closed in every case.
	 */
	public boolean isPrimaryKey(DatabaseMetaData meta,
	                            String catalogName,
	                            String schemaName,
	                            String tableName,
	                            String columnName)
	{
		ResultSet keys = null;

		if (tableName == null || tableName.equals(""))
		{
			return false;
		}
		boolean isPrimary = false;
		try
		{
			keys = meta.getPrimaryKeys(catalogName, schemaName, tableName);
			isPrimary = contains(keys, "COLUMN_NAME", columnName);
		} catch (SQLException se)
		{
			return false;
		} finally
		{
			try
			{
				if (keys != null)
				{
					keys.close();
				}
			}
			catch (Exception se)
			{
			}
		}
		return isPrimary;
	}

	/**
	 * Consumes the result set, comparing each row's value with equals, so the match is
	 * case-sensitive: "ID" does not match "id".
	 */
	private boolean contains(ResultSet rs, String columnName, String value)
			throws SQLException
	{
		while (rs.next())
		{
			String name = rs.getString(columnName);
			if (name.equals(value))
			{
				return true;
			}
		}
		return false;
	}

	private boolean shouldWrap(int type)
	{
		if (type == Types.CHAR)
		{
			return true;
		}
		if (type == Types.VARCHAR)
		{
			return true;
		}
		if (type == Types.LONGVARCHAR)
		{
			return true;
		}
		return false;
	}

	/**
	 * Reverse lookup built by reflection, e.g. Types.VARCHAR (12) gives "VARCHAR"; a code with no
	 * constant gives null.
	 */
	public static String getJdbcTypeName(int jdbcType)
	{
		return (String) jdbcTypeMap.get(new Integer(jdbcType));
	}

	/**
	 * Declared before the static block, so it exists when the block fills it; static initializers
	 * run in textual order.
	 */
	static Map jdbcTypeMap = new HashMap();
	static ResultSetTypeHandler nullHandler = null;
	static Map handlerMap = null;

	static
	{

		// Every public field of Types is an int constant, so the Integer cast holds; if two names
		// shared a code, the one read later wins, and getFields order is unspecified.
		Class c = Types.class;

		Field[] fields = c.getFields();
		for (int i = 0; i < fields.length; i++)
		{
			try
			{
				String name = fields[i].getName();
				Integer value = (Integer) fields[i].get(null);
				jdbcTypeMap.put(value, name);
			} catch (IllegalAccessException iae)
			{
			}
		}

		nullHandler = new UnknownHandler();
		// Whole-number, decimal, date, time and boolean types are written as plain text;
		// character, binary and object types as CDATA; BLOB and CLOB through their stream-reading
		// handlers.
		handlerMap = new HashMap();
		handlerMap.put(new Integer(Types.ARRAY), new ArrayHandler());
		handlerMap.put(new Integer(Types.BIGINT), new TextHandler());
		handlerMap.put(new Integer(Types.BINARY), new CharactersHandler());
		handlerMap.put(new Integer(Types.BIT), new ArrayHandler());
		handlerMap.put(new Integer(Types.BLOB), new BlobHandler());
		handlerMap.put(new Integer(Types.BOOLEAN), new TextHandler());
		handlerMap.put(new Integer(Types.CHAR), new CharactersHandler());
		handlerMap.put(new Integer(Types.CLOB), new ClobHandler());
		handlerMap.put(new Integer(Types.DATALINK), new CharactersHandler());
		handlerMap.put(new Integer(Types.DATE), new TextHandler());
		handlerMap.put(new Integer(Types.DECIMAL), new TextHandler());
		handlerMap.put(new Integer(Types.DISTINCT), new TextHandler());
		handlerMap.put(new Integer(Types.DOUBLE), new TextHandler());
		handlerMap.put(new Integer(Types.FLOAT), new TextHandler());
		handlerMap.put(new Integer(Types.INTEGER), new TextHandler());
		handlerMap.put(new Integer(Types.JAVA_OBJECT), new CharactersHandler());
		handlerMap.put(new Integer(Types.LONGVARCHAR), new CharactersHandler());
		handlerMap.put(new Integer(Types.NULL), new TextHandler());
		handlerMap.put(new Integer(Types.NUMERIC), new TextHandler());
		handlerMap.put(new Integer(Types.OTHER), new CharactersHandler());
		handlerMap.put(new Integer(Types.REAL), new TextHandler());
		handlerMap.put(new Integer(Types.REF), new CharactersHandler());
		handlerMap.put(new Integer(Types.SMALLINT), new TextHandler());
		handlerMap.put(new Integer(Types.STRUCT), new CharactersHandler());
		handlerMap.put(new Integer(Types.TIME), new TextHandler());
		handlerMap.put(new Integer(Types.TIMESTAMP), new TextHandler());
		handlerMap.put(new Integer(Types.TINYINT), new TextHandler());
		handlerMap.put(new Integer(Types.VARBINARY), new CharactersHandler());
		handlerMap.put(new Integer(Types.VARCHAR), new CharactersHandler());
	}

	/**
	 * handlerMap holds no null values and nullHandler is set in the static block, so this never
	 * returns null.
	 */
	public static ResultSetTypeHandler getResultSetTypeHandler(int type)
	{
		ResultSetTypeHandler h =
				(ResultSetTypeHandler) handlerMap.get(new Integer(type));
		if (h == null)
		{
			return nullHandler;
		}
		return h;
	}
}
