/*
 * Returns a new MapCompilerImpl on each call.
 */
package com.aldetec.xbotts.Mapping.compiler;

/**
 * MapCompilerFactory
 */
public class MapCompilerFactory {
  
  public static MapCompiler createMapCompiler() {
    return new MapCompilerImpl();
  }
}
