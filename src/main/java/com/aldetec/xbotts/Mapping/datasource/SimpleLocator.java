/*
 * Answers Xerces locator queries from one XMLInputSource: public, literal and base ids pass
 * through, while encoding, XML version and positions are the constants UTF-8, 1.0 and -1, so no
 * line, column or offset is tracked.
 */
package com.aldetec.xbotts.Mapping.datasource;

import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.parser.XMLInputSource;

/**
 * Implement the XMLLocator interface.
 */

public class SimpleLocator implements XMLLocator {

    XMLInputSource source;

    public SimpleLocator(XMLInputSource source) {
        this.source = source;
    }


    public String getBaseSystemId() {
        return source.getBaseSystemId();
    }

    public int getColumnNumber() {
        return -1;
    }

    /**
     * Returns the base id unchanged, so it always equals getBaseSystemId rather than an expanded
     * form.
     */
    public String getExpandedSystemId() {
        return source.getBaseSystemId();
    }

    public int getLineNumber() {
        return -1;
    }

    /**
     * The literal system id returns the system id, and the expanded id returns the base id.
     */
    public String getLiteralSystemId() {
        return source.getSystemId();
    }

    public String getPublicId() {
        return source.getPublicId();
    }

    public String getEncoding() {
        return "UTF-8";
    }

    public String getXMLVersion() {
        return "1.0";
    }

    public int getCharacterOffset() {
        return -1;
    }
}
