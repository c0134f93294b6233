/*
 * Runs an embedded FTP server as a BIE listener: the constructor seeds editable default
 * properties, and run creates the root and data directories under the xbotts.home system property,
 * maps the listener properties onto FtpServer configuration keys and starts the server. stop shuts
 * the server down through the engine that run saved. Any failure in run is logged and leaves the
 * engine null, so a later stop does nothing. clone copies only the name and a shifted port; every
 * other property takes the constructor defaults.
 */
package com.aldetec.bie.listeners.ftp;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.listeners.ListenerBase;
import com.aldetec.bie.persistent.privileges.User;
import com.aldetec.toolkit.FileTools;

import java.util.Properties;

import ranab.server.ServerEngine;
import ranab.server.ftp.FtpServer;

/**
 * FTP Listener.
 * 
 */
public class FTPListener extends ListenerBase {
	
	/**
	 * Set only by a successful run; it stays null if startup failed or never happened.
	 */
	ServerEngine serverEngine;
	
	public FTPListener() {
		setName("FTP");
		setDescription("The FTP Listener runs routes based on FTP requests.  PUT requests " +
						"transfer messages to BIE. GET requests retrieve messages from BIE. " +
						"This Listener uses all characters in the filename up to a .(dot) " +
						"or _ (underscore) as the route identifier.");
		setProperty("Port", "5802");
		setProperty("Threads", "5");
		setProperty("PollInterval", "60");
		setProperty("MaxIdleTime", "120");
		setProperty("Host", "127.0.0.1");
	}
	
	public void stop() throws Exception {
		if(serverEngine != null){
			serverEngine.stopServer();
		}
	}
	
	public void run() {
		try {
			SM.info("Starting FTP Listener");
			
			// Both directories must exist before the server starts; if either cannot be created,
			// run logs a warning and returns without starting anything.
			String rootDir = System.getProperty("xbotts.home") + "/data/ftp/FTP_ROOT";
			if(!FileTools.checkAndCreate(rootDir)){
				SM.warning("Could Not Create FTP Root Directory: " + rootDir);
				return;
			}
			
			String dataDir = System.getProperty("xbotts.home") + "/data/ftp/FTP_DATA";
			if(!FileTools.checkAndCreate(dataDir)){
				SM.warning("Could Not Create FTP Data Directory: " + dataDir);
				return;
			}
			
			Properties props = new Properties();				
			
			//global
			props.setProperty("FtpServer.server.config.port", getProperty("Port"));
			props.setProperty("FtpServer.server.config.thread", getProperty("Threads"));
			props.setProperty("FtpServer.server.config.login", getProperty("Threads"));
			props.setProperty("FtpServer.server.config.anonymous", "true");
			props.setProperty("FtpServer.server.config.anonymous.login", getProperty("Threads"));
			props.setProperty("FtpServer.server.config.poll.inverval", getProperty("PollInterval"));
			props.setProperty("FtpServer.server.config.log.size", "1024");
			props.setProperty("FtpServer.server.config.log.flush", "false");
			props.setProperty("FtpServer.server.config.log.level", "1");
			props.setProperty("FtpServer.server.config.root.dir", rootDir);			
			props.setProperty("FtpServer.server.config.idle.time", getProperty("MaxIdleTime"));
			props.setProperty("FtpServer.server.config.data", dataDir);
			props.setProperty("FtpServer.server.config.ip.allow", "false");
			
			//user specific
			User authenticateUser;
			// The admin name is taken from the user stored with OID 1.
			authenticateUser = User.findByOID(1);
			props.setProperty("FtpServer.server.config.admin", authenticateUser.getUserName());
			props.setProperty("FtpServer.server.config.user.manager","ranab.server.ftp.usermanager.PropertiesUserManager");
			props.setProperty("FtpServer.server.config.prop.encrypt", "false");
			
			String host = getProperty("Host");
			// A missing or empty Host property falls back to the loopback address.
			if(host == null || host.equals("")){
				host = "127.0.0.1";
			}
			props.setProperty("FtpServer.server.config.host", host);
			
			serverEngine = FtpServer.startIT(props);
			
		} catch (Exception e) {
			SM.warning("An error occured starting the FTP listener", e);
		}
	}
	
	public Object clone() throws CloneNotSupportedException {
		FTPListener listener = new FTPListener();
		listener.setName(inventNewName(getName()));
		
		// Generate a fresh allocation for any allocated ports.
		int newPort = Integer.parseInt(getProperty("Port")) + 100;
		if (newPort > 65535) newPort = 1046;
		listener.setProperty("Port", newPort + "");

		return listener;
	}
}
