package com.aldetec.bie.commons.relationalxml;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;

/**
 * Shared contract of Select, Insert, Delete and Replace; implementations leave the Connection
 * open, so the caller must close it.
 */
public interface XMLStatement
{

	/**
	 * Executes the XMLStatement against the supplied Connection.
	 * Non-select statements return an empty document.
	 * @param con Connection
	 * @param doc Document
	 * @return Document
	 * @throws SQLException
	 */
	public Document execute(Connection con, Document doc)
			throws SQLException;

	/**
	 * Executes an SQL statement against the supplied Connection
	 * and returns a Document if the implementing class is a Select.
	 * Otherwise an empty document is returned.
	 * @param con Connection
	 * @param sql SQL to execute
	 * @return Document
	 * @throws SQLException
	 */
	public Document executeSQL(Connection con, String sql)
			throws SQLException;
}
