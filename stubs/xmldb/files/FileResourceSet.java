/*
 * Stand-in for the result set of a query on an embedded XML:DB database (see FileDatabase).
 * Only the XML:DB API members the product calls.
 */
package xmldb.files;

import java.util.ArrayList;
import java.util.List;

import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;

public class FileResourceSet implements ResourceSet {

    private List resources = new ArrayList();

    public void addResource(Resource resource) {
        resources.add(resource);
    }

    public ResourceIterator getIterator() {
        return new ResourceIterator() {
            int next = 0;

            public boolean hasMoreResources() {
                return next < resources.size();
            }

            public Resource nextResource() throws XMLDBException {
                if (next >= resources.size())
                    throw new XMLDBException(ErrorCodes.NO_SUCH_RESOURCE);
                return (Resource) resources.get(next++);
            }
        };
    }

    /**
     * Unlike the XML:DB ResourceSet interface, which offers indexed access, size and clearing,
     * this stub supports only adding and iterating; these five methods throw.
     */
    public Resource getResource(long index) throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public void removeResource(long index) throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public Resource getMembersAsResource() throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public long getSize() throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public void clear() throws XMLDBException {
        throw FileDatabase.notImplemented();
    }
}
