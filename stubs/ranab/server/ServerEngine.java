/*
 * Stand-in for ranab.server.ServerEngine, the running server of the embedded FTP server library
 * the FTP listener was built on (no registry serves it). Only the member FTPListener calls:
 * stopServer stops the Apache FtpServer that ranab.server.ftp.FtpServer.startIT started.
 */
package ranab.server;

public class ServerEngine {

    private org.apache.ftpserver.FtpServer server;

    public ServerEngine(org.apache.ftpserver.FtpServer server) {
        this.server = server;
    }

    public void stopServer() {
        server.stop();
    }
}
