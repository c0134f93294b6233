package com.aldetec.bie.commons.xmldb;

import com.aldetec.bie.commons.logging.SM;

import org.w3c.dom.Node;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;
import org.xmldb.api.modules.XPathQueryService;

/**
 * Provide a utility for getting resources from the XMLDB
 * Provide helper methods for getting xmlresources from xml fragments
 * and fragments of xml from xmlresources
 */
public class XMLDBFacade {

    protected XMLDBFacade() {}

    public static XMLDBFacade newInstance() {
      return new XMLDBFacade();
    }

    /**
     * Perform an xpath query on a resource
     */
    public XMLResource queryResource(XMLResource resource, String xpath) throws Exception {
        if (xpath == null || xpath.equals("")) {
            return resource;
        }
        Collection collection = getCollection();
        XPathQueryService xpathService = (XPathQueryService) collection.getService("XPathQueryService", "1.0");
        ResourceSet rs = xpathService.queryResource(resource.getId(), xpath);
        ResourceIterator ri = rs.getIterator();
        if (ri.hasMoreResources()) {
            return (XMLResource) ri.nextResource();
        }
        else {
            throw new Exception(new StringBuffer().append("XPath query return no results: ").append(xpath).toString());
        }
    }

    public ResourceSet getResourceSet(XMLResource resource, String xpath) throws Exception {
        Collection collection = getCollection();
        XPathQueryService xpathService = (XPathQueryService) collection.getService("XPathQueryService", "1.0");
        return xpathService.queryResource(resource.getId(), xpath);
    }

    /**
     * create resource from a string containing valid xml
     */
    public XMLResource createResource(String value) throws Exception {
        return createResource(value, null, false);
    }

    /**
     * create resource from a string containing valid xml
     */
    public XMLResource createResource(String value, boolean store) throws Exception {
          return createResource(value, null, store);
    }

    /**
     * create resource from a string containing valid xml
     */
    public XMLResource createResource(String value, String name, boolean store) throws Exception {
      return createResource(value,name,store,true);
    }

    private Collection getCollection() throws Exception {
        return XMLDBService.getInstance().getRootCollection();
    }

    public XMLResource createResource(String value, String name, boolean store, boolean wrapValue) throws Exception {
        Collection collection = getCollection();
        String id = collection.createId();
        XMLResource result = null;
        result = (XMLResource) collection.createResource((name != null ? name : "") + id,
                                                             "XMLResource");
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\"?>");
        if (wrapValue) {
            sb.append("<value>")
            .append("<![CDATA[")
            .append(value)
            .append("]]>")
            .append("</value>");
        }
        else {
            sb.append(value);
        }
        result.setContent(sb.toString());
        if (store) {
            try {
                collection.storeResource(result);
            }
            catch (XMLDBException xmldbex) {
                SM.warning(xmldbex);
            }
        }
        return result;
    }

    /**
     * Create resource whose value is supplied by an xml fragment
     * in the form of a DOM node
     */
    public XMLResource createResource(Node value) throws Exception {
        return createResource(value, null, false);
    }

    /**
     * Create resource whose value is supplied by an xml fragment
     * in the form of a DOM node
     */
    public XMLResource createResource(Node value, boolean store) throws Exception {
          return createResource(value, null, store);
    }

    /**
     * Create resource whose value is supplied by an xml fragment
     * in the form of a DOM node
     */
    public XMLResource createResource(Node value, String name, boolean store) throws Exception {
        Collection collection = getCollection();
        String id = collection.createId();
        XMLResource result = null;
        result = (XMLResource) collection.createResource((name != null ? name : "") + id,
                                                             "XMLResource");
        result.setContentAsDOM(value);
        if (store) {
            try {
                collection.storeResource(result);
            }
            catch (XMLDBException xmldbex) {
                SM.warning(xmldbex);
                throw xmldbex;
            }
        }
        return result;
    }
    
    public void storeResource(XMLResource resource) throws Exception {
      Collection collection = getCollection();
      try {
        collection.storeResource(resource);
      }
      catch (XMLDBException ex) {
        SM.warning(ex);
        throw ex;
      }
    }

}
