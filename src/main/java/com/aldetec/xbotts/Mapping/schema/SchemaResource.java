/*
 * Describes one schema source by file and URL, with an include path, included resources and an
 * owning resource.
 */
package com.aldetec.xbotts.Mapping.schema;

import java.io.File;
import java.net.URL;

public interface SchemaResource {

  public URL getSchemaURL();
  public void setSchemaURL(URL url);
  public File getSchemaFile();
  public void setSchemaFile(File file);
  public String getIncludePath();
  public void setIncludePath(String path);
  public SchemaResource[] getIncludes();
  public void includeResource(SchemaResource resource);
  public SchemaResource getOwner();
  public void setOwner(SchemaResource owner);
}
