/*
 * Packs every regular file under a directory tree into a JAR written to the archive file. build
 * creates a minimal manifest, opens the jar stream and hands it to traverse. traverse recurses
 * through subdirectories and stores each file under its path relative to the starting directory's
 * canonical path, so directories get no entries of their own.
 */
package com.aldetec.xbotts.Mapping.jar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public class DefaultBuilder implements Builder
{
  Manifest manifest;
  public DefaultBuilder()
  {
  }
  public void build(File dir, File archive) throws Exception
  {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append("Manifest-Version: 1.0\n");
    // The blank line ends the manifest's main section, which the Manifest parser expects.
    sbuf.append("\n");
    ByteArrayInputStream is = new ByteArrayInputStream(sbuf.toString().getBytes());
    manifest = new Manifest(is);
    JarOutputStream out = new JarOutputStream(new FileOutputStream(archive),manifest);
    try
    {
      traverse(out,dir, dir.getCanonicalPath());
    }
    finally
    {
      out.close();
    }
  }
  
  private void traverse(JarOutputStream out, File dir, String basePath) throws Exception
  {
    // A non-directory argument yields an archive holding only the manifest.
    if(!dir.isDirectory())
      return;
    File[] resources = dir.listFiles();
    byte[] buf = new byte[1024];
    for (int i=0; i < resources.length; i++) 
    {
      if(!resources[i].isDirectory())
      {
        FileInputStream in = new FileInputStream(resources[i]);
        try
        {
        String canon = resources[i].getCanonicalPath();
        // For base /a/res and file /a/res/x/y.xml, skipping the base length plus one for the
        // separator leaves x/y.xml.
        String relative = canon.substring(canon.indexOf(basePath) +
                                     basePath.length() + 1, canon.length());
        out.putNextEntry(new ZipEntry(relative));
        int read;
        while((read = in.read(buf)) > 0)      
          out.write(buf,0,read);      
        out.closeEntry();            
        }
        finally
        {
          in.close();
        }
      }
      else
      {
        traverse(out,resources[i],basePath);
      }
    }         
  }
}
