package com.aldetec.bie.listeners;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Properties are string name/value pairs in a HashMap. Setting a name again replaces its value,
 * and getPropertyNames has no defined order.
 */
public abstract class ListenerBase implements Listener {
    protected HashMap map = new HashMap();
    protected String description = "";
    protected String name = "";

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProperty(String name, String value) {
        map.put(name, value);
    }
    public String getProperty(String name) {
        return (String) map.get(name);
    }

    public Iterator getPropertyNames() {
        return map.keySet().iterator();
    }

    /**
     * @throws CloneNotSupportedException if not overridden
     */
    public Object clone() throws CloneNotSupportedException {
        // Subclasses that allow copying must override this.
        throw new CloneNotSupportedException();
    }

    /**
     * invents a new listener service name: increments one, adds a 2, registers copycats as lastname_date
     * @param oldName the name to derive from
     * @return a name not used by any registered listener
     */
    protected String inventNewName(String oldName) {
        // increment a number
        ListenerRegistry r = ListenerRegistry.getRegistry();
        List listeners = r.findAll();

        String newName = oldName;
        // Matches a trailing number preceded by whitespace; for example, in "FTP 3" the group is
        // "3".
        Pattern p = Pattern.compile("\\s+(\\d+)$");

        // failsafe: limit the number of attempts
        int backstop = 251;

        while (true) {
            Matcher m = p.matcher(newName);
            if (m.find()) {
                int num = 1;
                try {
                    String nums = m.group(1);
                    num = Integer.parseInt(nums);
                }
                catch (NumberFormatException nfe) {
                }
                // "FTP 3" becomes "FTP 4", and the whitespace before the number collapses to one
                // space. Digits too large for int keep num at 1, which yields " 2".
                newName = m.replaceFirst(" " + String.valueOf((num+1)));
            }
            else {
                // A name without a trailing number gets " 2": "FTP" becomes "FTP 2", then "FTP 3"
                // on the next pass.
                newName = newName + " 2";
            }

            // Compare newName to each listeners in the repository
            Iterator it = listeners.iterator();
            boolean copycat = false;
            while (it.hasNext()) {
                Listener l = (Listener)it.next();
                // Exact, case-sensitive comparison with every registered name.
                if (l.getName().equals(newName)) {
                    copycat = true;
                    break;
                }
            }
            if (!copycat) break;

            // After 252 taken candidates the fallback is oldName, "_" and the current epoch
            // milliseconds, returned without checking for a clash.
            if (backstop-- < 1) {
                newName = oldName + "_" + (new Date()).getTime();
                break;
            }
        }

        return newName;
    }
}
