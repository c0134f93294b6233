/*
 * Declares conversion between serial characters and DOM documents: marshall builds a Document from
 * chars or a Reader, and unmarshall turns one back into chars or writes it to a stream. A schema
 * document and its editor component sit alongside.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.awt.Component;
import java.io.OutputStream;
import java.io.Reader;

import org.w3c.dom.Document;

/**
 * Interface for datasources that will be used in a translation.
 */

public interface SerialDataSource {

    public Document marshall(final char[] serial) throws Exception;

    public Document marshall(final Reader stream) throws Exception;

    public char[] unmarshall(final Document xml) throws Exception;

    public void unmarshall(final OutputStream stream, final Document xml) throws Exception;

    Component getSchemaEditorComponent();

    public void setSchema(Document d);

    public Document getSchema();
}
