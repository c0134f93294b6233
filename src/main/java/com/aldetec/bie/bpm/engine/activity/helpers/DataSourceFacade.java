/*
 * Converts messages between raw bytes and DOM documents through data sources looked up by name in
 * a DataSourceManager. Bytes become a Document through the data source's marshall; every
 * getMessageAsBytes overload ends in the Document version, which writes through unmarshall into an
 * in-memory stream and returns its bytes. The manager is held per facade instance, and an unknown
 * data source name raises an Exception that names it.
 */
package com.aldetec.bie.bpm.engine.activity.helpers;

import com.aldetec.xbotts.Mapping.datasource.DataSource;
import com.aldetec.xbotts.Mapping.datasource.DataSourceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmldb.api.modules.XMLResource;

/**
 * A facade for the datasource subsystem
 */
public class DataSourceFacade {
    
    public static final String INPUT_DATASOURCE = "inputDataSource";
    public static final String OUTPUT_DATASOURCE = "outputDataSource";
    
    private DataSourceFacade() {};
    
    /**
     * Each call returns a separate facade with its own manager field, so managers are not shared
     * between facades.
     */
    public static DataSourceFacade newInstance() {
        return new DataSourceFacade();
    }
    
    public Document getMessageAsDocument(byte[] message, String dataSource) throws Exception {
        // Always replaces the stored manager with a fresh one, unlike the Document overload of
        // getMessageAsBytes, which only creates one when none is stored yet.
        dsManager = DataSourceManager.newInstance();
        DataSource ds = dsManager.loadDataSource(dataSource);
        if(ds == null) {
            throw new Exception("No DataSource defined with the name '"+dataSource+"'");
        }
        
        return ds.marshall(new ByteArrayInputStream(message));
        
    }
    
    public byte[] getMessageAsBytes(Node message, String dataSource) throws Exception {       
        
        if(message instanceof Document)
            return getMessageAsBytes((Document)message, dataSource);
        else {            
            // For a plain node the whole owning document is converted, not just the subtree under
            // the node.
            Document doc = message.getOwnerDocument();
            return getMessageAsBytes(doc, dataSource);
        }       
        
    }
    
    DocumentBuilder db = null;
    public byte[] getMessageAsBytes(XMLResource resource, String dataSource) throws Exception {
        
        // Converts the resource's content DOM, or its owner document when it is not a document.
        return getMessageAsBytes(resource.getContentAsDOM(), dataSource);
    }
    
    public byte[] getMessageAsBytes(Document message, String dataSource) throws Exception {
        // Created on first use; a manager stored by an earlier getMessageAsDocument call on this
        // facade is reused.
        if(dsManager == null) {
            dsManager = DataSourceManager.newInstance();            
        }
        DataSource ds = dsManager.loadDataSource(dataSource);
        if(ds == null) {
            throw new Exception("No DataSource defined with the name '"+dataSource+"'");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ds.unmarshall(message, out);
        return out.toByteArray();
        
    }
    
    DataSourceManager dsManager;
}
