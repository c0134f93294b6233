/*
 * Replaces database rows described by an XML result-set document by deleting and then re-inserting
 * each one. replace walks the row elements from getRows, groups each row's child elements through
 * addElementByTableName, calls deleteRow and then insertRow with that map, and commits once after
 * all rows if auto-commit is off. executeSQL runs a raw SQL string and also commits when
 * auto-commit is off; both return getEmptyDocument.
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

public class Replace extends XMLStatementBase
{
	/**
	 * Protected, so instances come only from this package or subclasses.
	 */
	protected Replace()
	{
	}

	public Document execute(Connection con, Document doc)
			throws SQLException
	{
		replace(con, doc.getDocumentElement());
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
			stmt.execute(sql);
			if (!con.getAutoCommit())
			{
				con.commit();
			}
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

	public void replace(Connection con, Element resultSetTree)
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
				Map doDeleteElements = new HashMap();
				NodeList rowChildren = currentRow.getChildNodes();
				for (int i = 0; i < rowChildren.getLength(); i++)
				{
					if (rowChildren.item(i) instanceof Element)
					{
						currentRowElement = (Element) rowChildren.item(i);
						// the same element map drives both the delete and the insert below
						super.addElementByTableName(doDeleteElements, currentRowElement);
					}
				}

				// If deleteRow throws, insertRow is skipped for this row and the loop stops;
				// earlier rows stay uncommitted unless auto-commit is on.
				super.deleteRow(con, doDeleteElements);

				super.insertRow(con, doDeleteElements);

			} // end while rows ( rows loop )
			if (!con.getAutoCommit())
			{
				con.commit();
			}
		} catch (Exception ex)
		{
			SQLException sqe =
					new SQLException("An error occured during REPLACE: " + ex.getMessage());
			sqe.initCause(ex);
			throw sqe;
		}
	}
}
