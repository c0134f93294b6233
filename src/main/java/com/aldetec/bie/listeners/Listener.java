/*
 * Contract every listener meets: a name and description, string properties enumerated by name,
 * work started through Runnable.run and ended through stop, and cloning.
 */
package com.aldetec.bie.listeners;

import java.util.Iterator;

public interface Listener extends Runnable, Cloneable {
    public String getName();
    public void setName(String name);
    public String getDescription();
    public void setDescription(String description);
    public void setProperty(String name, String value);
    public String getProperty(String name);
    public Iterator getPropertyNames();
    public void stop() throws Exception;
    public Object clone() throws CloneNotSupportedException;
}
