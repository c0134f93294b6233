/*
 * Lists the watched FTP directory once its due time has passed, schedules a download for every
 * visible file not yet seen, and then queues the next watch one interval later.
 */
package com.aldetec.bie.listeners.ftpwatch;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;

public class WatchTask implements FTPWatcherTask {

	protected long notBeforeTimestamp;
	
	
	public WatchTask(long notBeforeTimestamp) {
		super();
		this.notBeforeTimestamp = notBeforeTimestamp;
	}

	public long getNotBeforeTimestamp() {
		return notBeforeTimestamp;
	}

	public void setNotBeforeTimestamp(long notBeforeTimestamp) {
		this.notBeforeTimestamp = notBeforeTimestamp;
	}
	
	public String toString() {
		return super.toString()
				+ "["
				+ notBeforeTimestamp
				+ "]";
	}

	public boolean perform(FTPWatcherListener owner) {
		// Not yet due: returning false makes the owner re-queue this task, so the check repeats
		// about once per second.
		if (System.currentTimeMillis() < notBeforeTimestamp) {
			return false;
		}
		
		String host = owner.getProperty("Host");
		String user = owner.getProperty("Username");
		String password = owner.getProperty("Password");
		String dir = owner.getProperty("DirectoryPath");
		owner.getProperty("Port");
		String useActive = owner.getProperty("UseActiveTransfer");
		FTPClient ftpc = null;
		
		try {
			ftpc = new FTPClient(host, owner.getPort());
			ftpc.setTimeout(owner.getTimeout());
			if(new Boolean(useActive).booleanValue()==true)
				ftpc.setConnectMode(FTPConnectMode.ACTIVE);
			else
				ftpc.setConnectMode(FTPConnectMode.PASV);
			ftpc.user(user);
			ftpc.password(password);
			ftpc.chdir(dir);
			String files[] = ftpc.dir();
			
			// Pruning runs before scheduling, so names that left the directory and came back are
			// scheduled again in this same listing.
			owner.updateFileList(files);
			
			for (int i = 0; i < files.length; i++) {
				// skip hidden files
				if (files[i].startsWith(".")) continue;
				owner.scheduleDownload(files[i]);
			}
		} catch (Exception e) {
			owner.reportException(e);
		} finally {
			try {
				ftpc.quit();
			} catch (Exception x) {}
		}
		
		// This runs after the finally block, so a failed listing still schedules the next watch
		// and polling does not stop.
		owner.scheduleNextUpdate();
		return true;
	}
}
