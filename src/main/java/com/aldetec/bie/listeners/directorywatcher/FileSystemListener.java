/*
 * Configurable listener that watches one directory and passes each new file on for upload. run
 * converts the WatchInterval property from seconds to milliseconds, ensures WatchDirectory exists,
 * then starts a DirectoryWatcher whose XDirectoryListener queues an AddFileTask per added file.
 * The watcher is kept in activeWatchers so stop can halt and drop it. clone builds a fresh
 * instance whose watch directory name ends in the current time in milliseconds, so copies don't
 * share a directory.
 */
package com.aldetec.bie.listeners.directorywatcher;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.listeners.ListenerBase;
import com.aldetec.toolkit.FileTools;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

/**
 * File System Listener.
 */
public class FileSystemListener extends ListenerBase {

    /** Directory watchers started by this listener */
    private HashSet activeWatchers = new HashSet();

	public FileSystemListener() {
	    super();
	    setName("Watched Directory");
	    setDescription("The Watched Directory listener monitors a directory for new files and passes the file content to BIE for processing.  This Listener uses all characters in the filename up to a .(dot) or _ (underscore) as the route identifier.");
	    setProperty("WatchDirectory", System.getProperty("xbotts.home")+"/data/filesystem/watch");
	    setProperty("WatchInterval", "15");
	}

	/** Starts the directory listener */
	public void run() {
        SM.info("Starting directory listener");
		int watchInterval = 0;
		String watchDirectory = null;
		try {
		    // A non-numeric value throws here and the catch below logs it, so no watcher starts;
		    // "15" gives 15000 ms.
		    watchInterval = Integer.parseInt(getProperty("WatchInterval"));
			watchInterval = watchInterval * 1000; // Seconds to milliseconds
			watchDirectory = getProperty("WatchDirectory");
			if ( ! FileTools.checkAndCreate(watchDirectory) )
				throw new Exception("Could not create watch directory: "+watchDirectory);
			XDirectoryListener dcdl = new XDirectoryListener();
			DirectoryWatcher dw = new DirectoryWatcher(watchDirectory, watchInterval);
			dw.addDirectoryListener(dcdl);
			// Passing true makes files already in the directory count as new on the first poll, so
			// they are uploaded too.
			dw.startWatching(true);
			activeWatchers.add(dw);
		} catch (Exception e) {
		    SM.warning("An error occured starting the Directory Listener", e);
		}
    }
	
	/** Stops file system listener */
	public void stop() throws Exception {
	    Iterator watchers = activeWatchers.iterator();
	    while ( watchers.hasNext() ) {
	        DirectoryWatcher dw = (DirectoryWatcher)watchers.next();
	        dw.stopWatching();
	        watchers.remove();
	    }
	}
	
	/** 
	 * Instantiate new directory listener
	 * @return A Directory listener
	 */
	public Object clone() throws CloneNotSupportedException {
	    FileSystemListener listener = new FileSystemListener();
	    listener.setName(inventNewName(getName()));
	    listener.setProperty("WatchDirectory",
	            System.getProperty("xbotts.home")+"/data/fileSystem/watch"+new Date().getTime());
		return listener;
	}
}
