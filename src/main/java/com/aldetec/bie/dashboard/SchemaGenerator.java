/*
 * Takes sample data, as pasted text or an uploaded file, together with a data source name,
 * converts the data to an XML document through that data source, and derives an XML schema from
 * it. The multipart form is read first, then the data source is loaded and used for marshalling
 * and for unmarshalling the result back to text. The view receives the formatted XML, the
 * round-tripped text, the generated schema and the data source name as request attributes; any
 * failure is reported as an "error" attribute instead. The input stream of an upload is closed in
 * every case.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.xbotts.Mapping.datasource.DataSource;
import com.aldetec.xbotts.Mapping.datasource.DataSourceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

public class SchemaGenerator extends HttpServlet {

   private ServletConfig config;


  public void init(ServletConfig config) throws ServletException {
   super.init(config);
   this.config = config;
  }

  protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    // GET has no upload, so it only redirects to the data source editing page.
    response.sendRedirect("/view/editDatasource.bie");
    return;
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    String error = "";
    RequestDispatcher dispatcher = null;
    String textAreaString = "";
	String dsName = "";
    Document document = null;
    InputStream inputStream = null;

    try {
        // File upload parsing only works on multipart/form-data requests.
        if(!FileUpload.isMultipartContent(request))
            throw new Exception("Malformed request.  Not multipart type");

        DiskFileUpload upload = new DiskFileUpload();

        Iterator iter = upload.parseRequest(request).iterator(); 
		// An empty multipart body means neither a file nor text was sent.
		if(!iter.hasNext())
           throw new Exception("No file was selected to upload and no text was entered in the text area.");

        while (iter.hasNext()) { 
            FileItem item = (FileItem) iter.next(); 
            if (item.isFormField()) {
                String name = item.getFieldName(); 
                if(name.equalsIgnoreCase("textAreaString"))
                	textAreaString = item.getString();
                else if(name.equalsIgnoreCase("dataSource"))
                	dsName = item.getString();
            }
            else
                if(item.getSize() != 0) {
                    // With several non-empty files the last one wins; the earlier stream is closed
                    // first so it is not left open.
                    if(inputStream != null)
                        inputStream.close();
                    inputStream = item.getInputStream();
                }
        }
		
		if(dsName.equals(""))
		    throw new Exception("failed to get parameter value for 'dataSource'");
    
		if(textAreaString.equals("") && (inputStream == null))
		    throw new Exception("No file was selected to upload and no text in the text area to test.");
            
        DataSourceManager dsm = DataSourceManager.newInstance();
        DataSource ds = dsm.loadDataSource(dsName);
     
		// Pasted text takes precedence over an uploaded file when both are given; the text is
		// encoded with the platform default charset.
		if(!textAreaString.equals("")) {
			byte[] textBytes = textAreaString.getBytes();
			document = ds.marshall(new ByteArrayInputStream(textBytes));
		} else
		   document = ds.marshall(inputStream);
		   
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputFormat format = new OutputFormat();
		// A line width of 0 turns off line wrapping, and each nesting level is indented by five
		// spaces.
		format.setLineWidth(0);
		format.setIndent(5);
		XMLSerializer serializer = new XMLSerializer(out, format);

		serializer.serialize(document);
		  
		request.setAttribute("resultXML", new String(out.toByteArray()));

		ByteArrayOutputStream out2 = new ByteArrayOutputStream();
		// Converting the document back to text lets the view compare it with the input.
		ds.unmarshall(document, out2);
			
		request.setAttribute("resultText", new String(out2.toByteArray()));


  	   com.aldetec.xbotts.Mapping.datasource.SchemaGenerator sg = new com.aldetec.xbotts.Mapping.datasource.SchemaGenerator();
	   // The schema is generated from the same document that was displayed, so they correspond.
	   Document schema = sg.generateSchema(document, null);
	
       ByteArrayOutputStream out3 = new ByteArrayOutputStream();
	   // A new serializer is needed because each one is tied to its output stream.
	   serializer = new XMLSerializer(out3, format);

	   serializer.serialize(schema);
      
	   request.setAttribute("resultSchema", new String(out3.toByteArray()));
       request.setAttribute("dsName", dsName);
  
    } catch (Exception e) {
	   SM.warning(e);
       request.setAttribute("error", e.getMessage());
  } finally {
       if(inputStream != null)
           try { inputStream.close(); } catch (IOException ignored) {}
  }
    // Success and error both go to the same view, which checks the attributes that were set.
    dispatcher = getServletContext().getRequestDispatcher("/view/showSchema.bie");
    dispatcher.forward(request, response);
    return;
  }

}
