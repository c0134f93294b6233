/*
 * Stand-in for an embedded XML:DB database (the process engine's XML:DB store, an embedded
 * eXist in the original service settings). The served eXist cannot do what the engine needs: it
 * returns a Document from getContentAsDOM() of a stored resource where the engine takes
 * getOwnerDocument() and reads node text, it cannot read an unstored resource as DOM, and it
 * pulls 65+ jars. This driver serves URLs xmldb:files://<absolute folder>: a collection is a
 * folder, an XML resource a file <id>.xml in it. Only the XML:DB API members the product calls.
 */
package xmldb.files;

import java.io.File;
import java.util.Properties;

import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Database;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.XMLDBException;

public class FileDatabase implements Database {

    static final String PREFIX = "files://";

    private Properties properties = new Properties();

    public String getName() {
        return "files";
    }

    public boolean acceptsURI(String uri) {
        return uri.startsWith(PREFIX) || uri.startsWith("xmldb:" + PREFIX);
    }

    /**
     * The folder the URI names; a missing one is made when "create-database" is "true", else
     * there is no such collection (null).
     */
    public Collection getCollection(String uri, String user, String password) throws XMLDBException {
        if (!acceptsURI(uri))
            throw new XMLDBException(ErrorCodes.INVALID_URI, uri);
        File folder = new File(uri.substring(uri.indexOf(PREFIX) + PREFIX.length()));
        if (!folder.isDirectory() && !("true".equals(getProperty("create-database")) && folder.mkdirs()))
            return null;
        return new FileCollection(folder);
    }

    public String getConformanceLevel() throws XMLDBException {
        throw notImplemented();
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    public void setProperty(String name, String value) {
        properties.setProperty(name, value);
    }

    static XMLDBException notImplemented() {
        return new XMLDBException(ErrorCodes.NOT_IMPLEMENTED);
    }
}
