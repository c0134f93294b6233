/*
 * Fallback Select uses for column types missing from its handler map: writes toString as CDATA,
 * with null giving an empty section.
 */
package com.aldetec.bie.commons.relationalxml;

import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

class UnknownHandler implements ResultSetTypeHandler {

    public void handle(Element elem, Object v) throws SQLException {
        if(v == null) v = "";
        Text text = elem.getOwnerDocument().createCDATASection(v.toString());
        elem.appendChild(text);
    }

}
