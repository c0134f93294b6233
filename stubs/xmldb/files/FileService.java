/*
 * Stand-in for the XPath query service and the collection management service of an embedded
 * XML:DB database (see FileDatabase). XPath is Xalan's XPathAPI over the stored resource's
 * document. Only the XML:DB API members the product calls.
 */
package xmldb.files;

import java.io.File;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.NodeList;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.CollectionManagementService;
import org.xmldb.api.modules.XMLResource;
import org.xmldb.api.modules.XPathQueryService;

public class FileService implements XPathQueryService, CollectionManagementService {

    private String name;
    private FileCollection collection;

    FileService(String name, FileCollection collection) {
        this.name = name;
        this.collection = collection;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return "1.0";
    }

    public void setCollection(Collection collection) {
        this.collection = (FileCollection) collection;
    }

    /**
     * One resource per node the query selects in the stored resource's document.
     */
    public ResourceSet queryResource(String id, String query) throws XMLDBException {
        XMLResource resource = (XMLResource) collection.getResource(id);
        if (resource == null)
            throw new XMLDBException(ErrorCodes.NO_SUCH_RESOURCE, id);
        NodeList nodes;
        try {
            nodes = XPathAPI.selectNodeList(resource.getContentAsDOM().getOwnerDocument(), query);
        } catch (Exception e) {
            throw new XMLDBException(ErrorCodes.VENDOR_ERROR, e.toString(), e);
        }
        FileResourceSet result = new FileResourceSet();
        for (int i = 0; i < nodes.getLength(); i++) {
            FileResource hit = new FileResource(collection, id, null);
            hit.setContentAsDOM(nodes.item(i));
            result.addResource(hit);
        }
        return result;
    }

    public Collection createCollection(String name) throws XMLDBException {
        File folder = new File(collection.folder, name);
        if (!folder.isDirectory() && !folder.mkdirs())
            throw new XMLDBException(ErrorCodes.INVALID_COLLECTION, folder.getPath());
        return new FileCollection(folder);
    }

    /**
     * The XML:DB XPathQueryService runs this query over the whole collection; this stub throws
     * instead, so only queryResource on a single resource works.
     */
    public ResourceSet query(String query) throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public void removeCollection(String name) throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    /**
     * The XML:DB interface lets callers register namespace prefixes for queries, but here these
     * four namespace methods throw, as do both property accessors.
     */
    public void setNamespace(String prefix, String uri) throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public String getNamespace(String prefix) throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public void removeNamespace(String prefix) throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public void clearNamespaces() throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public String getProperty(String name) throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public void setProperty(String name, String value) throws XMLDBException {
        throw FileDatabase.notImplemented();
    }
}
