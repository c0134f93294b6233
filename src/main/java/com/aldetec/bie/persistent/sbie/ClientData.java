/*
 * Holds one client entry of the configuration: its name and class, its protocol handler's name and
 * class, a startup flag, named parameters, services and required package names. Parameters and
 * services get sequential indexes from counters kept here as they are added, while
 * ConfigData.addClient sets the client's own index. isValid requires the four name and class
 * strings. toString writes the data back as a client XML element and embeds the text that each
 * parameter and service produces for itself.
 */
package com.aldetec.bie.persistent.sbie;

import com.aldetec.bie.commons.logging.SM;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ClientData
{
    /**
     * Stays -1 until ConfigData.addClient assigns the client's position.
     */
    int index = -1;
    /**
     * Counts every service ever added; clearServices does not reset it, so indexes keep rising
     * after a clear.
     */
    int serviceCount = 0;
    /**
     * Advances only when a new parameter name arrives, and removals never lower it, so parameter
     * indexes can have gaps. getParamCount reports the map size instead.
     */
    int paramCount = 0;
    //all required
    String name;
    String classname;
    //optional, default false
    boolean startup = false;
    //optional
    HashMap params = new HashMap();
    //optional
    ArrayList services = new ArrayList();
    // Protocol name and class for client
    String protocolHandlerName;
    String protocolHandlerClassName;

    // Packages required by the client
    HashMap requiredPackages = new HashMap();

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return this.index;
    }

    /**
     * Counts distinct package names, because a repeated addRequiredPackage only overwrites the
     * same key.
     */
    public int getRequiredPackagesCount()
    {
        return requiredPackages.size();
    }

    public void addRequiredPackage(String packageName)
    {
        // Use map to avoid duplicates
        requiredPackages.put(packageName, null);
    }

    // Note!!!!
    // returns keySet!!!!
    public Collection getRequiredPackages()
    {
        // A live key view of the current map; after clearRequiredPackages replaces the map, a view
        // obtained earlier no longer follows this client.
        return requiredPackages.keySet();
    }

    public void clearRequiredPackages()
    {
        requiredPackages = new HashMap();
    }

    /**
     * Replaces the previous set rather than merging into it; each element is cast to String, so
     * any other type throws ClassCastException.
     */
    public void setRequiredPackages(Collection requiredPackages)
    {
        clearRequiredPackages();

        Iterator it = requiredPackages.iterator();
        while ( it.hasNext() )
        {
            addRequiredPackage((String) it.next());
        }
    }

    /**
     * Startup, parameters, services and packages are optional and are not checked.
     */
    public boolean isValid()
    {
        return name != null && classname != null
                && protocolHandlerName != null
                && protocolHandlerClassName != null;
    }

    public void setProtocolHandlerName(String name)
    {
        this.protocolHandlerName = name;
    }

    public String getProtocolHandlerName()
    {
        return this.protocolHandlerName;
    }

    public void setProtocolHandlerClassName(String name)
    {
        this.protocolHandlerClassName = name;
    }

    public String getProtocolHandlerClassName()
    {
        return this.protocolHandlerClassName;
    }
    public void setClientName(String name )
    {
        this.name = name;
    }

    public String getClientName ()
    {
        return name;
    }

    public void setClientClassName (String classname)
    {
        this.classname = classname;
    }

    public String getClientClassName()
    {
        return classname;
    }

    public void setStartup(boolean startup)
    {
        this.startup = startup;
    }

    public boolean isStartup ()
    {
        return this.startup;
    }

    /**
     * Only a name not yet present gets the next index. Adding "a", then "b", then a new "a" gives
     * indexes 0 and 1, and the second "a" object replaces the first without being given an index.
     */
    public void addParameter( Parameter p )
    {
        String name = p.getName();

        if ( !params.containsKey(name) )
        {
            SM.debug("Adding client param #" + paramCount);
            p.setIndex(paramCount++);
        }

        params.put(name, p);
    }

    public Collection getParameters()
    {
        return params.values();
    }

    public int getParamCount ()
    {
        return this.params.size();
    }

    /**
     * A null value removes the parameter; an existing name keeps its Parameter object and index
     * and only its value changes.
     */
    public void setParameter(String name, String value)
    {
        if ( value != null )
        {
            if ( params.containsKey(name) )
            {
                Parameter p = (Parameter) params.get(name);
                p.setValue(value);
            }
            else
            {
                Parameter p = new Parameter();
                p.setName(name);
                p.setValue(value);
                addParameter(p);
            }
        }
        else
        {
            params.remove(name);
        }
    }

    /**
     * Returns null both for an unknown name and for a parameter whose value is null.
     */
    public String getParameter(String name)
    {
        String ret = null;

        Parameter p = (Parameter) params.get(name);
        if ( p != null )
            ret = p.getValue();

        return ret;
    }

    /**
     * Every call appends and takes a new index, even if a service with the same name is already
     * present.
     */
    public void addService( ServiceData s )
    {
        s.setIndex(serviceCount++);
        services.add(s);
    }

    public Collection getServices()
    {
        return services;
    }

    public int getServiceCount()
    {
        return services.size();
    }

    /**
     * Scans in insertion order and returns the first service whose name matches; no match throws
     * IllegalArgumentException, and a null name throws NullPointerException.
     */
    public ServiceData getServiceByName( String name ) throws IllegalArgumentException
    {
        ServiceData service = null, s = null;
        Iterator it = getServices().iterator();

        while (it.hasNext())
        {
            s = (ServiceData) it.next();
            if ( name.equals(s.getServiceName()) )
            {
                service = s;
                break;
            }
        }

        if ( service == null )
        {
            throw new IllegalArgumentException("No such service '"+name+"'");
        }

        return service;
    }

    public void clearServices ()
    {
        services = new ArrayList();
    }

    public String toString()
    {
        StringBuffer ret = new StringBuffer();

        ret.append("<client "+"name" + "=\"" + getClientName() + "\">\n");
        ret.append (" <class>"+getClientClassName()+"</class>\n");
        ret.append (" <protocolhandler name=\"" + getProtocolHandlerName() + "\">\n");
        ret.append ("   <class>" + getProtocolHandlerClassName() + "</class>\n");
        ret.append (" </protocolhandler>\n");

        // Optional elements...
        ret.append (" <startup>"+String.valueOf(isStartup())+"</startup>\n");

        // Required packages
        Iterator requirements = getRequiredPackages().iterator();
        while ( requirements.hasNext() )
        {
            ret.append (" <requires>");
            ret.append ((String)requirements.next());
            ret.append ("</requires>\n");
        }

        Iterator pit = getParameters().iterator();
        while (pit.hasNext())
        {
            // Parameters come out in HashMap order, not in index order, and their XML comes from
            // Parameter.toString.
            ret.append(" " + pit.next());
        }

        Iterator sit = getServices().iterator();
        while (sit.hasNext())
        {
            // Services are appended in insertion order, each as produced by ServiceData.toString.
            ret.append(sit.next());
        }

        ret.append("</client>\n");

        return ret.toString();
    }
}
