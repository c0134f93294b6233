/*
 * Keeps the one in-memory registry of listeners and mirrors it in the ListenerService and
 * ListenerServiceProperty tables. The singleton is built when the class initializes, and its
 * constructor turns each ListenerService row into a RegisteredListener wrapper that creates the
 * listener by class name and fills in its properties. Every lookup finds a wrapper by object
 * identity (==) of the Listener, so callers must pass the same instance the registry handed out.
 * The enabled flag and start date live only in memory, while the boot flag, editor and validator
 * reach the database only through register or commit.
 */
package com.aldetec.bie.listeners;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.dashboard.validation.FormValidator;
import com.aldetec.bie.dashboard.validation.FormValidatorFactory;
import com.aldetec.bie.persistent.DataSourceFactory;
import com.aldetec.bie.persistent.OIDGenerator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
* ListenerRegistry allows the declration, starting, and stopping of listeners.  All commited listeners persist their
* configuration in the ListenerService table.  Enabled listeners start with BIE, and disabled services don't.
*/
public class ListenerRegistry  {

    /**
     * The instance is created eagerly, so the database read in the constructor happens when
     * ListenerRegistry is first used. On failure the error is logged, and the registry keeps
     * whatever rows loaded before the failure.
     */
    private static ListenerRegistry listenerRegistry = new ListenerRegistry();
    private List listeners = new ArrayList();

    private ListenerRegistry() {

        listeners = new ArrayList();

        Connection conn = null;
        Statement s = null;
        ResultSet rs = null;
        try {
            conn = DataSourceFactory.getConnection();
            s = conn.createStatement();
            ArrayList al = null;
            al = new ArrayList();
            // Only the OID is taken from each row. RegisteredListener.load re-reads the row and
            // its properties on its own connection while this result set stays open.
            rs = s.executeQuery("select * from ListenerService");
           
            while (rs.next()) {
                RegisteredListener rl = new RegisteredListener();
                // An exception from any row leaves the loop through the outer catch, so the rows
                // after it are not loaded.
                rl.load(rs.getInt("OID"));
                listeners.add(rl);

            }
        } catch (Exception e) {
            SM.severe("Listener Registry failed to initialize", e);
        } finally {
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
                if (conn != null) conn.close();
            } catch (Exception e) {
                // hope to flush all
            }

        }

    }

    public static ListenerRegistry getRegistry() {
        return listenerRegistry;
    }

    /**
     * saves or updates listener in persistence and record to reflect registration
     */
    public synchronized void register (Listener listener) throws Exception {
        RegisteredListener rl = new RegisteredListener();
        // A newly registered listener is not running, and with enableOnBoot left false it is
        // stored with run = 0. commit inserts it because its oid is still -1.
        rl.setEnabled(false);
        rl.setListener(listener);
        rl.commit();
        // The wrapper joins the list only after commit returns, so a failed commit leaves the
        // wrapper out of the list.
        listeners.add(rl);
    }

    /**
     * removes the ListenerService definition from persistence and registry
     * @param listener
     * @throws SQLException
     * @throws IOException
     */
    public synchronized void unregister(Listener listener) throws SQLException, IOException
    {
        Connection conn = null;
        Statement s = null;

        try {


            boolean found = false;
            // The found flag ends the loop right after remove(i), so the shift in indices never
            // skips or revisits an element. A connection is opened only when a match exists.
            for (int i=0;  i < listeners.size() && !found; i++) {
                RegisteredListener rl = (RegisteredListener) listeners.get(i);
                if (rl.getListener() == listener) {
                    conn = DataSourceFactory.getConnection();
                    s = conn.createStatement();
                    String sql = "delete from ListenerService where OID = "+rl.getOID();
                    s.execute(sql);
                    listeners.remove(i);
                    found = true;
                }
            }

            if (!found) {
                // A listener that is not registered gets a warning rather than an exception.
                SM.warning("Listener : "+listener.getName()+" is not found in registry");
            }

        } finally {
            try {
                if (s != null) s.close();
                if (conn != null) conn.close();
            } catch (Exception e) {
                // hope to flush all
            }
        }
    }

    /**
     * @return the registered listeners
     */
    public synchronized List findAll() {
        // A new list of the listener objects is returned, so startListeners and stopListeners
        // iterate a snapshot that later register or unregister calls cannot change.
        ArrayList al = new ArrayList();
        Iterator lIt = this.listeners.iterator();
        while (lIt.hasNext()) {
            RegisteredListener rl = (RegisteredListener) lIt.next();
            al.add(rl.getListener());
        }
        return al;
    }

    public synchronized Listener findByRegistrationID(int registrationID) throws Exception {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            RegisteredListener rl = (RegisteredListener) it.next();
            // The match is on the persisted OID; a wrapper that has not been committed still has
            // oid -1.
            if (rl.getOID() == registrationID) return rl.getListener();
        }
        throw new SQLException("Listener not found for oid "+registrationID);
    }

    public synchronized Listener findByName(String name) throws Exception
    {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            RegisteredListener rl = (RegisteredListener) it.next();
            // Names are compared exactly and case-sensitively; when names repeat, the
            // earliest-registered match wins.
            if (rl.getListener().getName().equals(name)) return rl.getListener();
        }
        throw new SQLException("Listener "+name+" not found");
    }

    public boolean isRunning(Listener listener) throws Exception {
        RegisteredListener rl = getRegisteredListener(listener);
        // This reports the in-memory flag set by startListener and cleared by stopListener, not
        // the state of the listener's thread.
        return rl.getEnabled();
    }
   
    /**
     * Compares the listener's name against the names of the built-in system listeners.
     * @param listener
     * @return true if the listener is a system listener
     * @throws Exception
     */
    public boolean isSystemListener(Listener listener) throws Exception {
        String name = listener.getName();
        // The comparison is exact and case-sensitive against five fixed names. HttpListener's
        // constructor sets "HTTP/HTTPS", so an HttpListener counts as a system listener unless it
        // is renamed.
        if (name.equals("HTTP/HTTPS") || name.equals("Watched Directory")
            || name.equals("FTP") || name.equals("POP Listener")
            || name.equals("Scheduler")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Starts the specified listener
     * @param listener
     * @throws Exception
     */
    public void startListener(Listener listener) throws Exception {
        // The lookup comes first, so an unregistered listener throws before any thread starts.
        RegisteredListener rl = getRegisteredListener(listener);
        (new Thread(rl.getListener())).start();
        // Each call starts a fresh thread running the listener's run(). The flag and start date
        // are set after start() and only in memory.
        rl.setEnabled(true);
        rl.setStarted(new java.util.Date());
    }

    /**
     * Starts all listeners marked enabled in ListenerService table
     */
    public void startListeners() {
        // Listeners are chosen by the persisted boot flag, not the in-memory enabled flag. A
        // failure for one listener is logged and the loop moves on.
        Iterator it = findAll().iterator();
        while (it.hasNext()) {
            Listener l = (Listener)it.next();
            try {
                if (getEnableOnBoot(l)) {
                    SM.info("Starting listener: "+l.getName());
                    startListener(l);
                }
            } catch (Exception e) {
                SM.warning("Listener: "+l.getName()+" failed to start", e);
            }
        }
    }

    /**
     * Stops all running listeners
     */
    public void stopListeners() {
        Iterator it = findAll().iterator();
        while (it.hasNext()) {
            Listener l = (Listener)it.next();
            try {
                // Only listeners whose in-memory flag is set are stopped, so one that was never
                // started through startListener is skipped.
                if (isRunning(l)) {
                      SM.info("Stopping listener: "+l.getName());
                      stopListener(l);
                }
            } catch (Exception e) {
                SM.warning("Listener: "+l.getName()+" failed to stop", e);
            }
        }
    }

    /**
     * Stops the listener's run loop if possibles
     * @throws Exception
     */
    public void stopListener(Listener listener) throws Exception {
        SM.info("Stopping listener: "+listener.getName());
        RegisteredListener rl = getRegisteredListener(listener);
        // If stop() throws, the exception propagates before the flag is cleared, so isRunning
        // keeps returning true.
        rl.getListener().stop();
        rl.setEnabled(false);
      }

    public void setEnableOnBoot(Listener listener, boolean enableOnBoot) throws Exception {
        RegisteredListener rl = getRegisteredListener(listener);
        // This changes only the wrapper; the value reaches the run column on the next
        // commit(listener).
        rl.setEnableOnBoot(enableOnBoot);
    }

    public boolean getEnableOnBoot(Listener listener) throws Exception {
        RegisteredListener rl = getRegisteredListener(listener);
        return rl.getEnableOnBoot();
    }

    public int getRegistrationID(Listener listener) throws Exception {
        RegisteredListener rl = getRegisteredListener(listener);
        return rl.getOID();
    }

    public java.util.Date getStarted(Listener listener) throws Exception {
        RegisteredListener rl = getRegisteredListener(listener);
        return rl.getStarted();
    }

    public FormValidator getFormValidator(Listener listener) throws Exception {
        RegisteredListener rl = getRegisteredListener(listener);
        // The stored string is the class name recorded by setFormValidator, and the factory builds
        // a validator from it.
        return FormValidatorFactory.getValidator(rl.getValidator());
    }

    public void setFormValidator(Listener listener, FormValidator formValidator) throws Exception {
        RegisteredListener rl = getRegisteredListener(listener);
        // Only the class name is kept, not the validator object itself.
        rl.setValidator(formValidator.getClass().getName());
    }

    public String getEditor(Listener listener) throws Exception {
        RegisteredListener rl = getRegisteredListener(listener);
        return rl.getEditor();
    }

    public void setEditor(Listener listener, String editor) throws Exception {
        RegisteredListener rl = getRegisteredListener(listener);
        rl.setEditor(editor);
    }

    /**
     * saves or updates listener in persistence to reflect current registration
     * @param listener
     * @throws Exception
     */
    public void commit(Listener listener) throws Exception
    {
        RegisteredListener rl = getRegisteredListener(listener);
        // This writes the wrapper's current values: an UPDATE of the existing row, or an INSERT
        // when oid is still -1, and then an upsert of every property.
        rl.commit();
    }

// PRIVATE
    
    private RegisteredListener getRegisteredListener(Listener listener) throws Exception {
        boolean found = false;
        for (int i=0; i < listeners.size() && !found;i++) {
            RegisteredListener rl = (RegisteredListener)listeners.get(i);
            // The comparison is by identity, so a different instance with equal values does not
            // match.
            if (rl.getListener() == listener) {
                return rl;
            }
        }
        throw new Exception("Listener not registerd");
    }

    private class RegisteredListener {
        /**
         * -1 means there is no ListenerService row yet; commit uses it to choose between INSERT
         * and UPDATE.
         */
        private int oid = -1;
        private boolean enabled = false;
        private Listener listener;
        private boolean enableOnBoot = false;
        /**
         * The epoch date stands for "never started" until startListener sets a real date.
         */
        private java.util.Date started = new java.util.Date(0);
        private String editor = "";
        private String validator = "";
       
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
        public boolean getEnabled() {
            return enabled;
        }
        public void setValidator(String validator) {
            this.validator = validator;
        }
        public String getValidator() {
            return validator;
        }
        public void setEditor(String editor) {
            this.editor = editor;
        }
        public String getEditor() {
            return editor;
        }
        public void setStarted(java.util.Date started) {
            this.started = started;
        }
        public java.util.Date getStarted() {
            return started;
        }
        public void setEnableOnBoot(boolean enableOnBoot) {
            this.enableOnBoot = enableOnBoot;
        }
        public boolean getEnableOnBoot() {
            return enableOnBoot;
        }
        public int getOID() {
            return oid;
        }
        public void setOID(int oid) {
            this.oid = oid;
        }
        public void setListener(Listener listener) {
            this.listener = listener;
        }
        public Listener getListener() {
            return listener;
        }
        /**
         * Loads the ListenerService identified by oid
         * @param oid
         * @throws Exception
         */
        public void load(int oid) throws Exception
        {
            Connection conn = null;
            Statement s = null;
            ResultSet rs = null;

            try {
                conn = DataSourceFactory.getConnection();
                s = conn.createStatement();
                rs = s.executeQuery("select * from ListenerService where OID = "+oid);
                if (rs.next()) {
                    // The className column must name a Listener class with an accessible no-arg
                    // constructor. Each load creates a fresh instance.
                    this.listener = (Listener)Class.forName(rs.getString("className")).newInstance();
                    this.listener.setName(rs.getString("name"));
                    this.listener.setDescription(rs.getString("description"));
                    this.oid = rs.getInt("OID");
                    this.validator = rs.getString("validator");
                    this.editor = rs.getString("editor");
                    // The run column is read as the boot flag; commit writes it back as 1 or 0.
                    this.enableOnBoot = rs.getBoolean("run");

                    // Re-executing the same Statement closes the first result set, which is no
                    // longer needed. Properties go in through setProperty, so an HttpListener,
                    // which is still in standalone mode here, does not write them to JBoss.
                    rs = s.executeQuery("select * from ListenerServiceProperty where listenerServiceOID = "+getOID());
                    while (rs.next()) {
                        this.listener.setProperty(rs.getString("name"), rs.getString("value"));
                    }
                } else {
                    // A missing row becomes an SQLException, which the registry constructor
                    // catches and logs.
                    throw new SQLException("Listener for id "+oid+" not found");
                }
            } finally {
                try {
                    if (rs != null) rs.close();
                    if (s != null) s.close();
                    if (conn != null) conn.close();
                } catch (Exception e) {
                    // hope to flush all
                }
            }
        }
       
        /**
         * Saves the registered listener and its properties
         * @throws SQLException
         * @throws IOException
         */
        public void commit() throws SQLException, IOException
        {
            Connection conn = null;
            PreparedStatement s = null;
            PreparedStatement probeQuery = null;
            PreparedStatement insertQuery = null;
            PreparedStatement updateQuery = null;
            ResultSet rs = null;
           
            try {
                conn = DataSourceFactory.getConnection();

                int run=0;
                if (enableOnBoot) {
                    run=1;
                }

                //check if this service exists or not and sets up the appropriate SQL statement
                if (oid == -1) {
                    // A new OID is drawn from OIDGenerator under the ListenerService key before
                    // the insert runs.
                    oid = OIDGenerator.get("ListenerService");
                    s = conn.prepareStatement("INSERT INTO ListenerService  (name,className,run,editor,   validator,description, OID) "
                        + "VALUES (?,?,?,?, ?,?, ?)");
                }
                else {
                    // Both statements place OID as parameter 7, so the same seven bindings below
                    // serve both the INSERT and the UPDATE.
                    s = conn.prepareStatement("UPDATE ListenerService SET  name=?, className=?, run=?, editor=?,  validator=?, description=? WHERE  OID=?");
                }

                // Save the listener service
                s.setString(1,listener.getName());
                s.setString(2, listener.getClass().getName());
                // For example, enableOnBoot true binds run = 1 and false binds 0.
                s.setInt(3, run);
                s.setString(4, editor);
                s.setString(5, validator);
                s.setString(6, listener.getDescription());
                s.setInt(7, oid);

                s.executeUpdate();
               
                // Now the listener's properties
                probeQuery = conn.prepareStatement("SELECT value FROM ListenerServiceProperty  WHERE name=? and listenerServiceOID=?");
                updateQuery = conn.prepareStatement("UPDATE ListenerServiceProperty  SET value=?  WHERE name=? and listenerServiceOID=?");
                insertQuery = conn.prepareStatement("INSERT INTO ListenerServiceProperty  (OID, listenerServiceOID, name, value) VALUES (?,?,?,?)");
                // Each property is upserted on its own: it is probed by name and owner OID, then
                // its value is updated, or a row is inserted with a fresh OID from OIDGenerator.
                Iterator it = listener.getPropertyNames();

                while (it.hasNext()) {
                    String name = (String)it.next();
                    String value = listener.getProperty(name);
                    probeQuery.setString(1, name);
                    probeQuery.setInt(2, oid);
                    rs = probeQuery.executeQuery();
                    if (rs.next()) {
                        updateQuery.setString(1, value);
                        updateQuery.setString(2, name);
                        updateQuery.setInt(3, oid);

                        updateQuery.executeUpdate();
                    }
                    else {
                        int incrementer = OIDGenerator.get("ListenerServiceProperty");
                        insertQuery.setInt(1, incrementer);
                        insertQuery.setInt(2, oid);
                        insertQuery.setString(3, name);
                        insertQuery.setString(4, value);

                        insertQuery.executeUpdate();
                    }
                }
            } finally {
                // hope to flush all
                try { rs.close(); } catch (Exception x) { }
                // Each close has its own catch, so a statement or result set that is still null
                // raises only an ignored exception, and the connection still gets its close.
                try { s.close(); } catch (Exception x) { }
                try { probeQuery.close(); } catch (Exception x) { }
                try { insertQuery.close(); } catch (Exception x) { }
                try { updateQuery.close(); } catch (Exception x) { }
                try { conn.close(); } catch (Exception x) { }
            }
        }

        /**
         * In-memory changes are discarded by re-reading the row for this oid. Because load creates
         * a new listener instance, identity lookups with the old instance stop matching.
         */
        public void rollback() throws Exception
        {
            // reload from db
            load(this.oid);
        }

    }

    /**
     * This entry point is empty; running the class does nothing.
     */
    public static void main(String[] args) throws Exception {}
}
