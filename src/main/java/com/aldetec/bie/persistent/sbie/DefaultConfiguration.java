package com.aldetec.bie.persistent.sbie;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DefaultConfiguration
{
    /**
     * Created lazily; every newInstance call after the first returns this same object.
     */
    protected static DefaultConfiguration instance = null;
    protected String config;

    public static DefaultConfiguration newInstance()
    {
        if ( instance == null )
            instance = new DefaultConfiguration();
        return instance;
    }

    private DefaultConfiguration()
    {
        StringBuffer in = new StringBuffer();
        BufferedReader infile = null;
        try
        {
            infile = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("defaultConfiguration.xml.in")));
            String s;
            // Lines are joined without line breaks, so the template becomes a single line.
            while ( (s=infile.readLine()) != null )
                in.append(s);
            config = in.toString();
        }
        catch (IOException e)
        {
            // On a read failure the template is empty, so getConfiguration returns an empty
            // string.
            config = "";
        }
        finally
        {
            if ( infile != null )
            {
                try
                {
                    infile.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
    *   getConfiguration - Retrieves a copy of the default configuration document as
    *   a string after a regExp substitution has been done on it to replace
    *   the BIE_HOSTNAME and BIE_HOSTPORT values with those of the parameters.
    *
    *   @param hostname - The hostname at which the BIE is to be running
    *   @param sslhostport - The port number at which the SSL Server Service (sss)
    *       will be running.
    */
    public String getConfiguration(String hostname, String sslhostport)
    {
        String userConf = config;

        // The $ is escaped because a bare $ is an end anchor in the pattern. Hostname and port are
        // replacement text, so a $ or backslash in them is interpreted by replaceAll.
        userConf = userConf.replaceAll("\\$BIE_HOSTNAME", hostname);
        userConf = userConf.replaceAll("\\$BIE_HOSTPORT", sslhostport);

        return userConf;
    }
}
