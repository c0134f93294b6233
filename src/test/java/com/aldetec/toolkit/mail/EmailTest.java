/*
 * Sends mail through Email against an in-process GreenMail SMTP server on a free localhost port
 * and checks what arrives. A comma-separated list of two addresses must yield two messages, each
 * with the text as the first part and the attachment as the second. A second test expects send to
 * fail when authentication is enabled with an empty password; it starts no server.
 */
package com.aldetec.toolkit.mail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * Email sends one message with its text part and attachments to each address of a
 * comma-separated list, through an SMTP server on localhost.
 */
public class EmailTest extends TestCase {

    public void testSendWithAttachmentToTwoRecipients() throws Exception {
        // Binding port 0 finds a free port; the socket is closed so GreenMail can bind it.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        GreenMail smtp = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            Email email = new Email("localhost", "localhost", "smtp");
            // Email has no port setting (SMTP's 25 always); the free port goes into its session
            // properties
            Field f = Email.class.getDeclaredField("_mailProp");
            f.setAccessible(true);
            ((Properties) f.get(email)).put("mail.smtp.port", String.valueOf(port));
            email.addAttachment("order.txt", "42 widgets".getBytes());
            // Two addresses in one string, so two messages are expected below.
            email.send("ops@localhost,audit@localhost", "order", "see attached", "bie@localhost");

            // Waits up to 5 s for two messages to arrive.
            assertTrue(smtp.waitForIncomingEmail(5000, 2));
            MimeMessage[] received = smtp.getReceivedMessages();
            assertEquals(2, received.length);
            assertEquals("order", received[0].getSubject());
            assertEquals("bie@localhost", received[0].getFrom()[0].toString());
            Multipart parts = (Multipart) received[0].getContent();
            // The multipart holds the text part followed by the attachment.
            assertEquals(2, parts.getCount());
            assertEquals("see attached", GreenMailUtil.getBody(parts.getBodyPart(0)));
            assertEquals("order.txt", parts.getBodyPart(1).getFileName());
            assertEquals("42 widgets", GreenMailUtil.getBody(parts.getBodyPart(1)));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            smtp.stop();
        }
    }

    public void testSendWithAuthenticationButNoPasswordFails() throws Exception {
        // Authentication is on with user "bie" and an empty password; send is expected to throw
        // javax.mail.MessagingException.
        Email email = new Email("localhost", "localhost", "smtp", true, "bie", "");
        try {
            email.send("ops@localhost", "order", "text", "bie@localhost");
            fail();
        } catch (javax.mail.MessagingException expected) {
        }
    }
}
