/*
 * Stand-in for ranab.server.ftp.FtpServer, the embedded FTP server the FTP listener was built on
 * (no registry serves it). Only the member FTPListener calls: startIT starts an Apache FtpServer
 * from the "FtpServer.server.config." properties FTPListener sets. host, port, idle.time (s),
 * thread, login, anonymous and anonymous.login set the listener and its connections; the users
 * are kept in a properties file in the data directory (the properties user manager the listener
 * names), admin is its admin user, prop.encrypt "false" keeps passwords in clear. Anonymous users
 * work in root.dir and may upload there. log.*, poll.inverval and ip.allow have no counterpart.
 */
package ranab.server.ftp;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import ranab.server.ServerEngine;

public class FtpServer {

    private static final String PREFIX = "FtpServer.server.config.";

    private static String config(Properties props, String key) {
        return props.getProperty(PREFIX + key);
    }

    private static int number(Properties props, String key) {
        return Integer.parseInt(config(props, key));
    }

    public static ServerEngine startIT(Properties props) throws Exception {
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(config(props, "host"));
        listener.setPort(number(props, "port"));
        listener.setIdleTimeout(number(props, "idle.time"));

        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setMaxThreads(number(props, "thread"));
        connections.setMaxLogins(number(props, "login"));
        connections.setAnonymousLoginEnabled("true".equals(config(props, "anonymous")));
        connections.setMaxAnonymousLogins(number(props, "anonymous.login"));

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        File userFile = new File(config(props, "data"), "user.properties");
        userFile.createNewFile();
        users.setFile(userFile);
        users.setAdminName(config(props, "admin"));
        if ("false".equals(config(props, "prop.encrypt"))) {
            users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        }
        UserManager userManager = users.createUserManager();
        if (connections.isAnonymousLoginEnabled() && !userManager.doesExist("anonymous")) {
            BaseUser anonymous = new BaseUser();
            anonymous.setName("anonymous");
            anonymous.setHomeDirectory(config(props, "root.dir"));
            anonymous.setAuthorities(Arrays.asList(new Authority[] {new WritePermission()}));
            userManager.save(anonymous);
        }

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setConnectionConfig(connections.createConnectionConfig());
        factory.setUserManager(userManager);
        org.apache.ftpserver.FtpServer server = factory.createServer();
        server.start();
        return new ServerEngine(server);
    }
}
