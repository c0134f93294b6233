/*
 * Keeps a string-keyed attribute map persisted per location, with one shared instance per location
 * string. Reads load the map lazily on first use. Every write replaces a Java-serialized .ser file
 * under the packages folder of a home directory named by a system property, and also writes a
 * YAML-style .stringy text copy beside it. Loading accepts only a fixed list of map and
 * boxed-value classes, and any read failure falls back to the map already in memory or to an empty
 * one.
 */
package com.aldetec.bie.bpm.bpml.binding.mapping;

import com.aldetec.bie.bpm.bpml.lang.extension.ExtensionAttributes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class SerializedExtensionAttributes implements ExtensionAttributes {
    /**
     * Logs under the ExtensionAttributes interface's category rather than this class's.
     */
    private static final Logger logger = Logger.getLogger(ExtensionAttributes.class);
    private static boolean locked = false;

    /**
     * Lists the exact class names accepted when reading the .ser file. Number is needed because a
     * serialized Integer, Long and the like also carries its superclass descriptor, and Hashtable
     * is needed because Properties extends it.
     */
    private static final Set ATTRIBUTE_CLASSES = new HashSet(Arrays.asList(new String[] {
        "java.util.HashMap", "java.util.LinkedHashMap", "java.util.Hashtable",
        "java.util.Properties", "java.util.TreeMap",
        "java.lang.String", "java.lang.Number", "java.lang.Integer", "java.lang.Long",
        "java.lang.Short", "java.lang.Byte", "java.lang.Double", "java.lang.Float",
        "java.lang.Boolean", "java.lang.Character"
    }));

    /**
     * Instance cache keyed by location string, so repeated getInstance calls return the same
     * object and therefore the same in-memory map.
     */
    private static java.util.Map attrCollection = new HashMap();
    String location = null;
    /**
     * Resolved lazily on the first load or store and then kept, so later calls reuse this File.
     */
    File config = null;
    java.util.Map attributes = null;

    /**
     * The first call for a location creates and caches the instance without touching disk, and
     * loading waits until attributes are first read or written.
     */
    public static SerializedExtensionAttributes getInstance(String loc) {
       if(attrCollection.containsKey(loc)) {
           return (SerializedExtensionAttributes)attrCollection.get(loc);
       }
       SerializedExtensionAttributes sea = new SerializedExtensionAttributes(loc);
       attrCollection.put(loc, sea);
       return sea;
    }

    private SerializedExtensionAttributes(String loc) {
       location = loc;
    }

   public void setLocation(String name) {
       location = name;
   }

   public String getLocation() {
       return location;
   }

   /**
    * loads the attributes if not already loaded
    */
   public String getAttribute(String name) {
      if(attributes == null)
         loadAttributes();
      // Returns null for a name that is not in the map.
      return (String)attributes.get(name);
   }


   /**
    * name - the name of the attribute
    * value - the value to set attribute to
    */
   public void setAttribute(String name, String value) {
      if(attributes == null)
         loadAttributes();

      attributes.put(name, value);
      // Each call rewrites the whole map to disk, so n changes mean n full writes.
      storeAttributes();
   }

   /**
    * Store attributes
    */
   public void storeAttributes() {
       ObjectOutput out = null;
       try {

            if(config == null)
               config = resolve(location);
            logger.debug("storing attributes to " + config.getAbsolutePath());
            out = new ObjectOutputStream(new FileOutputStream(config));
            // The whole map is written as one object, which loadAttributes reads back with a
            // single readObject.
            out.writeObject(attributes);
            out.flush();
            out.close();
          PrintStream stringy = null;
          try {
             // The text copy sits beside the .ser file with .stringy appended to its full name,
             // for example packages/a.ser.stringy.
             stringy = new PrintStream(new FileOutputStream(""+config + ".stringy"));
             stringy.println("--- #YAML:1.0");
             for(Iterator it = attributes.keySet().iterator(); it.hasNext();) {
                String key = (String) it.next();
                String value = attributes.get(key).toString();
                // Indents continuation lines so that multi-line values stay inside the block
                // scalar: key k with value "a\nb" becomes the lines "k: |-", "  a" and "  b".
                value = value.replaceAll("\n", "\n  ");

                stringy.println(key + ": |-");
                stringy.println("  " + value );
             }
             stringy.close();
          } catch(Exception e) {
             // A failure in the text copy is only logged, and by then the .ser file has already
             // been written.
             logger.warn("Can't write out stringy attributes", e);
          } finally {
             if(stringy != null) { stringy.close(); }
          }

       } catch(Exception ex) {
           // Errors here, including an IllegalArgumentException from resolve, are printed and
           // swallowed, so callers never see a failed store.
           ex.printStackTrace();
       } finally {
            try{if(out != null) { out.close();} }catch(Exception ignored){}
       }
   }

   /**
    * Loads attributes
    */
   public void loadAttributes() {
       ObjectOutput out = null;
       ObjectInput in = null;
       try {

            if(config == null)
               config = resolve(location);
            logger.debug("loading attributes from " + config.getAbsolutePath());
            // A missing file yields an empty map, which is written straight away so that the file
            // exists from then on.
            if(!config.exists()) {
                 attributes = new HashMap();
                 storeAttributes();
                 return;
            }
            in  =  openAttributeStream(new FileInputStream(config));
            // A class outside ATTRIBUTE_CLASSES aborts the read with InvalidClassException, which
            // lands in the catch below.
            attributes = (java.util.Map)in.readObject();
            in.close();
       } catch(Exception ex) {
           ex.printStackTrace();
           // Keeps a map already in memory when a reload fails, and otherwise starts from an empty
           // map.
           if(attributes == null)
               attributes = new HashMap();
       } finally {
            try{
                 if(out != null) {
                    out.close();
                    out = null;
                  }
                  if(in != null) {
                    in.close();
                    in = null;
                  }
            }catch(Exception ignored){}
       }
   }

   /**
    * Resolve location
    * @param location
    * @return  File
    */
   private File resolve(String location) {
       // For example, location a/b maps to <home>/packages/a/b.ser, while ../x resolves to a
       // canonical path outside packages and is rejected.
       File base = new File(System.getProperty("xbotts.home")+File.separator+"packages");
       File f = new File(System.getProperty("xbotts.home")+File.separator+"packages"+File.separator+location+".ser");
       try {
           // Comparing canonical paths resolves .. segments and links, and the trailing separator
           // stops a sibling folder such as packages2 from passing the prefix test.
           String basePath = base.getCanonicalPath() + File.separator;
           if(!f.getCanonicalPath().startsWith(basePath))
               throw new IllegalArgumentException("location outside packages folder: " + location);
       } catch(IOException e) {
           throw new IllegalArgumentException("cannot resolve location: " + location);
       }
       // Creates any missing intermediate folders so that the first store can open the file.
       f.getParentFile().mkdirs();
       return f.getAbsoluteFile();
   }

   private static ObjectInputStream openAttributeStream(InputStream is) throws IOException {
       return new ObjectInputStream(is) {
           // Called for every class descriptor in the stream, including nested map entries and
           // superclasses, before any object of that class is built.
           protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
               if(!ATTRIBUTE_CLASSES.contains(desc.getName()))
                   throw new InvalidClassException(desc.getName(), "unexpected class in attribute file");
               return super.resolveClass(desc);
           }
       };
   }

   /**
    * @return Returns the attributes.
    */
   public java.util.Map getAttributes() {
      // Returns the live map, not a copy, so direct edits change memory but reach disk only on the
      // next store.
      if(attributes==null)
          loadAttributes();
      return attributes;
   }
   /**
    * @param attributes The attributes to set.
    */
   public void setAttributes(java.util.Map attributes) {
      // Keeps the caller's map by reference and persists it immediately.
      this.attributes = attributes;
      storeAttributes();
   }
   
   public java.util.Map getAttributeMap() {
      return getAttributes();
    }
}
