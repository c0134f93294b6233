/*
 * Runs each listener end to end against one shared server. The suite's setUp creates a temporary
 * home, a Production profile and an active admin, puts the home on the context class path and
 * starts a Launcher on a free HTTP port; tearDown stops it after the last test. Each test first
 * calls route, which creates a queue and a daemon thread that records every request's text and
 * answers it. It then starts a listener fed by a directory, an FTP upload, a remote FTP server, a
 * POP3 mailbox or a scheduled job, and first waits for the route to receive. Each test uses its
 * own route names, and the answering threads of earlier tests keep running for the rest of the
 * run.
 */
package com.aldetec.bie.listeners;

import appserver.Launcher;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.bie.commons.messaging.ManagementFacadeFactory;
import com.aldetec.bie.commons.messaging.Message;
import com.aldetec.bie.commons.messaging.MessagingFacade;
import com.aldetec.bie.commons.messaging.MessagingFacadeFactory;
import com.aldetec.bie.listeners.directorywatcher.FileSystemListener;
import com.aldetec.bie.listeners.ftp.FTPListener;
import com.aldetec.bie.listeners.ftpwatch.FTPWatcherListener;
import com.aldetec.bie.listeners.poplistener.POPListener;
import com.aldetec.bie.listeners.scheduler.RouteJob;
import com.aldetec.bie.listeners.scheduler.ScheduleListener;
import com.aldetec.bie.listeners.scheduler.XMLScheduledJobDAO;
import com.aldetec.bie.persistent.SystemProfile;
import com.aldetec.bie.persistent.privileges.User;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Each listener hands what it receives to the route its name, subject or task gives, in the server
 * started in-process by the app-server stand-in; a route here is a queue answered by the test.
 */
public class ListenersTest extends TestCase {

    /**
     * Set once in the suite's setUp and stopped in its tearDown, so every test runs against the
     * same server.
     */
    static Launcher launcher;
    /**
     * Temporary home of the whole suite; each test makes its directories under it, such as
     * data/filesystem/watch.
     */
    static File home;

    /**
     * Wrapping the suite in TestSetup runs setUp and tearDown once around all tests rather than
     * around each one, so the launcher starts only a single time.
     */
    public static Test suite() {
        return new TestSetup(new TestSuite(ListenersTest.class)) {
            protected void setUp() throws Exception {
                home = TemporaryHome.create(true);
                SystemProfile.create("Production");
                User admin = User.create("admin", "secret");
                admin.activate();
                // The admin user is activated and committed before the launcher starts.
                admin.commitObject();
                // conf/ of the home is on the server's class path
                Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { home.toURI().toURL() },
                        Thread.currentThread().getContextClassLoader()));
                // A free port for the server's HTTP side avoids clashing with anything already
                // bound on a fixed port; it is handed over through the appserver.http.port system
                // property.
                System.setProperty("appserver.http.port", String.valueOf(freePort()));
                launcher = new Launcher(home.getPath());
                // start comes only after the context class loader and the port property are in
                // place.
                launcher.start();
            }

            protected void tearDown() {
                launcher.stop();
            }
        };
    }

    /**
     * Binding port 0 lets the operating system pick an unused port; the socket is closed before
     * returning so that the caller can bind the same number.
     */
    static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        int p = s.getLocalPort();
        s.close();
        return p;
    }

    /** Answers the route's requests with <ok/>; the list gets each request's text. */
    static List route(final String name) throws Exception {
        // The queue exists before the answering thread listens on it, and before any listener of
        // the test sends to that name.
        ManagementFacadeFactory.newInstance().newManagementFacade().createQueue(name);
        // Synchronized because the answering thread adds entries while the test thread polls
        // isEmpty and get.
        final List received = Collections.synchronizedList(new ArrayList());
        Thread t = new Thread() {
            public void run() {
                try {
                    // Each pass takes one request, records its bytes as text in the platform
                    // charset, and replies <ok/> through the request's responder so the sending
                    // listener gets an answer.
                    while (true) {
                        MessagingFacade queue = MessagingFacadeFactory.newInstance().newMessagingFacade();
                        Message request = queue.listen(name, true);
                        received.add(new String(request.getBytes()));
                        Message reply = new Message();
                        reply.setBytes("<ok/>".getBytes());
                        request.getResponder().sendResponse(reply);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Daemon, so the endless loop cannot keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        return received;
    }

    /**
     * Polls up to 150 times, 100 ms apart, which is about 15 seconds. It returns the first
     * recorded request, or fails the test with the message given if nothing arrived.
     */
    static String first(List received) throws InterruptedException {
        for (int i = 0; i < 150 && received.isEmpty(); i++)
            Thread.sleep(100);
        assertFalse("nothing reached the route", received.isEmpty());
        return (String) received.get(0);
    }

    /**
     * Missing parent directories are created first; FileWriter writes the text in the platform
     * default charset.
     */
    static File write(File dir, String name, String text) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /**
     * Waits up to about 5 seconds (50 checks 100 ms apart) and returns without failing; the caller
     * asserts on the file afterwards.
     */
    static void waitUntilGone(File f) throws InterruptedException {
        for (int i = 0; i < 50 && f.exists(); i++)
            Thread.sleep(100);
    }

    /**
     * Used for the FTP watcher and POP listeners, which the tests run on a thread of their own;
     * daemon, so the thread cannot keep the JVM alive.
     */
    static Thread start(Runnable listener) {
        Thread t = new Thread(listener);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /**
     * Sets WatchInterval to 1 and calls run on the test thread; the listener is returned so that
     * the test can stop it in finally.
     */
    static FileSystemListener watch(File dir) {
        FileSystemListener listener = new FileSystemListener();
        listener.setProperty("WatchDirectory", dir.getPath());
        listener.setProperty("WatchInterval", "1");
        listener.run();
        return listener;
    }

    /**
     * The file is written before the watcher starts, and its removal is checked only after its
     * content has reached the route.
     */
    public void testWatchedDirectoryFileReachesRouteAndIsRemoved() throws Exception {
        List orders = route("Orders");
        File dir = new File(home, "data/filesystem/watch");
        File file = write(dir, "Orders_1.xml", "<order n=\"1\"/>");
        FileSystemListener listener = watch(dir);
        try {
            assertEquals("<order n=\"1\"/>", first(orders));
            waitUntilGone(file);
            assertFalse(file.exists());
        } finally {
            listener.stop();
        }
    }

    /**
     * Two files share one directory: one whose key, read from its name, matches the Invoices
     * route, and one with no route.
     */
    public void testRouteKeyAndFileOfFailedSend() throws Exception {
        List invoices = route("Invoices");
        File dir = new File(home, "data/keys");
        // leading non-word characters are skipped, the key ends at the first '.' or '_'
        File keyed = write(dir, "-Invoices.v2_1.xml", "<invoice/>");
        // no route of that name: the send fails and the file stays
        File unrouted = write(dir, "Nowhere_1.xml", "<lost/>");
        FileSystemListener listener = watch(dir);
        try {
            assertEquals("<invoice/>", first(invoices));
            waitUntilGone(keyed);
            assertFalse(keyed.exists());
            // The extra 300 ms gives the watcher time to try the unrouted file after the keyed one
            // is gone; that file must still exist afterwards.
            Thread.sleep(300);
            assertTrue(unrouted.exists());
        } finally {
            listener.stop();
        }
    }

    /**
     * The FTP listener stores uploads under data/ftp/FTP_ROOT of the home, and a directory watcher
     * on that root forwards the file to the Uploads route by its name. The test therefore checks
     * the whole chain from FTP put to route.
     */
    public void testFtpUploadReachesRouteThroughWatchedFtpRoot() throws Exception {
        List uploads = route("Uploads");
        int port = freePort();
        FTPListener ftp = new FTPListener();
        ftp.setProperty("Port", String.valueOf(port));
        ftp.run();
        FileSystemListener root = watch(new File(home, "data/ftp/FTP_ROOT"));
        try {
            FTPClient client = new FTPClient("127.0.0.1", port);
            // Passive mode makes the client open the data connection itself.
            client.setConnectMode(FTPConnectMode.PASV);
            client.user("anonymous");
            client.password("test@localhost");
            client.put("<upload/>".getBytes(), "Uploads_1.xml");
            client.quit();
            assertEquals("<upload/>", first(uploads));
        } finally {
            root.stop();
            ftp.stop();
        }
    }

    /**
     * The remote user's home holds Remote_7.xml. The watcher fetches it, sends it to the Remote
     * route and removes it from the server's directory, which the loop below checks on disk.
     * Stopping the server then makes a later poll fail, and with UseExceptionRoute set the failure
     * report goes to the Failures route.
     */
    public void testFtpWatcherDownloadsNewFileAndReportsFailureToExceptionRoute() throws Exception {
        List remote = route("Remote");
        List failures = route("Failures");
        File dir = new File(home, "data/remote");
        write(dir, "Remote_7.xml", "<remote/>");
        int port = freePort();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory endpoint = new ListenerFactory();
        endpoint.setServerAddress("127.0.0.1");
        endpoint.setPort(port);
        factory.addListener("default", endpoint.createListener());
        BaseUser user = new BaseUser();
        user.setName("watch");
        user.setPassword("secret");
        user.setHomeDirectory(dir.getPath());
        // Write permission lets the watcher delete the fetched file from the user's directory.
        user.setAuthorities(Arrays.asList(new Authority[] {new WritePermission()}));
        factory.getUserManager().save(user);
        // the login's reply comes 100 ms late, as from a remote server; Timeout is in seconds
        Map ftplets = new HashMap();
        ftplets.put("slow", new DefaultFtplet() {
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) {
                try {
                    if (request.getCommand().equals("PASS"))
                        Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                // Returning null lets the server carry on with the command as usual.
                return null;
            }
        });
        factory.setFtplets(ftplets);
        FtpServer server = factory.createServer();
        server.start();

        FTPWatcherListener watcher = new FTPWatcherListener();
        watcher.setProperty("Host", "127.0.0.1");
        watcher.setProperty("Port", String.valueOf(port));
        watcher.setProperty("Username", "watch");
        watcher.setProperty("Password", "secret");
        watcher.setProperty("Interval", "0");
        watcher.setProperty("UseExceptionRoute", "true");
        watcher.setProperty("ExceptionRouteId", "Failures");
        start(watcher);
        try {
            assertEquals("<remote/>", first(remote));
            File sent = new File(dir, "Remote_7.xml");
            for (int i = 0; i < 50 && sent.exists(); i++)
                Thread.sleep(100);
            assertFalse(sent.exists());
            // No failure may be reported while the server is up, so the Failures route is checked
            // empty before the server stops.
            assertTrue(failures.isEmpty());
            server.stop();
            // Waits for the failure report that follows the server's stop.
            String report = first(failures);
            // indexOf greater than 0 requires some text before the element; the whole report
            // serves as the assertion message.
            assertTrue(report, report.indexOf("<FTPFailure name=\"FTP Watcher Listener Failure Report\">") > 0);
            assertTrue(report, report.indexOf("<Exception>java.") > 0);
        } finally {
            watcher.stop();
            server.stop();
        }
    }

    /**
     * LateFailures exists from the start, so the failed send has a route to report to.
     */
    public void testFtpWatcherRetriesFileWhoseSendFailed() throws Exception {
        List failures = route("LateFailures");
        File dir = new File(home, "data/late");
        write(dir, "Late_1.xml", "<late/>");
        int port = freePort();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory endpoint = new ListenerFactory();
        endpoint.setServerAddress("127.0.0.1");
        endpoint.setPort(port);
        factory.addListener("default", endpoint.createListener());
        BaseUser user = new BaseUser();
        user.setName("late");
        user.setPassword("secret");
        user.setHomeDirectory(dir.getPath());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();

        FTPWatcherListener watcher = new FTPWatcherListener();
        watcher.setProperty("Host", "127.0.0.1");
        watcher.setProperty("Port", String.valueOf(port));
        watcher.setProperty("Username", "late");
        watcher.setProperty("Password", "secret");
        watcher.setProperty("Interval", "0");
        watcher.setProperty("UseExceptionRoute", "true");
        watcher.setProperty("ExceptionRouteId", "LateFailures");
        start(watcher);
        try {
            // no route Late yet: the first send fails; once the route is there, the file comes again
            first(failures);
            List late = route("Late");
            assertEquals("<late/>", first(late));
        } finally {
            watcher.stop();
            server.stop();
        }
    }

    /**
     * Thread of the POP listener most recently started by pop; each POP test joins it, waiting up
     * to 5 seconds, after stopping the listener and the mailbox.
     */
    static Thread popThread;

    /**
     * Every POP test uses the account orders with the same password that mailbox gives the
     * GreenMail user. As the tests use it, ExtractType false routes the attachment by its file
     * name, and true routes the body by the subject.
     */
    static POPListener pop(int port, String extractType) {
        POPListener listener = new POPListener();
        listener.setProperty("Host", "127.0.0.1");
        listener.setProperty("Port", String.valueOf(port));
        listener.setProperty("Username", "orders");
        // '@' and '/' reach the server as they are
        listener.setProperty("Password", "p@ss/word");
        listener.setProperty("Interval", "1");
        listener.setProperty("ExtractType", extractType);
        popThread = start(listener);
        return listener;
    }

    static GreenMail mailbox(int port, String mail) throws Exception {
        // GreenMail's Jakarta Mail, on the test class path, names its own POP3 store for "pop3"
        System.setProperty("mail.pop3.class", "com.sun.mail.pop3.POP3Store");
        GreenMail pop3 = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_POP3));
        pop3.start();
        // setUp creates the mailbox with login orders and the listener's password; the raw mail
        // text is parsed and delivered into it before the listener starts.
        pop3.setUser("orders@localhost", "orders", "p@ss/word").deliver(GreenMailUtil.newMimeMessage(mail));
        return pop3;
    }

    /**
     * Waits up to about 5 seconds for the mailbox to empty without failing; callers assert
     * afterwards.
     */
    static void waitUntilEmpty(GreenMail pop3) throws InterruptedException {
        for (int i = 0; i < 50 && pop3.getReceivedMessages().length > 0; i++)
            Thread.sleep(100);
    }

    /**
     * The multipart mail has a plain-text part and a text/xml attachment named Shipments.xml. Only
     * the attachment's content is expected at the Shipments route, once, and the mail is deleted
     * from the server.
     */
    public void testPopAttachmentReachesRouteByFileNameAndMailIsDeleted() throws Exception {
        List shipments = route("Shipments");
        int port = freePort();
        GreenMail pop3 = mailbox(port, "From: a@localhost\r\nTo: orders@localhost\r\nSubject: see attached\r\n"
                + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"b\"\r\n\r\n"
                + "--b\r\nContent-Type: text/plain\r\n\r\nThe shipment.\r\n"
                + "--b\r\nContent-Type: text/xml\r\nContent-Disposition: attachment; filename=\"Shipments.xml\"\r\n\r\n"
                + "<shipment/>\r\n--b--\r\n");
        POPListener listener = pop(port, "false");
        try {
            assertEquals("<shipment/>", first(shipments));
            waitUntilEmpty(pop3);
            assertEquals(0, pop3.getReceivedMessages().length);
            // Exactly one request means the text part was not sent as well and the mail was not
            // handled twice.
            assertEquals(1, shipments.size());
        } finally {
            listener.stop();
            pop3.stop();
            popThread.join(5000);
        }
    }

    public void testPopBodyReachesRouteBySubject() throws Exception {
        List notes = route("Notes");
        int port = freePort();
        GreenMail pop3 = mailbox(port, "From: a@localhost\r\nTo: orders@localhost\r\nSubject: Notes_today\r\n"
                + "Content-Type: text/plain\r\n\r\n<note/>");
        POPListener listener = pop(port, "true");
        try {
            // trim allows for trailing line breaks that the body may carry after transport.
            assertEquals("<note/>", first(notes).trim());
            waitUntilEmpty(pop3);
            assertEquals(0, pop3.getReceivedMessages().length);
        } finally {
            listener.stop();
            pop3.stop();
            popThread.join(5000);
        }
    }

    /**
     * Two mails are delivered: one with no Subject header and one with Subject Memos.
     */
    public void testPopMailWithoutSubjectHoldsNoConnectionOrThreadsBetweenPolls() throws Exception {
        List memos = route("Memos");
        int port = freePort();
        GreenMail pop3 = mailbox(port, "From: a@localhost\r\nTo: orders@localhost\r\n"
                + "Content-Type: text/plain\r\n\r\n<unrouted/>");
        pop3.getUserManager().getUser("orders").deliver(GreenMailUtil.newMimeMessage("From: a@localhost\r\n"
                + "To: orders@localhost\r\nSubject: Memos\r\nContent-Type: text/plain\r\n\r\n<memo/>"));
        POPListener listener = pop(port, "true");
        try {
            assertEquals("<memo/>", first(memos).trim());
            // the mail without a subject reaches no route and stays; the routed one is deleted
            for (int i = 0; i < 50 && pop3.getReceivedMessages().length > 1; i++)
                Thread.sleep(100);
            assertEquals(1, pop3.getReceivedMessages().length);
            // The thread count is sampled here. After 2.5 more seconds it may have grown by fewer
            // than 10, and Memos must still hold just one request, so the remaining mail was not
            // sent again.
            int threads = Thread.activeCount();
            Thread.sleep(2500);
            assertEquals(1, memos.size());
            assertTrue(Thread.activeCount() - threads < 10);
        } finally {
            listener.stop();
            pop3.stop();
            popThread.join(5000);
        }
    }

    /**
     * The job is added through XMLScheduledJobDAO before the listener runs. The test expects the
     * listener to send an empty message to the Ticks route within first's wait.
     */
    public void testScheduledJobSendsToItsTaskRoute() throws Exception {
        List ticks = route("Ticks");
        RouteJob job = new RouteJob();
        job.setId("1");
        job.setName("every minute");
        job.setMinute("*");
        job.setTask("Ticks");
        job.setEnabled(true);
        new XMLScheduledJobDAO().addJob(job);
        ScheduleListener scheduler = new ScheduleListener();
        scheduler.run();
        try {
            assertEquals("", first(ticks));
        } finally {
            scheduler.stop();
        }
    }
}
