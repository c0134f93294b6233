/*
 * Fetches one named file from the watched FTP directory, derives a route key from its name, sends
 * the bytes to that route and can delete the remote copy afterwards. perform always returns true,
 * so the owner never re-queues this task. On failure it instead drops the name from the owner's
 * seen set, so the next listing schedules a fresh download.
 */
package com.aldetec.bie.listeners.ftpwatch;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.privileges.SneakyUser;
import com.aldetec.xbotts.client.api.server.ServerRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadTask implements FTPWatcherTask {
	
	protected String filename;
	
	public DownloadTask(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public String toString() {
		return super.toString()
				+ "["
				+ filename
				+ "]";
	}

	public boolean perform(FTPWatcherListener owner) {
		String host = owner.getProperty("Host");
		String user = owner.getProperty("Username");
		String password = owner.getProperty("Password");
		String dir = owner.getProperty("DirectoryPath");
		String useActive = owner.getProperty("UseActiveTransfer");
		FTPClient ftpc = null;
		
		try {
			// The route key is group 2: after any leading non-word characters, it is the first run
			// of characters that are not underscore, caret or dot. So "orders_2.xml" gives
			// "orders" and ".cfg" gives "cfg".
			String patternStr = "(\\W*)([^_^\\.]+)";
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher = pattern.matcher(filename);
			boolean matchFound = matcher.find();
			
			if (!matchFound) {
				SM.debug("Skipping non-matching file " + filename);
				return true;
			}
			
			String routeKey = matcher.group(2);
			SM.debug("Downloading " + dir + "/" + filename);
			ftpc = new FTPClient(host, owner.getPort());
			ftpc.setTimeout(owner.getTimeout());
			// new Boolean(String) is true only for "true" in any letter case, so any other value
			// selects passive mode.
			if(new Boolean(useActive).booleanValue()==true)
				ftpc.setConnectMode(FTPConnectMode.ACTIVE);
			else
				ftpc.setConnectMode(FTPConnectMode.PASV);
			ftpc.user(user);
			ftpc.password(password);
			ftpc.chdir(dir);
			byte data[] = ftpc.get(filename);
			
			SM.info("Sending " + data.length + " FTPed bytes of '" + filename + "' to route: " + routeKey);
			
			// The request is sent with the SneakyUser credentials, not the FTP login.
			ServerRequest sr = new ServerRequest(data, routeKey);
			sr.setUsername(SneakyUser.instance().getUsername());
			sr.setPassword(SneakyUser.instance().getPassword());
			sr.send();
			// with Delete true the sent file is deleted on the server; a failed delete is reported,
			// and the file, still seen, is not sent again
			if(new Boolean(owner.getProperty("Delete")).booleanValue()==true) {
				try {
					ftpc.delete(filename);
				} catch (Exception e) {
					owner.reportException(e);
				}
			}
		} catch (Exception e) {
			owner.reportException(e);
			// forget the file, so the next watch finds it again and retries it
			owner.seenFiles.remove(filename);
			return true;
		} finally {
			try {
				ftpc.quit();
			} catch (Exception x) {}
		}
		
		return true;
	}
	
}
