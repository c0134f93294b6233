package com.aldetec.xbotts.Mapping.datasource;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import org.apache.xerces.xni.Augmentations;

/**
 * Augmentations are used to pass information to XMLDocumentHandler by the parser
 */

	public class AugmentationsImpl extends HashMap implements Augmentations {
		 /**
		  * @param key
		  * @return item
		  */
		 public Object getItem(String key) {
		     return get(key);
		 }
		 /**
		  * Adapts the map's key set to the Enumeration that the Xerces Augmentations interface
		  * requires.
		  */
		 public Enumeration  keys() {
			  return Collections.enumeration(keySet()) ;
		 }
		 /**
		  * Returns the item previously stored under the key, or null if there was none, as
		  * HashMap.put does.
		  */
		 public Object putItem(String key, Object item) {
			  return put(key, item);
		 }
		 public Object removeItem(String key) {
			  return remove(key);
		 }
		 public void removeAllItems() {
			  clear();
		 }
	}
