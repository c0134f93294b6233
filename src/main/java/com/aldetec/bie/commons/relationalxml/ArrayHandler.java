package com.aldetec.bie.commons.relationalxml;

import java.sql.Array;
import java.sql.SQLException;
import java.util.Arrays;

import org.w3c.dom.Element;

/**
 * Writes an SQL array's elements, comma separated, as plain text; any other value as its
 * toString, and null as an empty text node.
 */
class ArrayHandler implements ResultSetTypeHandler {

    public void handle(Element elem, Object v) throws SQLException {
        String s = "";
        if (v instanceof Array) {
            String list = Arrays.asList((Object[]) ((Array) v).getArray()).toString();
            s = list.substring(1, list.length() - 1);
        } else if (v != null) {
            s = v.toString();
        }
        elem.appendChild(elem.getOwnerDocument().createTextNode(s));
    }
}
