package com.aldetec.bie.commons.logging;

import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.Notification;
import com.aldetec.bie.persistent.SystemProfile;
import com.aldetec.toolkit.StringTools;
import com.aldetec.toolkit.mail.Email;

import org.apache.log4j.Logger;

/**
 * system logging and messaging (SM)
 * Static type class written to provide a quick way to write to the BIE system log
 * 
 * This class acts as a veneer over the top of log4j providing a consistent interface.
 * Each message is written to the logger of the calling class.
 */
public class SM {
	private static String newLine = System.getProperty("line.separator");
	/**
	 * Messages from out() and sendMail are logged under SM itself, not under the calling class.
	 */
	private static final Logger selflogger = Logger.getLogger(SM.class);
	
	/**
	 * Does nothing.
	 * 
	 * @param lgr
	 */
	public static void setLogger(java.util.logging.Logger lgr){
		
	}
	
	/**
	 * always returns null.
	 * 
	 * @return
	 */
	public static java.util.logging.Logger getLogger(){
		return null;
	}

	/**
	 * Walks the current stack to find the first class that is not SM.
	 */
	private static String getCallingClass(){
		// Starts as SM's own name, so if every frame belongs to SM, that name is returned.
		String loggerClass = SM.class.getName();
		// Created only to read the current stack and never thrown; frame 0 is this method, inside
		// SM.
		Throwable t = new Throwable("Don't throw me!");
		StackTraceElement[] frames = t.getStackTrace();
		// Stops at the first frame outside SM. For example, Foo calls warning(msg), which calls
		// warning(msg, null), which calls this method: the frames are SM, SM, SM, Foo, so "Foo" is
		// returned.
		for(int i=0; i< frames.length; i++){
			loggerClass = frames[i].getClassName();
			if(!loggerClass.equals(SM.class.getName()))
				break;
		}
		
		return loggerClass;
	}
	
	/**
	 * Method used throughout BIE to send notifications of a potential production failure
	 * for the use of BIE administrators.  Should be a rare call unless BIE starts grinding
	 * to a halt.  This method also halts the system after it has tried to send
	 * the notification.
	 * 
	 * @param msg
	 * @param e
	 */
	public static synchronized void severe(String msg, Exception e){
		String conMsg = "";
		Logger callLogger = Logger.getLogger(getCallingClass());		
		callLogger.error(msg, e);
		if(e!=null){
			// Only the exception message goes into the mail body, while msg goes to the log. With
			// e null the body carries no error text.
			conMsg = conMsg + " " + e.getMessage();
		}
		try{
			String sendToList="";
			SystemProfile sp = SystemProfile.findByName("Production");
			Notification[] nArr = sp.getNotifications();
			for(int i=0;i<nArr.length;i++){
				// An address that is already an entry of the comma-separated list is not
				// added again.
				if(("," + sendToList + ",").indexOf("," + nArr[i].getUser().getEmailAddress().concat(","))==-1){
					// Severe mail goes to users flagged for critical errors or for ordinary
					// errors.
					if(nArr[i].getMailOnCriticalError() ||
						nArr[i].getMailOnError()){			
						if(sendToList.length()<=0){
							sendToList = nArr[i].getUser().getEmailAddress();
						} else {
							sendToList = sendToList + "," + nArr[i].getUser().getEmailAddress();
						}
					}
				}
			}
			sendMail(newLine + "BIE has shut down and could not recover from the following error condition" + newLine + newLine + conMsg + newLine + newLine + "Please check the application log for more details.",
				"BIE Critical Error",sendToList,
				sp.getAdminMailAddress(),
				sp.getMailServer(), sp.getMaxNotificationMailMessageSize());			
		} catch(Exception ex){
			// Any failure reading the profile or notifications ends up here, so the error is
			// written to the console and the own log instead.
			out("\nBIE was unable to write to the application log.  An exception may have occured prior to the log initialization.");
			out("Error message: " + conMsg);
			out(e);
			out(ex);
		}finally{
			try{
				// The controller is released whether or not the mail was sent, before the JVM
				// exits.
				Controller.getInstance().release();
			} catch(Exception rex){
				
			}
		}
		// Always reached, even when the mail fails, and the JVM exits with status 1.
		System.exit(1);
	}
	public static void warning(Exception e){
	  warning(null, e);
	}
	/**
	 * Common method used throughout BIE to write to the application log and to 
	 * notify the system administrators of a non critical, but potentially problematic,
	 * errors
	 * 
	 * @param msg
	 */
	public static void warning(String msg){
		warning(msg, null);
	}
	/**
	 * Common method used throughout BIE to write to the application log and to 
	 * notify the system administrators of a non critical, but potentially problematic,
	 * errors
	 * @param msg
	 * @param e
	 */
	public static void warning(String msg, Exception e){
		String conMsg = "";
		Logger callLogger = Logger.getLogger(getCallingClass());
		callLogger.warn(msg, e);
		// A null or empty msg is left out of the mail text, but it is still passed to the logger
		// above.
		if(!StringTools.isNullOrEmpty(msg)){
			conMsg = msg;
		}
		if(e!=null){
			conMsg = conMsg + " " + e.getMessage();
		}
		try{
			String sendToList="";
			SystemProfile sp = SystemProfile.findByName("Production");
			Notification[] nArr = sp.getNotifications();
			for(int i=0;i<nArr.length;i++){
				if(("," + sendToList + ",").indexOf("," + nArr[i].getUser().getEmailAddress().concat(","))==-1){
					// Only users flagged for ordinary errors get warning mail. Users flagged only
					// for critical errors do not.
					if(nArr[i].getMailOnError()){			
						if(sendToList.length()<=0){
							sendToList = nArr[i].getUser().getEmailAddress();
						} else {
							sendToList = sendToList + "," + nArr[i].getUser().getEmailAddress();
						}
					}
				}
			}
			conMsg = newLine + "A BIE error has occurred." + newLine + newLine + conMsg + newLine + newLine + "Please check the application log for more details.";
			sendMail(conMsg,"BIE Error",sendToList,
				sp.getAdminMailAddress(),
				sp.getMailServer(), sp.getMaxNotificationMailMessageSize());		
		} catch(Exception ex){
		} finally {
			try{
				Controller.getInstance().release();
			} catch(Exception rex){
				
			}
		}
	}
	
	/**
	 * write an Info statement to the application log.
	 * @param msg
	 */
	public static void info(String msg){
		Logger callLogger = Logger.getLogger(getCallingClass());
		callLogger.info(msg);
	}
	/**
	 * Write a debug message prefixed with the given process id, if any.
	 * 
	 * @param msg
	 * @param logId
	 */
	public static void debug(String msg, String logId){
		// A null logId logs msg unchanged. Otherwise logId "42" with "started" gives "pid:42
		// started".
		if(logId==null)
			debug(msg);
		else {
			debug("pid:" + logId + " " + msg);
		}
	}
	
	/**
	 * Write a string of text to the application debug log.  If log4j debugging is disabled
	 * nothing will get written to the log.
	 * 
	 * @param msg
	 */
	public static void debug(String msg){
		Logger callLogger = Logger.getLogger(getCallingClass());
		callLogger.debug(msg);
	}
	/**
	 * parse a given exception and write that detail to the debug log.
	 * 
	 * @param e
	 */
	public static void debug(Exception e){
		Logger callLogger = Logger.getLogger(getCallingClass());
		callLogger.debug(e);
		// Stack traces go to stderr even when disable.stdOut is set.
		e.printStackTrace();
		if(e.getCause()!=null) {
		  out("Cause: ");
		  e.getCause().printStackTrace();
		}
	}
	
	public static void out(String msg){
		selflogger.info(msg);
		// Setting the system property disable.stdOut to any value stops the console echo. A null
		// msg is logged but not printed.
		if(System.getProperty("disable.stdOut")==null && msg != null)
			System.out.println(msg);
	}	
	
	public static void out(Exception e){
		selflogger.info(e);
		if(System.getProperty("disable.stdOut")==null) {
		  if(e!=null) {
		    e.printStackTrace();
		    if(e.getCause()!=null) {
		      out("Cause: ");
		      e.getCause().printStackTrace();
		    }
		  }
		}
	}
	
	
	private static void sendMail(String message,
									 String subject,
									 String destinations,
									 String from,
									 String mailServer, 
									long maxMessageSize)
	{
		try{
			// With no recipients, no mail is sent and nothing is logged.
			if(StringTools.isNullOrEmpty(destinations)){
				return;
			}
			
			String messageHeader = null;
			String messageContent = null;

			if(StringTools.isNullOrEmpty(mailServer) || StringTools.isNullOrEmpty(from)){
				info("Mail Could not be sent.  Mail Server or Mail address are not configured");
				return;
			}
			
			messageHeader = 
					newLine + 
					"******************************" + newLine +
					"       BIE Message" + newLine + 
					"******************************" + newLine + 
					newLine;
			
			String msg = messageHeader + "DESCRIPTION:" + newLine + message;
			Email em = new Email(mailServer, mailServer, "smtp");
			em.send(destinations, subject, msg, from);
		}catch (Exception e){
			// Send failures are only logged, so severe and warning carry on to their own cleanup.
			selflogger.warn("Send mail failed", e);
		} finally {
			try{
				// The controller is released here, and the severe and warning callers release it
				// again in their finally blocks.
				Controller.getInstance().release();				
			} catch(Exception rex){
				
			}
		}
	}
}
