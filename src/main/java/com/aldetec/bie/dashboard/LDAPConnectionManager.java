package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.privileges.Resource;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;
import com.novell.ldap.LDAPConnection;

import java.util.ArrayList;

public class LDAPConnectionManager {
	
    private static LDAPConnectionManager ldapConnectionManager = new LDAPConnectionManager();
    static ArrayList ldapConnections = new ArrayList();
	
	private LDAPConnectionManager() {
	}
	
	public static LDAPConnectionManager getInstance()
	{
	    return ldapConnectionManager;
	}
	
	public static ArrayList getAvailableConnections()
		throws Exception
	{
		ArrayList allResources = ResourceFactory.findAll(ResourceDescriptor.LDAP_CONNECTION);
		ArrayList allLdapConnections = new ArrayList();
		
		for(int i=0;i<allResources.size();i++) {
			Resource resource = (Resource) allResources.get(i);
			String connName = resource.getName();
			String host = resource.getProperty("ldapHost");
			String loginDN = resource.getProperty("loginDN");
			String port = resource.getProperty("ldapPort");
			int ldapPort = port == null ? LDAPConnection.DEFAULT_PORT : Integer.parseInt(port);
			String password = resource.getProperty("password");

			LDAPConnector lc = new LDAPConnector(connName, host, loginDN, password, ldapPort);
			allLdapConnections.add(lc);
		}
		
		return allLdapConnections;
	}
	
	/**
	* Returns a connection looked up by its resource name.
	*  
	* @param connName
	* @throws Exception Return if any error happens.
	*/
	public static LDAPConnector getConnection(String connName)
	throws Exception
	{
		try {
			Resource resource = ResourceFactory.findByName(connName, ResourceDescriptor.LDAP_CONNECTION);
			
			String host = resource.getProperty("ldapHost");
			String loginDN = resource.getProperty("loginDN");
			String port = resource.getProperty("ldapPort");
			int ldapPort = port == null ? LDAPConnection.DEFAULT_PORT : Integer.parseInt(port);
			String password = resource.getProperty("password");
			
			return new LDAPConnector(connName, host, loginDN, password, ldapPort);
		}
		catch(Exception gce) {
			throw new Exception( "Error getting connection by name: " +connName);
		}
	}
	
	/**
	 * Returns a list of connection names, 'connName' property.
	 *  
	 * @throws Exception Return if any error happens.
	 */
	public static ArrayList getListConnName()
		throws Exception
	{
		ArrayList connections = new ArrayList();
		
		try {
			ArrayList resources = ResourceFactory.findAll(ResourceDescriptor.LDAP_CONNECTION);
			for(int i = 0; i < resources.size(); i++) {
				Resource r = (Resource) resources.get(i);
				String connName = r.getProperty("connName");

				connections.add(connName);
			}
			return connections;
		}
		catch(Exception gle) {
			throw new Exception( "Error getting a list of connection names." );
		}
	}	
	
	/**
	 * Adds a connection with the resource name connName and no properties.
	 *  
	 * @param connName
	 * @throws Exception Return if any error happens.
	 */
	public synchronized static void addConnector(String connName)
		throws Exception
	{
		try {
			ResourceFactory.createResource(connName, ResourceDescriptor.LDAP_CONNECTION);
		}
		catch(Exception ace) {
		    throw new Exception( "Error adding connection with name: " +connName +" that has no properties");
		}
	}

	/**
	 * Adds a connection to the connector table filling in the 'connName' property. No port is stored.
	 * Errors are logged and rethrown.
	 * 
	 * @param connName
	 */
	public synchronized static void addConnector(String connName, String host, String loginDN, String password)
		throws Exception
	{
		try {

			Resource resource = ResourceFactory.createResource(connName, ResourceDescriptor.LDAP_CONNECTION);
		
			resource.setProperty("connName", connName);
			resource.setProperty("ldapHost", host);
			resource.setProperty("loginDN", loginDN);
			resource.setProperty("password", password);
			resource.commitObject();
			
		}
		catch(Exception re) {
			SM.debug("Unable to add LDAP connection to database.");
			throw new Exception("Error adding connection with name: " +connName);
		}
	}
	
	/**
	 * Adds a connection including its port to the connector table with connName filled in connName field.
	 * Errors are logged and rethrown as unchecked exceptions.
	 * 
	 * @param connName
	 */
	public synchronized static void addConnector(String connName, String host, String loginDN, String password, int ldapPort) 
	{

		try {
			Resource resource = ResourceFactory.createResource(connName, ResourceDescriptor.LDAP_CONNECTION);
		
			resource.setProperty("connName", connName);
			resource.setProperty("ldapHost", host);
			resource.setProperty("loginDN", loginDN);
			resource.setProperty("password", password);
			resource.setProperty("ldapPort", Integer.toString(ldapPort));
			resource.commitObject();
			
		}
		catch(Exception re) {
			SM.debug("Unable to add LDAP connection to database.");
			throw new RuntimeException("Error adding connection with name: " +connName, re);
		}
	}
	
	/**
	 * Delete a connection with connName.
	 * 
	 * @param connName
	 * @throws Exception Return if any error happens.
	 */
	public synchronized static void deleteConnector(String connName)
		throws Exception
	{
		try {
			Resource resource = ResourceFactory.findByName(connName, ResourceDescriptor.LDAP_CONNECTION);
			resource.remove();
		}
		catch(Exception dce) {
			throw new Exception("Error deleting connection with name: "+connName);
		}
	}
	
	/**
	 * Edit a specified connection. Errors are logged and rethrown as unchecked exceptions.
	 * 
	 * @param connName
	 * @param host
	 * @param loginDN
	 * @param password
	 * @param ldapPort
	 */
	public synchronized static void editConnector(String connName, String host, String loginDN, String password, int ldapPort)
	{
		try {
			Resource resource = ResourceFactory.findByName(connName, ResourceDescriptor.LDAP_CONNECTION);
			
			resource.setProperty("ldapHost", host);
			resource.setProperty("loginDN", loginDN);
			resource.setProperty("password", password);
			resource.setProperty("ldapPort", Integer.toString(ldapPort));
			resource.commitObject();
		}
		catch(Exception re) {
			SM.debug("Unable to edit LDAP connection in database.");
			throw new RuntimeException("Error editing connection with name: " +connName, re);
		}
	}

}
