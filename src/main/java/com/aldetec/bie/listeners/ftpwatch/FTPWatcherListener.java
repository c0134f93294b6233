/*
 * Polls a remote FTP directory and sends each new file into BIE on a single worker thread. run
 * drives a loop that performs queued FTPWatcherTask objects: a WatchTask lists the directory,
 * schedules a DownloadTask for each unseen name, then queues the next WatchTask one interval
 * later. Tasks are added through the synchronized addQueue and merged into taskList only between
 * passes, so tasks created during an iteration never disturb it. seenFiles records scheduled
 * names, so a file still on the server is not sent twice.
 */
package com.aldetec.bie.listeners.ftpwatch;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.listeners.ListenerBase;
import com.aldetec.bie.persistent.privileges.SneakyUser;
import com.aldetec.toolkit.xmlsvelte.DOMBuilder;
import com.aldetec.toolkit.xmlsvelte.Element;
import com.aldetec.xbotts.Utility.XMLTools;
import com.aldetec.xbotts.client.api.server.ServerRequest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class FTPWatcherListener extends ListenerBase {
	
	/**
	 * Used as a set keyed by filename; the stored values are always null.
	 */
	protected HashMap seenFiles = new HashMap();
	protected ArrayList taskList = new ArrayList();
	protected List addQueue = Collections.synchronizedList(new ArrayList());
	protected volatile boolean stopped = false;
	protected long interval;
	/**
	 * The pause between passes in milliseconds, which limits how closely a WatchTask's due time is
	 * met.
	 */
	protected long sleepInterval = 1000;
	/**
	 * These hold 21 and 60000 ms until run parses the Port and Timeout properties.
	 */
	protected int port = 21;
	protected int timeout = 60000;

	
	public FTPWatcherListener() {
		super();
		setName("FTP Directory Watcher");
		setDescription("Watches a directory on a remote FTP server for new files.  " +
									"The route key will be inferred from the file names.");
		setProperty("Host", "");
		setProperty("Username", "anonymous");
		setProperty("Password", "anonymous@ftp.example");
		setProperty("Port", "21");
		setProperty("DirectoryPath", "/");
		setProperty("Timeout", "60");
		setProperty("UseActiveTransfer", "false");
		setProperty("Interval", "30"); //minutes
		setProperty("Delete", "true");
		setProperty("UseExceptionRoute", "false");
		setProperty("ExceptionRouteId", "");
	}
	
	public Object clone() throws CloneNotSupportedException {
		FTPWatcherListener listener = new FTPWatcherListener();
		listener.setName(inventNewName(getName()));

		return listener;
	}
	
	public int getPort(){
		return port;
	}
	
	public int getTimeout(){
		return timeout;
	}
	
	protected void addTask(FTPWatcherTask task) {
		addQueue.add(task);
	}
	
	protected void scheduleNextUpdate() {
		long now = System.currentTimeMillis();
		long next = now + interval;
		addTask(new WatchTask(next));
	}
	
	/**
	 * The name is marked as seen before it is queued, so repeated listings of the same file queue
	 * only one download.
	 */
	protected void scheduleDownload(String filename) {
		if (seenFiles.containsKey(filename)) {
			SM.debug("Ignoring file '" + filename + "', already seen");
			return;
		}
		seenFiles.put(filename, null);
		addTask(new DownloadTask(filename));
	}
	
	/**
	 * Forgets names that are absent from the latest listing, so a file that vanishes and later
	 * reappears under the same name is downloaded again.
	 */
	protected void updateFileList(String filenames[]) {
		HashMap newlist = new HashMap();
		
		for (int i = 0; i < filenames.length; i++) {
			newlist.put(filenames[i], null);
		}
		
		Iterator it = seenFiles.keySet().iterator();
		while (it.hasNext()) {
			String fn = (String)it.next();
			if (!newlist.containsKey(fn)) {
				it.remove();
			}
		}
	}
	
	/**
	 * When UseExceptionRoute is "true", wraps the timestamp and stack trace in an FTPFailure XML
	 * document and sends it to the ExceptionRouteId route. If that send fails, both the send error
	 * and the original exception are logged.
	 */
	protected void reportException(Exception exception) {
		String exRouteId = getProperty("ExceptionRouteId");
		String useExRouteStr = getProperty("UseExceptionRoute");
		boolean useExRoute = new Boolean(useExRouteStr).booleanValue();
		
		if (useExRoute) {
			SM.debug("Caught exception during FTP operation: " + exception.getMessage());
			try {
				Element report = new Element("FTPFailure");
				report.setAttribute("name", "FTP Watcher Listener Failure Report");
				Element date = report.addChild("date");
				date.addChild("UTC_Millis").setText(String.valueOf(System.currentTimeMillis()));
				Element ex = report.addChild("Exception");
				ByteArrayOutputStream sbs = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(sbs);
				exception.printStackTrace(ps);
				ex.setText(sbs.toString());
				Document d = DOMBuilder.buildDOMDocument(report);
				ByteArrayOutputStream docbytes = new ByteArrayOutputStream();
				XMLTools.serialize(docbytes, d);
				ServerRequest sr = new ServerRequest(docbytes.toByteArray(), exRouteId);
				sr.setUsername(SneakyUser.instance().getUsername());
				sr.setPassword(SneakyUser.instance().getPassword());
				sr.send();
			} catch (Exception e) {
				SM.warning("Failed to report FTP Watcher Exception: ", e);
				SM.warning("FTP Watcher was trying to report:", exception);
			}
		} else {
			SM.warning("Caught exception during FTP operation", exception);
		}
	}
	
	protected void updateTaskList() {
		synchronized (addQueue) {
			taskList.addAll(addQueue);
			addQueue.clear();
		}
	}
	
	public void run() {
		SM.info("Starting FTP Watcher Listener.");
		
		stopped = false;
		
		try{
			
			// Interval is given in minutes and Timeout in seconds, so 30 minutes becomes 1,800,000
			// ms and 60 seconds becomes 60,000 ms. On a format error, fields parsed before the bad
			// one keep their new values and the rest keep their earlier ones.
			interval = Long.parseLong(getProperty("Interval"));
			interval = interval * 60L * 1000L; // convert minutes to millis
			
			port = Integer.parseInt(getProperty("Port"));
			timeout = Integer.parseInt(getProperty("Timeout")) * 1000; // seconds to millis
		}catch(NumberFormatException e){
			SM.warning("Format error in parameters");
		}
		
		// The first watch is due immediately, so the directory is listed on the first pass.
		addTask(new WatchTask(System.currentTimeMillis()));

		try{
		
			while (!stopped) {
				Iterator tasks = taskList.iterator();
				while (tasks.hasNext()) {
					FTPWatcherTask t = (FTPWatcherTask)tasks.next();
					tasks.remove();
					// A task that returns false, such as a WatchTask that is not yet due, goes
					// back through addQueue for the next pass.
					if (!t.perform(this)) {
						addTask(t);
					}
				}
				
				updateTaskList();
			
				try {
					Thread.currentThread().sleep(sleepInterval);
				} catch (InterruptedException x) {}
			}
			
			SM.info("FTP Watcher Listener stopped.");
		}catch(Exception e){
			SM.warning("An error occurred running the FTP Watcher Listener", e);
		}
	}

	public void stop() throws Exception {
		SM.info("Stopping FTP Watcher Listener...");
		
		// stopped is volatile, so the loop sees this change from another thread and exits after
		// its current pass and sleep.
		stopped = true;
	}
}
