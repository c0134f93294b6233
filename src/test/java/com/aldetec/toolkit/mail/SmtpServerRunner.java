package com.aldetec.toolkit.mail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

/**
 * An SMTP server on localhost for trying Email's main by hand: it waits up to a minute for the
 * given number of messages, prints what came in and stops.
 * Arguments: port, number of messages.
 */
public class SmtpServerRunner {

    public static void main(String[] args) throws Exception {
        GreenMail smtp = new GreenMail(new ServerSetup(Integer.parseInt(args[0]), "localhost", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        System.out.println("SMTP on localhost:" + args[0]);
        smtp.waitForIncomingEmail(60000, Integer.parseInt(args[1]));
        MimeMessage[] received = smtp.getReceivedMessages();
        for (int i = 0; i < received.length; i++) {
            System.out.println("---- message " + (i + 1));
            System.out.println(GreenMailUtil.getWholeMessage(received[i]));
        }
        smtp.stop();
    }
}
