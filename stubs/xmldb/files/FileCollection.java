/*
 * Stand-in for a collection of an embedded XML:DB database (see FileDatabase): a folder whose
 * XML resources are the files <id>.xml in it. Only the XML:DB API members the product calls.
 */
package xmldb.files;

import java.io.File;
import java.nio.file.Files;

import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.Service;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

public class FileCollection implements Collection {

    private static long lastId = 0;

    File folder;

    FileCollection(File folder) {
        this.folder = folder;
    }

    /**
     * A time-based id, never the same twice in one run.
     */
    public String createId() {
        synchronized (FileCollection.class) {
            lastId = Math.max(lastId + 1, System.currentTimeMillis());
            return Long.toString(lastId, 36);
        }
    }

    public Resource createResource(String id, String type) throws XMLDBException {
        if (!XMLResource.RESOURCE_TYPE.equals(type))
            throw new XMLDBException(ErrorCodes.UNKNOWN_RESOURCE_TYPE, type);
        return new FileResource(this, id, null);
    }

    public void storeResource(Resource resource) throws XMLDBException {
        try {
            Files.write(file(resource.getId()).toPath(), ((String) resource.getContent()).getBytes("UTF-8"));
        } catch (XMLDBException e) {
            throw e;
        } catch (Exception e) {
            throw new XMLDBException(ErrorCodes.VENDOR_ERROR, e.toString(), e);
        }
    }

    /**
     * The stored resource of that id, or null.
     */
    public Resource getResource(String id) throws XMLDBException {
        File file = file(id);
        if (!file.isFile())
            return null;
        try {
            return new FileResource(this, id, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } catch (Exception e) {
            throw new XMLDBException(ErrorCodes.VENDOR_ERROR, e.toString(), e);
        }
    }

    /**
     * The version argument is ignored, and only these two service names give a service.
     */
    public Service getService(String name, String version) {
        if (name.equals("XPathQueryService") || name.equals("CollectionManagementService"))
            return new FileService(name, this);
        return null;
    }

    private File file(String id) {
        return new File(folder, id + ".xml");
    }

    /**
     * From here on every member throws NOT_IMPLEMENTED, where an XML:DB collection gives its name,
     * services, parent, child collections, resource count and list, removes resources, reports and
     * closes its open state, and reads and sets properties.
     */
    public String getName() throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public Service[] getServices() throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public Collection getParentCollection() throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public int getChildCollectionCount() throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public String[] listChildCollections() throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public Collection getChildCollection(String name) throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public int getResourceCount() throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public String[] listResources() throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public void removeResource(Resource resource) throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public boolean isOpen() throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public void close() throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public String getProperty(String name) throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public void setProperty(String name, String value) throws XMLDBException {
        throw FileDatabase.notImplemented();
    }
}
