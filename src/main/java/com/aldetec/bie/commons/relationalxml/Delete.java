/*
 * Deletes database rows described by an XML result-set document. execute walks the row elements
 * from getRows, groups each row's child elements through addElementByTableName into a fresh map,
 * and hands that map to deleteRow. After the last row it commits once if auto-commit is off, so a
 * failure midway skips the commit. executeSQL instead runs a raw SQL string; both return
 * getEmptyDocument.
 */
package com.aldetec.bie.commons.relationalxml;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

public class Delete extends XMLStatementBase
{
	/**
	 * Protected, so instances come only from this package or subclasses.
	 */
	protected Delete()
	{
	}

	public Document execute(Connection con, Document doc)
			throws SQLException
	{
		Element docElement = doc.getDocumentElement();
		executeDeletes(con, docElement);
		return getEmptyDocument();
	}

	public Document executeSQL(Connection con, String sql)
			throws SQLException
	{
		ResultSet rs = null;
		Statement stmt = null;
		try
		{
			stmt = con.createStatement();
			// Runs the SQL as given, with no explicit commit in this method.
			stmt.execute(sql);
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
		return getEmptyDocument();
	}

	private void executeDeletes(Connection con, Element resultSetTree)
			throws SQLException
	{
		try
		{
			NodeIterator rows = super.getRows(resultSetTree);
			Node next = null;
			Element currentRow = null;
			Element currentRowElement = null;
			while ((next = rows.nextNode()) != null)
			{
				currentRow = (Element) next;
				// A new map per row keeps one row's column elements out of the next row's delete.
				Map doDeleteElements = new HashMap();
				NodeList rowChildren = currentRow.getChildNodes();
				for (int i = 0; i < rowChildren.getLength(); i++)
				{
					// Skips whitespace text and other non-element children.
					if (rowChildren.item(i) instanceof Element)
					{
						currentRowElement = (Element) rowChildren.item(i);
						super.addElementByTableName(doDeleteElements, currentRowElement);
					}
				}

				super.deleteRow(con, doDeleteElements);
			} // end while rows ( rows loop )
			if (!con.getAutoCommit())
			{
				con.commit();
			}
		} catch (Exception ex)
		{
			SQLException sqe =
					new SQLException("An error occured during DELETE: " + ex.getMessage());
			sqe.initCause(ex);
			throw sqe;
		}
	}
}
