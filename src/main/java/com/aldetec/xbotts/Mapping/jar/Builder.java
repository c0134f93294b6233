/*
 * Contract for packing a resources directory into a target archive file.
 */
package com.aldetec.xbotts.Mapping.jar;

import java.io.File;

public interface Builder 
{
  public void build(File resourcesDir, File target) throws Exception;
}
