/*
 * Sends an input stream to the HTTP response as a file download with an attachment
 * Content-Disposition header. The three-argument form defaults the type to
 * application/octet-stream.
 */
package com.aldetec.bie.dashboard;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

public class ExportHandler
{
  public static void exportStream(HttpServletResponse response, String filename, InputStream instream)
    throws IOException
  {
    exportStream(response, filename, instream, "application/octet-stream");
  }

  public static void exportStream(HttpServletResponse response, String filename, InputStream instream, String contentType)
    throws IOException
  {
    // Set mime type for the file download
    response.setContentType(contentType);

    // Set file name
    response.setHeader("Content-Disposition", "attachment;filename="+filename);

    // Get output stream
    OutputStream out = response.getOutputStream();

    int b = -1;
    // Copies one byte per read until end of stream; instream is left open for the caller to close.
    while((b=instream.read())!=-1) {
      out.write(b);
    }

    response.flushBuffer();
  }

}
