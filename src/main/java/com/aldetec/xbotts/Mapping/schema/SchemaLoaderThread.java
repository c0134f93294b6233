/*
 * Runs schema loading as a SwingWorker task. construct creates a SchemaContext if none exists,
 * records the schema location, registers the schema element's global definitions, then hands the
 * root element to its node strategy. It returns the filled root linkable, or null once any step's
 * exception is posted to the controller.
 */
package com.aldetec.xbotts.Mapping.schema;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Utility.SwingWorker;

import org.w3c.dom.Element;

public class SchemaLoaderThread extends SwingWorker {

     String schemaLocation;
     Element schemaElement;
     Element rootElement;
     Linkable linkable;
     SchemaContext context;

     public SchemaLoaderThread(String schemaLocation, Element schemaElement, Linkable root, Element rootElement) throws Exception {
         this.schemaLocation = schemaLocation;
         this.schemaElement = schemaElement;
         this.linkable = root;
         this.rootElement = rootElement;
         // Marks the given root linkable as the root structure; a null root throws
         // NullPointerException here.
         linkable.setStructure("root");
     }

     public SchemaContext getSchemaContext() {
         return context;
     }

     public Object construct() {
         if(context == null) context = new SchemaContext();

         try {
           context.setLocationPath(schemaLocation);
           context.initialize(schemaElement);
           context.handleNode(linkable, rootElement);
         } catch(Exception xlse) {

           MapToolController.getInstance().postException(xlse);
           return null;
         }

        return linkable;
     }


}
