/*
 * Parses configuration XML text into a ConfigData tree using Commons Digester rules read from
 * digesterConfig.xml, which sits beside this class on the classpath. The constructor builds the
 * Digester once, and each call to digest reuses it on a new string.
 */
package com.aldetec.bie.persistent.sbie;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.xml.sax.SAXException;

public class DigesterConfig
{
    protected Digester digester;
    
    public DigesterConfig() throws IOException
    {   
        // The resource is resolved relative to this class's package; if it is missing, getResource
        // returns null and construction fails with IOException.
        URL digesterRulesFile = this.getClass().getResource("digesterConfig.xml");
        if ( digesterRulesFile != null )
        {
            digester = DigesterLoader.createDigester(digesterRulesFile);
        }
        else
        {
            throw new IOException("Cannot locate digesterConfig.xml!");
        }
    }
    
    public ConfigData digest ( String xmldoc ) throws SAXException, IOException
    {
        StringReader sin = new StringReader(xmldoc);
        // The cast assumes the rules make a ConfigData the root object; malformed XML surfaces as
        // SAXException.
        return (ConfigData) digester.parse(sin);
    }
}
