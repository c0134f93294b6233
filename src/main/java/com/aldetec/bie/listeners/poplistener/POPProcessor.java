/*
 * Polls a POP3 inbox on a fixed interval and turns messages into ServerRequests, queued on a
 * thread pool as AddPOPTasks. start loops, sleeping and calling DownloadAllEmails, which
 * reconnects through Setup. In extract type 1 it sends the first text body of each message, keyed
 * by its subject; in type 0 it sends each named attachment, keyed by file name. The store, folder,
 * task counter and close flag are static, shared with the tasks. Each finished task calls
 * complete, which credits one message and closes the folder, expunging deleted ones, once the
 * credits reach the inbox size.
 */
package com.aldetec.bie.listeners.poplistener;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.privileges.SneakyUser;
import com.aldetec.bie.persistent.privileges.User;
import com.aldetec.toolkit.threadpool.ThreadPoolManager;
import com.aldetec.xbotts.client.api.server.ServerRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;

/**
 * <p>
 * <p>
 * POPProcessor
 * </p>
 * 
 * <p>
 * Used to process (download) emails from a specific email account.
 * </p>
 * 
 * <p>
 * <br>
 * <code>
 * POPProcessor(String host,String username,String password)		<br>
 * start()	//Use this for the POP Listener								<br>
 * </code>
 * </p>
 * 
 * <p>
 * In order to use the POPProcessor correctly, the processors start method must be called.  Call the stop method to terminate access to the POP3 server.
 * </p>
 * 
 * <p>
 * <code>
 * 
 * 
 * POPProcessor tester = new POPProcessor("host","username","password");				<br>
 * 
 * tester.setExtractType(1);																		<br>
 * tester.setInterval(10);																		    <br>
 * tester.setThreads(10);																		    <br>
 * 																								<br>
 * tester.start();																					<br> 
 * //after your finished...																		<br>
 * tester.stop();																					<br>
 * 
 * <p>
 * 
 * </p>
 * 
 * <p>
 * </p>
 * </p>
 */

public class POPProcessor {
	private String host = null;

	private String username = null;

	private String password = null;

	/**
	 * -1 leaves the POP3 default port to JavaMail.
	 */
	private int port = -1;

	private int interval = 30000; // in milliseconds, 30 seconds

	private int threads = 10;

	private int extractType = 0; // 0 is attachment, 1 is inline text

	private int toDelete = 0; // 0 is not delete, 1 is delete

	/**
	 * volatile so that stop, called from another thread, ends the loop in start.
	 */
	private volatile boolean run = true;

	/**
	 * Static, so shared by every POPProcessor and reachable from the static complete.
	 */
	private static Store store = null;

	private static Folder folder = null;
	
	private ThreadPoolManager tpm;
	
	private int timeOut = 60000;

	/**
	 * False once a request has been built on the current connection, so closing is left to the
	 * tasks; complete and Setup set it back to true when they close.
	 */
	private static boolean toClose = true;

	/**
	 * Messages accounted for on the current connection; complete closes when it equals the message
	 * count.
	 */
	private static int taskCounter = 0;

	public POPProcessor(String host, String username, String password) {
		this.host = host;
		this.username = username;
		this.password = password;
	}

	public POPProcessor(String host, String username, String password, int port) {
		this.host = host;
		this.username = username;
		this.password = password;
		this.port = port;
	}

	public String getHost() {
		return this.host;
	}

	public String getUsername() {
		return this.username;
	}

	public String getPassword() {
		return this.password;
	}
	
	private static void setToClose(boolean close){
		toClose=close;
	}
	
	private static boolean getToClose(){
		return toClose;
	}

	public int getPort() {
		return this.port;
	}

	public int getInterval() {
		return this.interval;
	}

	public int getThreads() {
		return this.threads;
	}
	
	public int getTimeOut() {
		return this.timeOut;
	}
	
	public void setTimeOut(int timeout) {
		this.timeOut=timeout;
	}
	
	public boolean getRun() {
		return this.run;
	}


	public void setRun(boolean run) {
		this.run = run;
	}

	public void setInterval(int interval) {
		// Takes seconds: 30 becomes 30000 ms.
		this.interval = interval * 1000;
	}

	public void setThreads(int threads) {
		this.threads = threads;
	}

	public void setExtractType(int type) {
		this.extractType = type;
	}

	public void setDelete(int delete) {
		this.toDelete = delete;
	}

	// start
	public void start() {
		try {
			setRun(true);
			// The sleep comes first, so the first download happens one full interval after start.
			while (run == true) {
				Thread.sleep(getInterval());
				if (extractType == 0){
					// The non-null second argument is what enables attachment handling.
					DownloadAllEmails(true, " ");
				}
				else if (extractType == 1){
					DownloadAllEmails();
				}
				else{
					SM.warning("Error: system unable to determine which part of email you wish to download.");
				}
			}

		} catch (Exception e) {
			// Any exception, including an interrupt of the sleep, ends polling for good.
			SM.warning("POP polling stopped.", e);
		}
			
	}

	// stop
	public void stop() {
		setRun(false);
	}

	//	 logs into email account
	private void Setup() {
		boolean debug = false;

		try {
			// The earlier poll's connection, still open while its tasks have not all completed, is
			// closed before it is replaced.
			if (!getToClose()) {
				closeConnection();
				taskCounter = 0;
				setToClose(true);
			}
			Properties props = (Properties) System.getProperties().clone();
			props.put("mail.pop3.class",
					"com.sun.mail.pop3.POP3Store");
			// getDefaultInstance reuses the session created by its first call, so later property
			// changes are ignored.
			Session session = Session.getDefaultInstance(props, null);
			session.setDebug(debug);
			URLName urln = new URLName("pop3", host, port, null, username, password);
			
			store = session.getStore(urln);
			SM.debug("Connecting");
			store.connect();

			folder = store.getFolder("INBOX");

			try {
				// Read-write access is needed for the deleted flags set by AddPOPTask to be
				// expunged on close.
				folder.open(Folder.READ_WRITE);
			} catch (MessagingException ex) {
				folder.open(Folder.READ_ONLY);
			}
		} catch (Exception e) {
			SM.warning("Unable to connect to POP server.", e);
			// A null folder makes DownloadAllEmails skip this poll.
			folder = null;
		}
	}

	private String[] DownloadAllEmails() {
		return DownloadAllEmails(false, null);
	}

	// downloads all emails from specific account
	private String[] DownloadAllEmails(boolean getAttach, String attachHome) {
		try{
			// The pool is built once, on the first poll, using the thread count set before start.
			if (tpm == null)
				tpm= new ThreadPoolManager(this.getThreads(), new POPPoolListener(), 0);
		}catch(Exception tex){
			SM.debug("Unable to create threadpool manager.");
		}
		
		Message[] msg = null;
		Setup();

		String[] msgString = null;
		if (folder == null) {
			return msgString;
		}

		try {
			int totalMessages = folder.getMessageCount();
			
			SM.debug("How many emails are there? - " + totalMessages);
			if (totalMessages == 0) {
				// An empty inbox is closed at once, since no task will call complete for it.
				folder.close(false);
				store.close();

				return msgString;
			}

			msg = folder.getMessages();
			msgString = new String[totalMessages];

			if (extractType == 1) {
				for (int i = 0; i < totalMessages; i++) {
					SM.debug("Currently working inline of message: " + i);
					msgString[i] = GetEmailBody(msg[i]);
				}
			}
			
		
			if (getAttach && attachHome != null) {
				int n = msg.length;
				for (int z = 0; z < n; z++) {
					SM.debug("Currently working on attachment of message: "+ z);
					MimeMessage tempMessage = (MimeMessage) msg[z];

					// handles a single email with attachments
					GetEmailAttachment(tempMessage, attachHome);
				}
			}
			try{

				SM.debug("going to close connections");
				// Still true only if no message started a request. Example: three plain messages
				// in attachment mode each add 1 to taskCounter, so complete finds 3 == 3 and
				// closes.
				if(getToClose()) {
					complete();	
					SM.debug("connection closed here.");
				}

			}catch(Exception te){
				
			}
			
		} catch (MessagingException ex) {
			try {
				// On failure the folder closes without expunging, so no messages are removed.
				folder.close(false);
				store.close();
			} catch (Exception e) {
			}
			ex.printStackTrace();
		}

		return msgString;
	}

	private String DownloadSingleEmail(int msgNumber) {
		return DownloadSingleEmail(msgNumber, false, null);
	}

	// gets single email from an account, based on message number
	private String DownloadSingleEmail(int msgNumber, boolean getAttach,
			String attachHome) {
		Setup();
		String msg = null;

		try {
			try {
				folder.open(Folder.READ_WRITE);
			} catch (MessagingException ex) {
				folder.open(Folder.READ_ONLY);
			}

			int totalMessages = folder.getMessageCount();

			if (totalMessages == 0) {
				folder.close(false);
				store.close();

				return msg;
			}

			// JavaMail message numbers start at 1.
			Message message = folder.getMessage(msgNumber);
			msg = GetEmailBody(message);

			if (getAttach && attachHome != null) {
				MimeMessage tempMessage = (MimeMessage) message;
				GetEmailAttachment(tempMessage, attachHome);
			}

			// close(true) expunges messages flagged deleted.
			folder.close(true);
			store.close();
		} catch (MessagingException ex) {
			try {
				folder.close(false);
				store.close();
			} catch (Exception e) {
			}
			ex.printStackTrace();
		}

		return msg;
	}

	// used to extract the body of an email
	private String GetEmailBody(Message m) {
		// Returned unchanged when m is null or is neither text nor multipart.
		String msgbody = "No messages in INBOX.";

		try {
			if (m == null)
				return msgbody;
			MimePart mp = (MimePart) m;

			if (mp.isMimeType("text/*")) {
				msgbody = (String) mp.getContent();

				if (msgbody == null || msgbody.equals(""))
					throw new Exception("Email body is null.");
			} else if (mp.isMimeType("multipart/*")) {
				Multipart multip = null;
				multip = (Multipart) mp.getContent();
				// Only the first body part is used, and its content is cast to String; a
				// non-string part throws, is printed, and no request is queued.
				if (multip.getCount() > 0) {
					MimePart body = (MimePart) multip.getBodyPart(0);
					msgbody = (String) body.getContent();
				}
			}
			
			try{
				// Cleared before queueing, so DownloadAllEmails leaves closing to the tasks'
				// complete calls.
				setToClose(false);
				String routeKey = getRouteKey(m.getSubject());
				try {
					ServerRequest sr = new ServerRequest(msgbody.getBytes(),routeKey);
					SneakyUser  internal = SneakyUser.instance();
					sr.setUsername(internal.getUsername());
					sr.setPassword(internal.getPassword());
					elementAdded(sr,m);
				} catch (Exception e) {
					// A queueing failure is only logged; the message gets no task.
					terminated("pool error",e);
				}
				}catch(Exception e){
				throw new Exception(e);
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return msgbody;
	}

	private void GetEmailAttachment(Message mymessage, String attachHome) {
		if (mymessage == null)
			return;

		try {
			MimeMessage tempMessage = (MimeMessage) mymessage;
			MimeMultipart mp = null;
			FileOutputStream fos = null;
			String rawData = null;

			if (tempMessage.isMimeType("multipart/*")) {
				
				setToClose(false);
				mp = (MimeMultipart) tempMessage.getContent();
				int m = mp.getCount();

				// Each message must net one credit once its tasks complete: non-attachment parts
				// add 1, and every part after the first subtracts 1. Example with parts [attach,
				// text, text]: j=1 gives -1+1, j=2 gives -1+1, net 0, and the one task's complete
				// adds the 1.
				for (int j = 0; j < m; j++) {

					if (j > 0) {
						SM.debug("counter decrease");
						taskCounter--;
					}

					SM.debug("Number of body parts for this msg is: "+m);

					Part part = mp.getBodyPart(j);

					String disposition = part.getDisposition();

					// Only parts that have a file name and an attachment or inline disposition
					// become requests.
					if ((part.getFileName() != null)
							&& (disposition != null)
							&& ((disposition.equals(Part.ATTACHMENT)) || (disposition
									.equals(Part.INLINE)))) {
						MimePart codeStream = (MimePart) mp.getBodyPart(j);
	
						String encoding = codeStream.getEncoding();
						InputStream is = codeStream.getInputStream();
						
						String routeKey = getRouteKey(part.getFileName());
						
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						int read = 0;

						// getInputStream decodes the transfer encoding, and the decoded bytes are
						// copied into memory one at a time.
						while ((read = is.read()) != -1) {
							os.write(read);
						}

						try{
							SneakyUser internal = SneakyUser.instance();
							ServerRequest sr = new ServerRequest(os.toByteArray(),routeKey);
							sr.setUsername(internal.getUsername());
							sr.setPassword(internal.getPassword());
						
							elementAdded(sr,mymessage);

						} catch (Exception e) {

							terminated("pool error",e);
						}
						
					} else {
						taskCounter++;
					}

				}
				
				
			} else {
				
				// A non-multipart message has no attachments, so it is credited at once.
				taskCounter++;
				
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}


	// used to strip the routing key from the subject or file name
	private String getRouteKey(String rawKey) throws Exception {
		// Skips leading non-word characters and takes the run up to the first underscore, dot or
		// caret. For example, "report_2.xml" gives "report" and "  Re: order" gives "Re: order",
		// while "" or "._" throws.
		String patternStr = "(\\W*)([^_^\\.]+)";

		Pattern pattern = Pattern.compile(patternStr);

		Matcher matcher = pattern.matcher(rawKey);

		boolean matchFound = matcher.find();

		if (!matchFound)
			throw new Exception("Route key not found");

		String routeKey = "";

		routeKey = matcher.group(2);

		return routeKey;
	}

	private void closeConnection() {
		try {
			// close(true) expunges the messages flagged deleted.
			folder.close(true);
			store.close();
		} catch (Exception e) {
			SM.debug("Unable to close POP server connection.");
		}
	}

	
	/**
	 * Called by each finished task, and by DownloadAllEmails when no request was started. It
	 * credits one message, capped at the inbox size. When the credits equal the count, it closes
	 * with expunge and resets the shared state. With three single-task messages, the third call
	 * closes.
	 */
	public static void complete() {
		SM.debug("in complete method");
		try {

			if (taskCounter < folder.getMessageCount()) {
				SM.debug("counter increase");
				taskCounter++;
			}

				
			if (taskCounter == folder.getMessageCount()) {
				folder.close(true);
				store.close();
				SM.debug("Connection closed");
				taskCounter = 0;
				setToClose(true);
			}
		} catch (Exception e) {
			SM.warning("Unable to close POP server connection.");

		}

	}
	
	
  public void elementAdded(ServerRequest sr, Message mymessage) {
	  // The pool runs the task, and its completion calls complete.
	  tpm.putTask(new AddPOPTask(sr,mymessage, this.toDelete));
	}

  /**
   * Only logs; the caller moves on to the next message or part.
   */
  public void terminated(String message, Exception e) {
	if(e != null) 
		SM.severe(message,e);		
	else
		SM.severe(message,null);
  }
  
 
}
