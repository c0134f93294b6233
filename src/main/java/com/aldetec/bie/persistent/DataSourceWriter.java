/*
 * Writes a pooled datasource descriptor for one JNDI name as an XML file. serialize checks the
 * name, builds the whole document in memory with escapeXml applied to each string value, then
 * writes it in one go to "<name>-ds.xml" in the given directory.
 */
package com.aldetec.bie.persistent;

import com.aldetec.bie.dashboard.DataValidator;

import java.io.File;
import java.io.FileWriter;

public class DataSourceWriter
{
    public DataSourceWriter()
    {
    }
    
    public static void main(String[] args) {
    }
    
    public static void serialize(String directoryPath,
                            String jndiName,
                            String connectionURL,
                            String driverClass,
                            String username,
                            String password,
                            int minPool,
                            int maxPool,
                            int idleTimeout)
    	throws Exception
	{
		// The name is checked before anything else because it also becomes part of the output file
		// name; a rejected name writes no file.
		if (!DataValidator.isValidHostName(jndiName))
			throw new Exception("Name must be alphanumeric without spaces.");
			
		// The element values go into the XML with markup characters escaped. Pool sizes
		// and idle timeout are written as plain integers.
		String xml = "<?xml version=\"1.0\" ?>\n";
		xml += "<datasources>\n";
		xml += "   <local-tx-datasource>\n";
		xml += "      <jndi-name>" + escapeXml(jndiName) + "</jndi-name>\n";
		xml += "      <connection-url>" + escapeXml(connectionURL) + "</connection-url>\n";
		xml += "      <driver-class>" + escapeXml(driverClass) + "</driver-class>\n";	
		xml += "      <user-name>" + escapeXml(username) + "</user-name>\n";
		xml += "      <password>" + escapeXml(password) + "</password>\n";	
		xml += "      <min-pool-size>" + minPool + "</min-pool-size>\n";
		xml += "      <max-pool-size>" + maxPool + "</max-pool-size>\n";	
		xml += "      <idle-timeout-minutes>" + idleTimeout + "</idle-timeout-minutes>\n";	
		xml += "      <track-statements>false</track-statements>\n";
		xml += "   </local-tx-datasource>\n";
		xml += "</datasources>";
		
		// An existing file of the same name is replaced, since FileWriter opens it without append.
		File f = new File(directoryPath + File.separator + jndiName + "-ds.xml");
		FileWriter fw = new FileWriter(f);
		try {
			fw.write(xml);
		} finally {
			fw.close();
		}
    }

    /**
     * String.valueOf turns null into the text "null". The ampersand is replaced first so the
     * entities added by later steps are not escaped again; for example "a<b&c" becomes
     * "a&lt;b&amp;c".
     */
    private static String escapeXml(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
