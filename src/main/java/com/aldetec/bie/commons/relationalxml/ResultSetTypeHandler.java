/*
 * Strategy that writes one column value into a row's element.
 */
package com.aldetec.bie.commons.relationalxml;

import java.sql.SQLException;

import org.w3c.dom.Element;

interface ResultSetTypeHandler {

    public void handle(Element elem, Object s) throws SQLException;

}
