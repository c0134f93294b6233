/*
 * Root object of the configuration: upgrade directory, boot system name and class, extra class
 * names, required package names and the list of clients. Clients get sequential indexes from
 * addClient and can be looked up by name. isValid checks only the upgrade directory and the two
 * boot system strings. toString writes the whole tree as an sbie-configuration XML document and
 * nests each client's own XML. DigesterConfig.digest produces this type from XML text.
 */
package com.aldetec.bie.persistent.sbie;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ConfigData
{
    /**
     * Never reset by clearClients, so clients added after a clear keep counting up from the
     * earlier total.
     */
    int clientCount = 0;
    //All required
    File upgradeDir;
    String bootsystemclass;
    String bootsystemname;
    //Optional
    ArrayList clients = new ArrayList();

    /**
     * Used as a set of class names; the values are always null.
     */
    HashMap extraclasses = new HashMap();

    // Packages required by the bootsystem
    HashMap requiredPackages = new HashMap();

    public void addRequiredPackage(String packageName)
    {
        // Use map to avoid duplicates
        requiredPackages.put(packageName, null);
    }

    // Note!!!!
    // returns keySet!!!!
    public Collection getRequiredPackages()
    {
        // A live key view; clearRequiredPackages swaps in a new map, so views taken earlier stop
        // tracking it.
        return requiredPackages.keySet();
    }

    public void clearRequiredPackages()
    {
        requiredPackages = new HashMap();
    }

    public void setRequiredPackages(Collection requiredPackages)
    {
        clearRequiredPackages();

        Iterator it = requiredPackages.iterator();
        while ( it.hasNext() )
        {
            addRequiredPackage((String) it.next());
        }
    }

    public boolean isValid()
    {
        //TODO Validate upgradeDir as a legitimate directory
        return upgradeDir != null && bootsystemclass != null && bootsystemname != null;
    }

    public void setUpgradeDir(String upgradeDir)
    {
        this.upgradeDir = new File(upgradeDir);
    }

    public void setUpgradeDirAsFile(File udFile)
    {
        this.upgradeDir = udFile;
    }

    /**
     * Throws NullPointerException while no directory is set; toString uses getUpgradeDirAsFile to
     * avoid this.
     */
    public String getUpgradeDir()
    {
        return upgradeDir.getPath();
    }

    public File getUpgradeDirAsFile()
    {
        return this.upgradeDir;
    }

    public void setBootSystemClassName(String classname)
    {
        this.bootsystemclass = classname;
    }

    public String getBootSystemClassName()
    {
        return this.bootsystemclass;
    }

    public void setBootSystemName(String name)
    {
        this.bootsystemname = name;
    }

    public String getBootSystemName()
    {
        return this.bootsystemname;
    }

    public void addClient(ClientData client)
    {
        client.setIndex(clientCount++);
        clients.add(client);
    }

    public Collection getClients()
    {
        // Returns the internal list itself, so changes made through it bypass addClient and its
        // indexing.
        return this.clients;
    }

    public void clearClients ()
    {
        this.clients = new ArrayList();
    }

    /**
     * Returns the first client whose name matches in insertion order; no match throws
     * IllegalArgumentException.
     */
    public ClientData getClientByName( String name ) throws IllegalArgumentException
    {
        ClientData client = null, test = null;
        Iterator it = getClients().iterator();

        while (it.hasNext())
        {
            test = (ClientData) it.next();

            if ( name.equals(test.getClientName()) )
            {
                client = test;
                break;
            }
        }

        if ( client == null )
        {
            throw new IllegalArgumentException("No such client '"+name+"'");
        }

        return client;
    }

    public void setExtraClass (String classname)
    {
        // Repeated names collapse into one entry, and nothing here removes an entry.
        this.extraclasses.put(classname, null);
    }

    public Collection getExtraClasses()
    {
        return this.extraclasses.keySet();
    }

    public String toString()
    {
        StringBuffer ret = new StringBuffer();
        ret.append("<sbie-configuration>\n");
        File uf = getUpgradeDirAsFile();
        // An unset directory is written as an empty upgradeDir element instead of failing.
        String path = uf != null ? uf.getPath() : "";
        ret.append("<upgradeDir>"+path+"</upgradeDir>\n");
        ret.append("<bootsystem name=\""+getBootSystemName()+"\">\n");
        ret.append(" <class>"+getBootSystemClassName()+"</class>\n");
        ret.append("</bootsystem>\n");
        Iterator it = getExtraClasses().iterator();
        while (it.hasNext())
        {
            // Extra classes and required packages come out in HashMap order; clients follow in
            // insertion order.
            ret.append("<extraclass>" + (String) it.next() + "</extraclass>\n");
        }

        // Required packages
        Iterator requirements = getRequiredPackages().iterator();
        while ( requirements.hasNext() )
        {
            ret.append ("<requires>");
            ret.append ((String)requirements.next());
            ret.append ("</requires>\n");
        }

        it = getClients().iterator();
        while (it.hasNext())
        {
            ret.append(it.next().toString());
        }

        ret.append("</sbie-configuration>\n");

        return ret.toString();
    }
}
