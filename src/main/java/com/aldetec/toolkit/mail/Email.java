/*
 * Composes and sends plain-text email with optional binary attachments through JavaMail. A
 * constructor fixes the SMTP settings in a Properties object, addAttachment queues named byte
 * arrays on the instance, and send builds a multipart message from comma-separated recipient
 * lists, a text body and every queued attachment. When SMTP authentication was enabled, sending
 * logs in with the stored credentials; otherwise the message goes to Transport.send. Queued
 * attachments are never removed, so each later send on the same instance carries them all.
 */
package com.aldetec.toolkit.mail;

import com.aldetec.toolkit.StringTools;

import java.rmi.server.UID;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class Email
{
	private Properties _mailProp = null;
	private Vector attachmentVector = new Vector(0);

	/**
	 * Properties is a Hashtable, so a null host, server, protocol, username or password throws
	 * NullPointerException here.
	 */
	public Email(String mail_smtp_host, String mail_server, String mail_transport_protocol, boolean mail_smtp_auth, String username, String password)
	{
	      _mailProp = new Properties();

      _mailProp.put("mail.smtp.host", mail_smtp_host);
      _mailProp.put("mail.transport.protocol", mail_transport_protocol);
      _mailProp.put("mail.server", mail_server);

      // The auth key is only added when true; send reads its absence as false.
      if(mail_smtp_auth){
        _mailProp.put("mail.smtp.auth", "true");
      }

      _mailProp.put("username", username);
      _mailProp.put("password", password);
	}

	/**
	 * No auth key or credentials are stored, so send always takes the Transport.send path.
	 */
	public Email(String mail_smtp_host, String mail_server, String mail_transport_protocol)
	{
      _mailProp = new Properties();

      _mailProp.put("mail.smtp.host", mail_smtp_host);
      _mailProp.put("mail.transport.protocol", mail_transport_protocol);
      _mailProp.put("mail.server", mail_server);
	}


	public void addAttachment(String attachmentName, byte[] attachmentData)
	{
	  attachmentDataClass ad = new attachmentDataClass(attachmentName, attachmentData);
	  attachmentVector.add(ad);
	}


	public void send(String to, String subject, String message, String from)throws AddressException, MessagingException
	{
		// Passes null for cc and bcc, which send checks with isNullOrEmpty before adding those
		// headers.
		send(to, subject, message, from, null, null);
	}


	public void send(String to, String subject, String message, String from, String cc, String bcc) throws AddressException, MessagingException
	{
	  String outString = "";
	  String uidString = "";

      //create session
      Session session = Session.getInstance(_mailProp, null);

      //create message
      MimeMessage msg = new MimeMessage( session );

      // Splits the To list on commas; when split gives null, the whole string is used as one
      // address. Each part must parse as an InternetAddress, or AddressException ends the send
      // before anything goes out.
      String[] adders = StringTools.split(to, ",");
      if (adders == null)
      {
        adders = new String[1];
        adders[0] = to;
      }

      InternetAddress[] address = new InternetAddress[adders.length];
      for (int i = 0; i < address.length; i++)
      {
        address[i] = new InternetAddress(adders[i]);
      }
      msg.setRecipients(Message.RecipientType.TO, address);


      // Cc and bcc follow the same split-and-parse rule but are only set when non-empty.
      if (!StringTools.isNullOrEmpty(cc))
      {
        String[] addersCC = StringTools.split(cc, ",");
        if (addersCC == null)
        {
          addersCC = new String[1];
          addersCC[0] = cc;
        }

        InternetAddress[] addressCC = new InternetAddress[addersCC.length];
        for (int i = 0; i < addressCC.length; i++)
        {
          addressCC[i] = new InternetAddress(addersCC[i]);
        }
        msg.setRecipients(Message.RecipientType.CC, addressCC);
      }

      if (!StringTools.isNullOrEmpty(bcc))
      {
        String[] addersBCC = StringTools.split(bcc, ",");
        if (addersBCC == null)
        {
          addersBCC = new String[1];
          addersBCC[0] = bcc;
        }

        InternetAddress[] addressBCC = new InternetAddress[addersBCC.length];
        for (int i = 0; i < addressBCC.length; i++)
        {
          addressBCC[i] = new InternetAddress(addersBCC[i]);
        }
        msg.setRecipients(Message.RecipientType.BCC, addressBCC);
      }

      InternetAddress fromAdder = new InternetAddress(from);
      msg.setFrom(fromAdder);

      //setSubject
      msg.setSubject(subject);

      // The X-Mailer header carries a fresh java.rmi UID string, unique on this host, rather than
      // a mailer name.
      UID msgUID = new UID();
      uidString = msgUID.toString();
      msg.setHeader("X-Mailer", uidString);

      msg.setSentDate(new Date());

      // The text body is always the first part, even when empty, and attachments follow in the
      // order they were added.
      MimeMultipart mp = new MimeMultipart();
      MimeBodyPart mbp1 = new MimeBodyPart();

      mbp1.setContent(message, "text/plain");
      mp.addBodyPart(mbp1);

      // attach files.
      if (attachmentVector.size() > 0)
      {
      	String attachmentName = "";
      	byte[] attachmentData = null;
      	for (int atIndx = 0; atIndx < attachmentVector.size(); atIndx++)
      	{
      	  attachmentDataClass ad = (attachmentDataClass)attachmentVector.get(atIndx);
      	  attachmentName = ad.attachmentName;
      	  attachmentData = ad.attachmentData;

          MimeBodyPart mpAttachments = new MimeBodyPart();
          mpAttachments.setFileName(attachmentName);
          mpAttachments.setDescription("Attached File:" + attachmentName);
          mpAttachments.setDisposition("attachment");
          // Attachment bytes are always sent as application/octet-stream, whatever the file name's
          // extension.
          DataSource ds = new ByteArrayDataSource(attachmentData, "application/octet-stream");
          DataHandler dh = new DataHandler(ds);
          mpAttachments.setDataHandler(dh);
          mp.addBodyPart(mpAttachments);
        }
      }

      msg.setContent(mp);

      // Boolean(String) is true only for 'true' ignoring case, so a missing auth key, as from the
      // three-argument constructor, reads as false.
      if((new Boolean((String)_mailProp.get("mail.smtp.auth"))).booleanValue()){
          Transport transport = session.getTransport("smtp");
          // With auth on but an empty host, username or password, nothing is sent and send throws.
          if(!StringTools.isNullOrEmpty((String)_mailProp.get("mail.smtp.host")) && !StringTools.isNullOrEmpty((String)_mailProp.get("username")) && !StringTools.isNullOrEmpty((String)_mailProp.get("password"))){
              // connect sits outside the try, so a failed login throws without a close call; once
              // connected, finally closes the transport even if sending fails.
              transport.connect((String)_mailProp.get("mail.smtp.host"), (String)_mailProp.get("username"), (String)_mailProp.get("password"));
              try {
                  // sendMessage, unlike Transport.send, does not update the message headers
                  // itself, so saveChanges must run first.
                  msg.saveChanges();
                  transport.sendMessage(msg, msg.getAllRecipients());
              } finally {
                  transport.close();
              }
          } else {
              throw new MessagingException("SMTP authentication needs a host, username and password");
          }
      } else {
          // Connects using mail.smtp.host and the other session properties, without credentials.
          Transport.send(msg);
      }

	}

  /**
   * Pairs a file name with its bytes for the send loop; the array reference is stored as given.
   */
  private class attachmentDataClass
  {
    public String attachmentName = "";
  	public byte[] attachmentData = null;

  	public attachmentDataClass(String attachmentName, byte[] attachmentData)
  	{
      this.attachmentName = attachmentName;
      this.attachmentData = attachmentData;
  	}
  }

  /**
   * Demo: isInlineText chooses between a text-only message and a single attachment with an empty
   * body. args[0] is the SMTP host.
   */
  public static void main(String[]args) throws Exception
  {
    String to = "recipient@mail.example";
    String cc = "";
    String bcc = "";
    String subject = "hello";
    String from = "sender@mail.example";
    String isInlineText = "true";

    String attachmentName = "file.txt";

    // A missing first argument throws ArrayIndexOutOfBoundsException; the same value serves as
    // both host and server.
    String SMTPhost = args[0];

    String SMTPserver = args[0];
    String SMTPprotocol = "smtp";

    // Auth is off, so the empty username and password are stored but never used.
    Email emailSender = new Email(SMTPhost, SMTPserver, SMTPprotocol, false, "", "");

    if (isInlineText.equals("true"))
    {
      emailSender.send(to,
                        subject,
                        "hello world text",
                        from,
                        cc,
                        bcc
      );
    }
    else
    {
      emailSender.addAttachment(attachmentName, "hello world".getBytes());
      emailSender.send(to,
                        subject,
                        "",
                        from,
                        cc,
                        bcc
      );
    }
  }
}
