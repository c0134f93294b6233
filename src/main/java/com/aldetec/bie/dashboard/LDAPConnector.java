/*
 * Wraps one Novell JLDAP connection together with the host, port, login DN and password it needs.
 * Callers set these through a constructor or the setters, call connect to open and bind, pass
 * requests through sendRequest, and end with disconnect. Every library failure is rethrown as a
 * plain Exception that carries only a fixed message.
 */
package com.aldetec.bie.dashboard;

import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPConstraints;
import com.novell.ldap.LDAPMessage;
import com.novell.ldap.LDAPMessageQueue;

public class LDAPConnector {
    /**
     * Created along with the object and reused by connect, sendRequest and disconnect, so each
     * instance drives a single connection.
     */
    LDAPConnection lc = new LDAPConnection();
    int ldapPort = LDAPConnection.DEFAULT_PORT;
    int ldapVersion = LDAPConnection.LDAP_V3;
    /**
     * Host, DN and password start empty, so with the single-argument constructor they must be set
     * before connect.
     */
    String ldapHost = "";
    String loginDN = "";
    String password = "";
    String connName = "";

    // constructors
    public LDAPConnector(String connName){
        this.connName = connName;
    }
    public LDAPConnector(String connName, String host, String loginDN, String password){
        this.connName = connName;
        this.ldapHost = host;
        this.loginDN = loginDN;
        this.password = password;
    }
    public LDAPConnector(String connName, String host, String loginDN, String password, int ldapPort){
        setLdapPort(ldapPort);
        this.connName = connName;
        this.ldapHost = host;
        this.loginDN = loginDN;
        this.password = password;
    }

    // setters and getters

    public void setConnName(String connName){
        this.connName = connName;
    }
    public String getConnName(){
        return connName;
    }
    public void setLdapPort(int port){
        this.ldapPort = port;
    }
    public void setLdapHost(String host){
        this.ldapHost = host;
    }
    public void setPassword(String password){
        this.password = password;
    }
    public int getLdapPort(){
        return ldapPort;
    }
    public String getLdapHost(){
        return ldapHost;
    }
    public String getPassword(){
        return password;
    }
    public String getLoginDN(){
        return loginDN;
    }
    public void setLoginDN(String dn){
        this.loginDN = dn;
    }

    // connect/disconnect/request
    public void connect() throws Exception{
        try{
            lc.connect(ldapHost, ldapPort);
            // Binds with LDAP version 3 once the socket is open; the password is sent as its UTF-8
            // bytes.
            lc.bind(ldapVersion, loginDN, password.getBytes( "UTF8" ));
        }catch(Exception e){
            // The caught exception is dropped, so callers get the same message whether the connect
            // or the bind failed.
            throw new Exception("Error connecting or authenticating to LDAP server.");
        }
    }
    public void disconnect()throws Exception{
        try{
            lc.disconnect();
        }catch(Exception e){
            throw new Exception("Error disconnecting from LDAP server.");
        }
    }
    public LDAPMessageQueue sendRequest(LDAPMessage request, LDAPMessageQueue queue, LDAPConstraints cons)throws Exception{
        try{
            // Needs a prior connect; the caller's queue and constraints go to the library
            // unchanged, and the library's returned queue is handed back.
            return lc.sendRequest(request, queue, cons);
        }catch (Exception le){
            throw new Exception("Error sending request to LDAP server.");
        }
    }
}
