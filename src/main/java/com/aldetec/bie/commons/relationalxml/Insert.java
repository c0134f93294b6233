/*
 * Inserts database rows described by an XML result-set document. execute walks the row elements
 * from getRows, groups each row's child elements through addElementByTableName into a fresh map
 * and passes it to insertRow. No commit is made here, so the outcome depends on the connection's
 * auto-commit setting or on the caller. executeSQL runs a raw SQL string; both return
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

public class Insert extends XMLStatementBase
{
	/**
	 * Protected, so instances come only from this package or subclasses.
	 */
	protected Insert()
	{
	}

	public Document execute(Connection con, Document doc)
			throws SQLException
	{
		Element docElement = doc.getDocumentElement();
		executeInserts(con, docElement);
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

	private void executeInserts(Connection con, Element resultSetTree)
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
				// A fresh map per row, so each insertRow call sees only that row's elements.
				Map doInsertElements = new HashMap();
				NodeList rowChildren = currentRow.getChildNodes();
				for (int i = 0; i < rowChildren.getLength(); i++)
				{
					if (rowChildren.item(i) instanceof Element)
					{
						currentRowElement = (Element) rowChildren.item(i);
						super.addElementByTableName(doInsertElements, currentRowElement);
					}
				}

				super.insertRow(con, doInsertElements);
			} // end while rows ( rows loop )
		} catch (Exception ex)
		{
			SQLException sqe =
					new SQLException("An error occured during INSERT: " + ex.getMessage());
			sqe.initCause(ex);
			throw sqe;
		}
	}
}
