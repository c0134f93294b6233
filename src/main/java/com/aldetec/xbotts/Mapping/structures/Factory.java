/*
 * Declares a single creation method that builds an object from a parameter object.
 */
package com.aldetec.xbotts.Mapping.structures;

public interface Factory {
   public abstract Object createObject(Object params) throws Exception;

}
