/*
 * Builds each listener editor's form as a map of prop_-prefixed fields, wraps it in a request and
 * runs the matching validator, treating a thrown exception's message as the refusal. The check
 * helper is the one path: it copies a field table, swaps in one changed value, and returns null on
 * a pass or the message on a refusal, so each test asserts the exact message text. The full tables
 * must pass first, because every bad-value case reuses them with a single field altered.
 */
package com.aldetec.bie.dashboard.chaining.formvalidator;

import com.aldetec.bie.dashboard.validation.BIEHttpServletRequest;
import com.aldetec.bie.listeners.ftpwatch.FTPWatcherListenerFormValidator;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * The listener editors' form validators: a port outside 1-65535 or not a number, and an empty
 * required field, are refused with the validator's message; a full form passes.
 */
public class ListenerFormValidatorsTest extends TestCase {

    /**
     * Field tables are flat name/value pairs. Even indexes hold a field name without its prop_
     * prefix and odd indexes hold its value, and each table passes as it stands.
     */
    static final String[] HTTP = { "httpPort", "5803", "httpMaxThreads", "50", "httpMinThreads", "5", "httpConnectionTimeout", "300",
            "httpsPort", "5804", "httpsMaxThreads", "50", "httpsMinThreads", "5", "httpsConnectionTimeout", "300" };
    static final String[] FTP = { "Port", "5802", "Threads", "5", "MaxIdleTime", "120", "PollInterval", "60", "Host", "127.0.0.1" };
    static final String[] POP = { "Host", "localhost", "Username", "bie", "Password", "pw", "Port", "110", "Interval", "30", "Threads", "10" };
    static final String[] WATCHER = { "Host", "localhost", "Username", "anonymous", "Password", "pw", "DirectoryPath", "/",
            "UseActiveTransfer", "false", "Port", "21", "Timeout", "60", "Interval", "30" };

    /** The validator's message for the form of the given fields (prop_ names) with one changed, or null if it passes. */
    static String check(FormValidator validator, String[] fields, String name, String value) {
        Map form = new HashMap();
        // Steps two at a time over the pairs and substitutes the given value only where the name
        // matches. With name null nothing changes, and a name that is not in the table is never
        // added.
        for (int i = 0; i < fields.length; i += 2)
            form.put("prop_" + fields[i], fields[i].equals(name) ? value : fields[i + 1]);
        try {
            // The validator gets null as its first argument and sees the form only through the
            // request wrapper.
            validator.validate(null, new BIEHttpServletRequest(form));
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    public void testFullFormsPass() {
        assertNull(check(new HttpListenerFormValidator(), HTTP, null, null));
        assertNull(check(new FTPListenerFormValidator(), FTP, null, null));
        assertNull(check(new POPListenerFormValidator(), POP, null, null));
        assertNull(check(new FTPWatcherListenerFormValidator(), WATCHER, null, null));
        // The schedule validator passes even with an empty form.
        assertNull(check(new ScheduleListenerFormValidator(), new String[0], null, null));
        // The JVM's temp directory gives a watch directory that exists wherever the test runs.
        assertNull(check(new FileSystemListenerFormValidator(), new String[] { "WatchDirectory", System.getProperty("java.io.tmpdir"), "WatchInterval", "15" }, null, null));
    }

    public void testBadPorts() {
        // 65536 is one past the top of 1-65535, and the 0 on the next line is one below its
        // bottom.
        assertEquals("The HTTP port entered is invalid.", check(new HttpListenerFormValidator(), HTTP, "httpPort", "65536"));
        assertEquals("The HTTPS port entered is invalid.", check(new HttpListenerFormValidator(), HTTP, "httpsPort", "0"));
        // Non-numeric, negative and empty ports are refused as well, while 65535, the upper bound
        // itself, passes.
        assertEquals("The port entered is invalid.", check(new FTPListenerFormValidator(), FTP, "Port", "ftp"));
        assertEquals("Invalid Port Number.  Please re-enter.", check(new POPListenerFormValidator(), POP, "Port", "-110"));
        assertEquals("Invalid port number.  Valid values are 1-65535.", check(new FTPWatcherListenerFormValidator(), WATCHER, "Port", ""));
        assertNull(check(new FTPListenerFormValidator(), FTP, "Port", "65535"));
    }

    public void testEmptyRequiredFields() {
        assertEquals("Invalid User Name. User Name cannot be blank.", check(new POPListenerFormValidator(), POP, "Username", ""));
        // A null value is put into the map here, so a null and an empty string are both refused as
        // blank.
        assertEquals("Invalid Host Name.  Host Name cannot be blank.", check(new POPListenerFormValidator(), POP, "Host", null));
        assertEquals("Host name must be specified.", check(new FTPWatcherListenerFormValidator(), WATCHER, "Host", ""));
        assertEquals("Directory path must be specified.", check(new FTPWatcherListenerFormValidator(), WATCHER, "DirectoryPath", ""));
        // An empty thread count is refused as not being a positive number.
        assertEquals("HTTP minimum threads must me be a positive numeric value", check(new HttpListenerFormValidator(), HTTP, "httpMinThreads", ""));
        // 256 is outside an IPv4 octet's 0-255 range, so a non-empty host can still be refused.
        assertEquals("The IP address entered is invalid.", check(new FTPListenerFormValidator(), FTP, "Host", "256.0.0.1"));
        // Here the field table itself carries the empty value, and no field is changed.
        assertEquals("The watch directory entered is invalid.", check(new FileSystemListenerFormValidator(),
                new String[] { "WatchDirectory", "", "WatchInterval", "15" }, null, null));
    }
}
