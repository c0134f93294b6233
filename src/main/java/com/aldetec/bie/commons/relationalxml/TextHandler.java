/*
 * Writes a value's toString as a plain text node; null yields empty text. Select uses it for
 * number, date and time columns.
 */
package com.aldetec.bie.commons.relationalxml;

import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

class TextHandler implements ResultSetTypeHandler {

    public void handle(Element elem, Object v) throws SQLException {
        if(v == null) v = "";
        String s = v.toString();
        Text text = elem.getOwnerDocument().createTextNode(s);
        elem.appendChild(text);
    }

}
