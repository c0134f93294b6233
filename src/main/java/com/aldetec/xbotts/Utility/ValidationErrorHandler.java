package com.aldetec.xbotts.Utility;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Error handler for validating parses: a validation error fails the parse, as a fatal error
 * does; warnings are ignored.
 */
public class ValidationErrorHandler extends DefaultHandler {

    public void error(SAXParseException e) throws SAXException {
        throw e;
    }
}
