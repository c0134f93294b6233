package com.aldetec.bie.listeners.directorywatcher;

import com.aldetec.toolkit.FileTools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Polls a directory and broadcasts added, changed and removed files to its listeners.
 */
public class DirectoryWatcher implements Runnable {
	public static long DEFAULT_DELAY = 15000;
	private File m_Dir;
	private HashMap m_seenFiles;
	private Thread m_Thread;
	private HashSet m_Listeners = new HashSet();
	private long m_Delay;
	/**
	 * Upper bound for the read back-off in run().
	 */
	private static long MAX_READ_DELAY = 60000;
	
	/**
	 * Sets up a Directory watcher using the default delay
	 * @param name The name of the directory to watch
	 * @throws IOException If the directory could not be created
	 */
	public DirectoryWatcher(String name) throws IOException { this(name, DEFAULT_DELAY); }

	/**
	 * Sets up a directory watcher
	 * @param name The name of the directory to watch
	 * @param delay The delay time in milliseconds between checks of the directory
	 * @throws IOException If the directory could not be created
	 */
	public DirectoryWatcher(String name, long delay) throws IOException {
		// A delay below 1 ms is replaced by 5 ms.
		if (delay < 1) { 
			m_Delay = 5;
		} else { 
			m_Delay = delay; 
		}
		// The directory is created if missing; failure aborts construction.
		if (!FileTools.checkAndCreate(name)) throw new IOException("Directory could not be created. "+name);
		m_Dir = new File(name);
	}

	/**
	 * Adds a new listener to the broadcasting of events
	 * @param dl The listener to add
	 */
	public void addDirectoryListener(DirectoryListener dl) {
		// Null listeners are ignored, and adding the same listener twice keeps one entry.
		if (dl != null) synchronized(m_Listeners) {
			m_Listeners.add(dl);
		}
	}
	
	/**
	 * Removes an existing listener from the broadcasting of events
	 * @param dl The listener to remove
	 */
	public void removeDirectoryListener(DirectoryListener dl) {
		if (dl != null) synchronized(m_Listeners) {
			m_Listeners.remove(dl);
		}
	}
	
	/**
	 * Starts a directory watcher thread
	 * @param considerExistingAsNew If true, all existing files will be broadcast as new entries
	 */
	public synchronized void startWatching(boolean considerExistingAsNew) {
		// A second start while the thread exists is ignored.
		if (m_Thread!=null) return;
		File [] fileArr;
		if (considerExistingAsNew) {
			// An empty baseline makes every file found on the first poll count as added.
			fileArr = new File[0];
		} else {
			fileArr = m_Dir.listFiles();
		}
		m_seenFiles = FileInfo.convertFiles(fileArr);
		m_Thread = new Thread(this);
		m_Thread.start();
	}
	
	/**
	 * Sends a request to stop watching. Will block until operation is complete.
	 */
	public synchronized void stopWatching() {
		if (m_Thread==null) return;
		try {
			// The interrupt ends the poll sleep, and join then blocks until run() has returned.
			m_Thread.interrupt();
			m_Thread.join();
		} catch (InterruptedException ie) {
		}
		m_Thread = null;
		m_seenFiles = null;
	}
	public void run() {
		long readDelay = 1000;
		// On a SecurityException the poll backs off 1, 2, 4, 8, 16 and 32 seconds; the next delay,
		// 64000 ms, exceeds 60000, so the watcher terminates.
		while(!Thread.interrupted()) {
			HashMap newFiles = null;
			try {
				newFiles = FileInfo.convertFiles(m_Dir.listFiles());
				// listFiles gives null when the path is not a readable directory, and convertFiles
				// passes that on.
				if (newFiles == null) {
					broadcastTermination("Not a directory", null);
					return;
				}
			} catch (SecurityException secEx) {
				try {
					Thread.sleep(readDelay);
					readDelay *=2;
					if ((readDelay > MAX_READ_DELAY)) {
						broadcastTermination("Could not read directory", secEx);
						return;
					}						
				} catch (InterruptedException EXC2) {					
					return;
				}
				continue;
			}
			// A successful read resets the back-off.
			readDelay = 1000;
			Iterator newKeys = newFiles.keySet().iterator();
			while(newKeys.hasNext()) {
				String pathname = (String)newKeys.next();
				FileInfo newFI = (FileInfo) newFiles.get(pathname);
				if (m_seenFiles.containsKey(pathname)) {
					FileInfo oldFI = (FileInfo) m_seenFiles.get(pathname);
					// Uses the FileInfo overload of equals: path, modification time, directory
					// flag and length must all match.
					if (!oldFI.equals(newFI)) {
						broadcastChangedFile(newFI.orig);
						// Storing the new snapshot means one change is broadcast once, not on
						// every poll.
						m_seenFiles.put(pathname, newFI);
					}
				} else {
					broadcastNewFile(newFI.orig);
					m_seenFiles.put(pathname,newFI);
				}
			}
			Iterator oldKeys = m_seenFiles.keySet().iterator();
			while(oldKeys.hasNext()) {
				String pathname = (String)oldKeys.next();
				if (!newFiles.containsKey(pathname)) {
					FileInfo oldFI = (FileInfo)m_seenFiles.get(pathname);
					broadcastDeletedFile(oldFI.orig);
					// Removing through the iterator avoids a ConcurrentModificationException on
					// m_seenFiles.
					oldKeys.remove();
				}
			}
			try {
				Thread.sleep(m_Delay);
			} catch (InterruptedException ie) {
				return;
			}
		}
	}
	
	private void broadcastChangedFile(File changedFile) {
		// Callbacks run on the watcher thread while the set is being iterated, so a callback must
		// not add or remove listeners, and a slow one delays the next poll.
		synchronized(m_Listeners) {
			Iterator it = m_Listeners.iterator();
			while (it.hasNext()) {
				DirectoryListener dl = (DirectoryListener)it.next();
				dl.elementChanged(changedFile);
			}
		}
	}
	
	private void broadcastNewFile(File newFile) {
		synchronized(m_Listeners) {
			Iterator it = m_Listeners.iterator();
			while (it.hasNext()) {
				DirectoryListener dl = (DirectoryListener)it.next();
				dl.elementAdded(newFile);
			}
		}
	}
	
	private void broadcastDeletedFile(File removedFile) {
		synchronized(m_Listeners) {
			Iterator it = m_Listeners.iterator();
			while (it.hasNext()) {
				DirectoryListener dl = (DirectoryListener)it.next();
				dl.elementRemoved(removedFile);
			}
		}
	}

	private void broadcastTermination(String message, Exception e) {
		synchronized (m_Listeners) {
			Iterator it = m_Listeners.iterator();
			while(it.hasNext()) {
				DirectoryListener dl = (DirectoryListener) it.next();
				dl.terminated(message, e);
			}
		}
	}
}
