package com.aldetec.bie.listeners.directorywatcher;

import java.io.File;

/**
 * Receives the events broadcast by a DirectoryWatcher.
 */
public interface DirectoryListener {
	
	/**
	 * An element has been added to the directory
	 * @param f The file
	 */
	public void elementAdded(File f);
	
	/**
	 * An element has been removed from the directory
	 * @param f The file
	 */
	public void elementRemoved(File f);
	
	/**
	 * An element has been changed in the directory
	 * @param f The file
	 */
	public void elementChanged(File f);
	
	/**
	 * The Directorywatcher has died abnormally
	 * @param message The message describing the death
	 * @param e The exception causing the death
	 */
	public void terminated(String message, Exception e);
}
