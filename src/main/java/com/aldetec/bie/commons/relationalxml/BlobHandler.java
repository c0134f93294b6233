/*
 * Writes a BLOB column value into an element as one CDATA section, turning the whole byte content
 * into a string with the platform default charset; a null value adds nothing.
 */
package com.aldetec.bie.commons.relationalxml;

import java.sql.Blob;
import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

class BlobHandler implements ResultSetTypeHandler {

    public void handle(Element elem, Object v) throws SQLException {
        if(v == null) return;

        Blob b = (Blob)v;
        long length = b.length();
        byte [] bytes = b.getBytes(1, new Long(length).intValue());
        Text text = elem.getOwnerDocument().createCDATASection(new String (bytes));
        elem.appendChild(text);
    }

}
