/*
 * Copies a CLOB column value into an element as one CDATA section, reading the character stream to
 * its end; a null value adds nothing.
 */
package com.aldetec.bie.commons.relationalxml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Clob;
import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

class ClobHandler implements ResultSetTypeHandler {

    public void handle(Element elem, Object v) throws SQLException {
        if(v == null) return;

        Clob c = (Clob)v;
        Reader in = c.getCharacterStream();
        StringWriter out = new StringWriter();
        int read = 0;
        try {
            while ( (read = in.read()) != -1) {
                out.write(read);
            }
        } catch (IOException ie) {
            // Rethrows a read failure as SQLException with the IOException as cause, so callers
            // only handle SQLException.
            SQLException se = new SQLException(ie.getMessage());
            se.initCause(ie);
            throw se;
        } finally {
            // Close failures are ignored so they cannot hide the read result or an earlier
            // exception.
            try {
                if(out != null) out.close();
                if(in != null) in.close();
            } catch (Exception e ) {}
        }

        Text text = elem.getOwnerDocument().createCDATASection(out.toString());
        elem.appendChild(text);
    }

}
