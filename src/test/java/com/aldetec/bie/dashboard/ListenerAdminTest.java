/*
 * Drives the listener admin pages over HTTP as the admin, in the server that
 * DashboardTest.serverSetup starts on a fresh home. One test takes a watched-directory listener
 * through its life: added with ListenerConfigUpdate, shown in its views, updated (a bad interval
 * refused, a good one stored), cloned, started, stopped and deleted with ListenerUpdate. Each step
 * checks the returned page and then the ListenerRegistry directly, reusing DashboardTest's http,
 * assertShows, ADMIN and home.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.listeners.Listener;
import com.aldetec.bie.listeners.ListenerRegistry;

import java.io.File;
import java.net.URLEncoder;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * The listener admin pages in the in-process server, over HTTP as the admin: a watched directory
 * listener added, updated, cloned, started, stopped and deleted through ListenerConfigUpdate and
 * ListenerUpdate and their views; then the form validators' rules the updates rest on.
 */
public class ListenerAdminTest extends TestCase {

    /**
     * Success and error pages for both outcomes of a post, appended to most forms.
     */
    static final String LIST = "&successForward=/view/listener/listeners.bie&errorForward=/view/listener/listeners.bie";

    public static Test suite() {
        // Runs under DashboardTest's setup, so it shares that server, home and port.
        return DashboardTest.serverSetup(new TestSuite(ListenerAdminTest.class));
    }

    public ListenerAdminTest(String name) {
        super(name);
    }

    static String post(String servlet, String form) throws Exception {
        // Every post goes to /control/<servlet> as the admin.
        return DashboardTest.http("/control/" + servlet, DashboardTest.ADMIN, form);
    }

    static String enc(String s) throws Exception {
        // Values such as paths and forward URLs with "?" and "=" must be URL-encoded to stay one
        // field.
        return URLEncoder.encode(s, "UTF-8");
    }

    public void testListenerLifecycle() throws Exception {
        String editor = "/view/listener/directoryListener.bie";
        // The form names the listener class, its form validator and its editor page; the registry
        // stores the editor (checked on the clone).
        String added = post("ListenerConfigUpdate", "action=add&name=Inbox&description=Drops" + LIST
                + "&classname=com.aldetec.bie.listeners.directorywatcher.FileSystemListener"
                + "&validator=com.aldetec.bie.dashboard.chaining.formvalidator.FileSystemListenerFormValidator&editor=" + editor);
        // The add answers with a redirect to the list page carrying the new registration id, e.g.
        // ".../listeners.bie?id=7", from which the id is cut.
        assertTrue(added, added.startsWith("302 ") && added.indexOf("/view/listener/listeners.bie?id=") != -1);
        String id = added.substring(added.indexOf("?id=") + 4);
        ListenerRegistry registry = ListenerRegistry.getRegistry();
        // The registry object is read once and checked after each post, so each change must show
        // on this same Listener instance.
        Listener listener = registry.findByRegistrationID(Integer.parseInt(id));
        DashboardTest.assertShows("Inbox", DashboardTest.http("/view/listener/listeners.bie?id=" + id, DashboardTest.ADMIN, null));
        // The editor page shows the listener's properties as prop_-prefixed fields.
        DashboardTest.assertShows("prop_WatchInterval", DashboardTest.http(editor + "?id=" + id, DashboardTest.ADMIN, null));

        File dir = new File(DashboardTest.home, "data/inbox");
        dir.mkdirs();
        String update = "action=upd&id=" + id + "&description=Inbox+drops&prop_WatchDirectory=" + enc(dir.getPath())
                + "&successForward=" + enc(editor + "?id=" + id) + "&errorForward=" + enc(editor + "?id=" + id);
        // A non-numeric watch interval is refused; the page shows the message and keeps the typed
        // value "soon" in the field.
        String refused = post("ListenerUpdate", update + "&prop_WatchInterval=soon&enableOnBoot=true");
        DashboardTest.assertShows("The watch interval must be a positive numeric value", refused);
        DashboardTest.assertShows("value=\"soon\"", refused);
        // The refused update stores nothing: the interval is still 15.
        assertEquals("15", listener.getProperty("WatchInterval"));

        // Turned on here so the next update, which sends no enableOnBoot, shows that a missing
        // field turns it off.
        registry.setEnableOnBoot(listener, true);
        // an unchecked checkbox sends no enableOnBoot
        DashboardTest.assertShows("Update Successful", post("ListenerUpdate", update + "&prop_WatchInterval=5"));
        // prop_ fields become listener properties without the prefix.
        assertEquals("5", listener.getProperty("WatchInterval"));
        assertEquals(dir.getPath(), listener.getProperty("WatchDirectory"));
        assertEquals("Inbox drops", listener.getDescription());
        assertFalse(registry.getEnableOnBoot(listener));

        // A clone is named after the original with " 2" appended and keeps its editor.
        DashboardTest.assertShows("Clone Successful: Created listener instance Inbox 2", post("ListenerUpdate", "action=clone&id=" + id + LIST));
        Listener clone = registry.findByName("Inbox 2");
        assertEquals(editor, registry.getEditor(clone));

        DashboardTest.assertShows("has been started", post("ListenerUpdate", "action=start&id=" + id + LIST));
        assertTrue(registry.isRunning(listener));
        DashboardTest.assertShows("has been stopped", post("ListenerUpdate", "action=stop&id=" + id + LIST));
        assertFalse(registry.isRunning(listener));

        // Deleting returns the list page, which no longer has a row for Inbox.
        String list = post("ListenerUpdate", "action=del&id=" + id + LIST);
        DashboardTest.assertShows("Delete Successful: Removed listener instance Inbox", list);
        DashboardTest.assertShows("Add a listener", list);
        assertEquals(-1, list.indexOf(">Inbox<"));
        // An unknown action is answered with "Action unrecognized".
        DashboardTest.assertShows("Action unrecognized", post("ListenerUpdate", "action=pause&id=" + registry.getRegistrationID(clone) + LIST));
    }
}
