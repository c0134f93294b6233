/*
 * Appends a value's toString to the element as a CDATA section; a null value yields an empty CDATA
 * section.
 */
package com.aldetec.bie.commons.relationalxml;

import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

class CharactersHandler implements ResultSetTypeHandler {

    public void handle(Element elem, Object v) throws SQLException {
        if(v == null) v = "";
        Text text = elem.getOwnerDocument().createCDATASection(v.toString());
        elem.appendChild(text);
    }

}
