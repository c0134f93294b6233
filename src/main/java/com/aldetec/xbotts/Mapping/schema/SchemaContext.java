package com.aldetec.xbotts.Mapping.schema;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.LinkableTreeNode;
import com.aldetec.xbotts.Mapping.compiler.Record;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Utility.XMLTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Context class for XML Schema node processing.
 * <p> See also: {@link com.aldetec.xbotts.Mapping.compiler.Record Record}
 */

public class SchemaContext {
     //--- Fields
//--- Instance -------------------------------------------------------------------------

     private static final String SIMPLE_TYPE  = "simpleType";
     /**
      * Used as the key in types for both putTypeReference and getTypeReference, so registration
      * and lookup always agree.
      */
     private static final String COMPLEX_TYPE = "complextType";
     private static final String ELEMENT_TYPE = "element";
     private static final String GROUP_TYPE = "group";

     /**
      * setLocationPath pushes every resource it creates, and resource always points at the most
      * recent one.
      */
     protected Stack resourceStack = new Stack();
     protected SchemaResource resource;

     Linkable rootLinkable;

     Class schemaNodeImpl = SchemaNodeImpl.class;

     /**
      * Keyed by local tag name without a prefix, because getStrategy strips the prefix before
      * looking a tag up.
      */
     HashMap strategies = new HashMap();

     /**
      * Maps each reference kind to a map from target namespace to name. Each name is stored twice,
      * e.g. "tns:Address" under both "tns:Address" and "Address".
      */
     HashMap types = new HashMap();
     /**
      * Maps a prefix to the target namespace of the document that last registered a name with it.
      * Later registrations overwrite earlier ones.
      */
     Map targetNamespaces = new HashMap();

     NodeStrategy defaultStrategy   = new DefaultHandler();
     NodeStrategy referenceStrategy = new ReferenceHandler();

     Element referenceOwner = null;                    //convenience to track xs:reference elements

     MapToolController controller;
     String locationPath      = null;
     /**
      * Stays "xs" unless initialize finds a prefixed xmlns binding to the XML Schema namespace. An
      * unprefixed default binding leaves it unchanged.
      */
     String schemaPrefix ="xs";
     boolean debug          = false;                  //convenience
     /**
      * Opened only on the first log call while debug is set, then reused.
      */
     File log               = new File("log.txt");
     PrintWriter out        = null;
     int elementCount = 0;

     /**
      * Files already passed to addAllReferences, so cyclic or repeated imports and includes end.
      * Files compare by path, so one schema reached through two different paths counts twice.
      */
     List included = new ArrayList();

//--- Methods --------------------------------------------------------------------------

          public SchemaContext() {

              //init default set of node handling strategies
              strategies.put("complexType", new ComplexTypeHandler());
              strategies.put(SIMPLE_TYPE,  new SimpleTypeHandler());
              strategies.put(ELEMENT_TYPE, new ElementHandler());
              strategies.put("attribute", new AttributeHandler());
              strategies.put("extension", new ExtensionHandler());
              strategies.put("restriction", new RestrictionHandler());
              strategies.put("schema", new SchemaHandler());
              strategies.put("reference", new ReferenceHandler());
              //default
              referenceStrategy.setContext(this);
              // The shared handlers in strategies get no context here. handleNode and handle set
              // it before each dispatch.
              defaultStrategy.setContext(this);

              // addReference and getReference cast this lookup without a null check, so refType
              // must be one of these four keys.
              types.put("simpleType", new HashMap());
              types.put(COMPLEX_TYPE, new HashMap());
              types.put(ELEMENT_TYPE, new HashMap());
              types.put(GROUP_TYPE, new HashMap());

          }

          public SchemaResource getSchemaResource() {
              return resource;
          }

          public Linkable getRoot() {return rootLinkable;}

          /**
           * initialize must run first so global types and elements are registered before
           * handleNode resolves references against them.
           */
          public void buildLinkableTree(Element schemaElement, Element root, Linkable rootRecord) throws Exception {
              this.rootLinkable = rootRecord;

              initialize(schemaElement);
              handleNode(rootRecord, root);
          }

          public void setSchemaNodeImpl(Class impl) {
             schemaNodeImpl = impl;
          }

          /**
           * @param refType    The type of node to add reference for. e.g. simpleType, field, element
           * @param name       name of the node as it appears in the schema file
           * @param type       the element corresponding to the schema node type.
           */
          private void addReference(String refType, String name, Element type) {
              // A refType with no entry in types gives null here and a NullPointerException on the
              // next use.
              HashMap typeRefs = (HashMap)types.get(refType);
              String targetNamespace = getTargetNamespace(type);
              // Names without a colon map to the prefix "default", matching the "default:" names
              // that initialize registers.
              targetNamespaces.put(getPrefix(name), targetNamespace);
              Map refs = (Map)typeRefs.get(targetNamespace);
              if(refs == null) {
                  refs = new HashMap();
                  refs.put(getLocalPart(name), type);
                  refs.put(name, type);
                  typeRefs.put(targetNamespace, refs);
              } else {
                  refs.put(getLocalPart(name), type);
                  refs.put(name,type);
              }
          }

          /**
           * @param refType    The type of node to add reference for. e.g. simpleType, field, element
           * @param name       name of the node as it appears in the instance file
           */
          private Element getReference(String refType, String name) {
              // Searches every namespace, trying the exact name before the local part. The first
              // namespace in HashMap order that holds either one wins, whatever prefix the name
              // carries. Returns null when no namespace matches.
              Map typeRefs = (Map)types.get(refType); //get a map of all types for the given refType
              for(Iterator iter = typeRefs.values().iterator(); iter.hasNext(); ) {
                  Map refs = (Map)iter.next();
                  if(refs.keySet().contains(name)) return (Element)refs.get(name);
                  else if(refs.keySet().contains(getLocalPart(name))) return (Element)refs.get(getLocalPart(name));
              }
              return null;
          }

        /**
         * @param name        name of the complextype as it appears in the instance file
         * @param type        the xs:complexType element corresponding to the schema node type.
         */
          protected void putTypeReference(String name, Element type) {
              addReference(COMPLEX_TYPE, name, type);
          }

          protected Element getTypeReference(String name) {
              return getReference(COMPLEX_TYPE, name);
          }

        /**
         * @param name        name of the simpletype as it appears in the instance file
         * @param type        the xs:simpleType element corresponding to the schema node type.
         */
          protected void putSimpleTypeReference(String name, Element type) {
              addReference("simpleType", name, type);
          }

          protected Element getSimpleTypeReference(String name) {
              return getReference("simpleType", name);
          }

          protected void putElementReference(String name, Element type) {
              addReference("element", name, type);
          }

          protected Element getElementReference(String name) {
              return getReference("element", name);
          }


        /**
         * @param name  name of the group as it appears in the instance file
         * @param type  the xs:group element corresponding to the schema node type.
         */
          protected void putGroupReference(String name, Element group) {
              addReference(GROUP_TYPE, name, group);
          }

          protected Element getGroupReference(String name) {
              return getReference(GROUP_TYPE, name);
          }

        /**
         * Returns a strategy for the given node type, using the default if necessary.
         */
          public NodeStrategy getStrategy(Element element) {

              String tagName = element.getTagName();


              String nodeType = null;
              // "xs:element" becomes "element". Unprefixed tags are used as they are, and unknown
              // tags fall back to defaultStrategy.
              if(tagName.indexOf(":") != -1 ) nodeType = tagName.substring(tagName.indexOf(":") + 1, tagName.length());
              else nodeType = tagName;

              NodeStrategy strategy = (NodeStrategy)strategies.get(nodeType);

              if(strategy != null) return strategy;
              return defaultStrategy;
          }

          public void initialize(Element element) throws Exception {

              // Finding the prefix comes first, because every tag lookup below is built from
              // getNSPrefix.
              NamedNodeMap nnm = element.getAttributes();
              //find the prefix bound to the XML Schema namespace
              for(int i=0; i<nnm.getLength(); i++) {
                  Attr attr = (Attr)nnm.item(i);
                  String value = attr.getValue(), name = attr.getName();

                  // Only prefixed "xmlns:" attributes count, and the first match ends the search.
                  if(value.equals("http://www.w3.org/2001/XMLSchema") && name.indexOf("xmlns:") != -1) {
                      schemaPrefix = name.substring(name.indexOf(":") + 1, name.length());
                      break;
                  }
              }
              //load the global types into context so we don't have to search
              //every time we need to resolve a type reference or element ref.
              //TODO: should handle ref's to group and anonymous types
              //get all defined complextypes for this schema document
              NodeList complexTypes = element.getElementsByTagName(getNSPrefix() + ":complexType");

              // getElementsByTagName matches at any depth, so nested named complex types are
              // registered too. Anonymous ones, with an empty name, are skipped.
              for(int i=0; i<complexTypes.getLength(); i++) {
                  Element type = (Element)complexTypes.item(i);
                  String name = type.getAttribute("name");

                  if(!name.equals("")) putTypeReference("default:" + name, type);
              }

              //queue up the global elements
              NodeList globElements = element.getChildNodes();
              // Only direct children of the schema root are registered here, so local elements and
              // nested simple types are not.
              for(int i=0; i<globElements.getLength(); i++) {
                  if(globElements.item(i) instanceof Element) {
                      Element child = (Element)globElements.item(i);
                      if(child.getTagName().equals(getNSPrefix() + ":element")) {
                        String refName = child.getAttribute("name");
                        if(!refName.equals("")) putElementReference("default:" + refName, child);
                      }

                      if(child.getTagName().equals(getNSPrefix() + ":simpleType")) {
                        String refName = child.getAttribute("name");
                        if(!refName.equals("")) putSimpleTypeReference("default:" + refName, child);
                      }

                  }
              }

              ImportHandler importHandler = new ImportHandler();
              importHandler.setContext(this);

              NodeList imports = element.getElementsByTagName(getNSPrefix() + ":import");

              // Imports and includes are resolved with no linkable, since they only add references
              // and build no tree.
              for(int i=0; i<imports.getLength(); i++) {
                Element imported = (Element)imports.item(i);
                System.out.println("import: " + imported.getAttribute("namespace") + " >> " + imported.getAttribute("schemaLocation"));
                importHandler.handleNode((Linkable)null,imported);
              }

              IncludeHandler includeHandler = new IncludeHandler();
              includeHandler.setContext(this);

              NodeList includes= element.getElementsByTagName(getNSPrefix() + ":include");
              for(int i=0; i<includes.getLength(); i++) {
                Element include = (Element)includes.item(i);
                includeHandler.handleNode((Linkable)null, include);
              }
          }

          public void handleNode(Linkable linkable, Element element) throws Exception {

              // The context is set on every call because the strategies are shared instances.
              NodeStrategy strategy = getStrategy(element);
              strategy.setContext(this);
              strategy.handleNode(linkable, element);
          }

          public void handle(SchemaNode node, Element element) throws Exception {

              NodeStrategy strategy = getStrategy(element);
              strategy.setContext(this);
              strategy.handleNode(node, element);
          }

          /**
           * Determine what type of structure to create for this element, based on
           * the content of the schema definition.
           */
          protected String getStructureForElement(Linkable parent, Element element) {

              // Direct children of the root "/" always become templates, whatever they contain.
              if(parent.getName().equals("/")) {
                System.out.println("template: " + element.getAttribute("name"));

                return "template";
              }

              // A complexType descendant at any depth gives "complexType". An element that only
              // names a type through its type attribute has none and gets "simpleType".
              NodeList complexType = element.getElementsByTagName(getNSPrefix() + ":complexType");
              if(      element.getTagName().equals(getNSPrefix()+  ":complexType")
                    || complexType.getLength() > 0) return "complexType";

              return "simpleType";
          }

          /*
           * Need to do more testing on this.
           */
          public boolean isRecursive(Linkable linkable, Element e) {

              // linkable must be a LinkableTreeNode, or the cast throws.
              LinkableTreeNode node = (LinkableTreeNode)linkable;
              LinkableTreeNode parent = node;

              if(parent == null) return false;
              if(parent.getName().equals("/")) {
                  log(e.getAttribute("name") + " is not recursive, root level");
                  return false;
              }

              String type = e.getAttribute("type");
              // Falls back to ref when there is no type. Names are compared as written, prefix
              // included, so "tns:A" does not match "A".
              if(type.equals("")) type = e.getAttribute("ref"); //handle xs:reference elements.
              if(type.equals("")) {
                  log(e.getAttribute("name") + " is not recursive, direct definition");
                  return false;
              }

              // Any type containing the schema prefix plus a colon, e.g. "xs:string", counts as
              // built-in.
              if(type.indexOf(getNSPrefix() + ":") != -1) {
                  log(e.getAttribute("name") + " is not recursive, native type: " + type);
                  return false;
              }

              // Walks from linkable itself up through its owners. Recursion is found when an
              // ancestor's name equals the type or this element's name, or when a Record ancestor
              // has that type name.
              while(parent != null) {

                  if(parent.getName().equals(type)) {
                    return true;
                  }

                  if(parent.getName().equals(e.getAttribute("name"))) {
                    return true;
                  }

                  if(parent instanceof Record) {
                      Record r = (Record)parent;
                      String typeName = r.getTypeName();
                      if(typeName != null) {
                        if(typeName.equals(type)) {
                            log("recursion detected: " + typeName);
                            return true;
                        } else {
                            log("recursion of " + type + " not detected at this level: " + typeName );
                        }
                      } else {
                          log("type name not defined " + r.getName());
                      }
                  }

                  parent = (LinkableTreeNode)parent.getOwner();
              }

              return false;
          }

          public void setController(MapToolController controller) {
              this.controller = controller;
          }

          public boolean setError(String error) throws Exception {
            // Uses the controller singleton rather than the controller field, and returns its
            // answer.
            return MapToolController.getInstance().recoverableError(error);
          }

          public void setLocationPath(String path) {
              locationPath = path;
              // Each call replaces resource with a new one built from the path.
              resource = new SchemaResourceImpl();
              resource.setSchemaFile(new File(locationPath));
              resourceStack.push(resource);
          }

          public String getLocationPath() {
              return locationPath;
          }

          public String getNSPrefix() {
              return schemaPrefix;
          }

          public void log(String message) {
             // Does nothing unless debug is set. Write failures are printed, not thrown.
             if(!debug) return;

             try {
                 if(out == null) out = new PrintWriter(new FileOutputStream(log), true);
                 out.println(message);

             } catch(Exception ex) {
                 ex.printStackTrace();
             }
          }

          public int getElementCount() {
              return elementCount;
          }

          //===============================================

          private String getLocalPart(String name) {
              // Splits at the first colon, so "a:b:c" gives "b:c".
              if(name.indexOf(":") != -1) return name.substring(name.indexOf(":") + 1, name.length());
              return name;
          }

          private String getPrefix(String name) {
              if(name.indexOf(":") != -1) return name.substring(0, name.indexOf(":") );
              return "default";
          }

          /**
           *
           * Adds the global types defined in the given file to the context reference map
           *
           * TODO: this method is way too long to be readable
           */
          protected void addAllReferences(String prefix, File file) throws Exception {
            System.out.println("getting types: " + prefix + " " + file.getName());
            Document document = XMLTools.createDocument(file);

            // Stops recursion when a file comes around again through imports or includes.
            if(included.contains(file)) {
                return;
            } else {
                included.add(file);
            }

            NodeList nodes = document.getDocumentElement().getChildNodes();
            //process all of the xs: elements in the given document.
            for(int i=0; i<nodes.getLength(); i++) {

              // Only direct children of the root are registered. The tag is matched by suffix, so
              // any prefix is accepted here.
              if(nodes.item(i) instanceof Element) {
                  Element type = (Element)nodes.item(i);
                  String name = type.getAttribute("name");

                  //include if the global element has a name (ie: is a definition,
                  //not a reference to a global type)
                  if(!name.equals("")) {
                    if(type.getTagName().endsWith("complexType")) putTypeReference(prefix + ":" + name, type);
                    else if(type.getTagName().endsWith("simpleType")) putSimpleTypeReference(prefix + ":" + name, type);
                    else if(type.getTagName().endsWith("element")) putElementReference(prefix + ":" + name, type);
                    else if(type.getTagName().endsWith("group")) putGroupReference(prefix + ":" + name, type);
                  }
              }

            }
            //I think the recursion (in addAllReferences) kind of obviates
            //the following, since it searches all documents as well
            //as the top-level one coming in.
            NodeList imports = document.getElementsByTagName(getNSPrefix() + ":import");
            for(int i=0; i<imports.getLength(); i++) {
                String schemaPath = file.getPath();
                // The file path must contain a separator. Otherwise lastIndexOf returns -1 and
                // substring throws. schemaLocation is resolved against this file's directory.
                String basePath = schemaPath.substring(0, schemaPath.lastIndexOf(File.separatorChar));

                Element decl = (Element)imports.item(i);
                String schemaLoc = decl.getAttribute("schemaLocation");
                String ns = decl.getAttribute("namespace");

                File resourceFile = new File(basePath + File.separatorChar + schemaLoc);

                // Imported names take the prefix this document binds to the import namespace. With
                // no binding the prefix is null, and concatenation gives names like "null:Foo".
                addAllReferences(getNamespacePrefix(decl.getOwnerDocument(), ns), resourceFile);
            }

            /*
             * TODO/NOTE: I may want to implement resource hierarchies and
             * stacks, along with tree references to superiors and subordinates
             * the included files are not processed to compile to records at
             * this stage, but I am being lazy and just getting them all into
             * the type reference set.
             */
            NodeList includes = document.getElementsByTagName(getNSPrefix() + ":include");
            for(int i=0; i<includes.getLength(); i++) {
                String schemaPath = file.getPath();
                String basePath = schemaPath.substring(0, schemaPath.lastIndexOf(File.separatorChar));

                Element decl = (Element)includes.item(i);
                String schemaLoc = decl.getAttribute("schemaLocation");

                File resourceFile = new File(basePath + File.separatorChar + schemaLoc);

                // Included files are registered under the including file's prefix.
                addAllReferences(prefix, resourceFile);
            }
          }

          protected String getTargetNamespace(Element element) {
               Element documentElement = element.getOwnerDocument().getDocumentElement();
               // DOM getAttribute returns "" when the attribute is absent, so all schemas without
               // a target namespace share one bucket.
               return documentElement.getAttribute("targetNamespace");
          }

          /**
           * Returns the namespace required prefix for the given location.
           *<br>TODO: Handle null case, like when xmlns="reference"
           */
          protected String getNamespacePrefix(Document doc, String namespace) {
              String prefix = null;
              Element root = doc.getDocumentElement();
              NamedNodeMap nnm = root.getAttributes();

              // The last prefixed binding with a matching value wins. A default xmlns binding is
              // ignored, leaving null.
              for(int i=0; i<nnm.getLength(); i++) {
                  Attr attr = (Attr)nnm.item(i);
                  if(attr.getValue().equals(namespace)) {
                    String name = attr.getName();
                    if(name.indexOf(":") != -1) prefix = getLocalPart(name);
                  }
              }
              return prefix;
          }

}
