package com.aldetec.bie.commons.messaging;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.privileges.Resource;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;
import com.aldetec.bie.persistent.privileges.Role;
import com.aldetec.xbotts.Utility.XMLTools;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Facade which manages JMS queues, users and roles on a JBoss server through
 * its management MBeans.
 * 
 * @see ManagementFacade
 */
public class JBossJMSManagementFacade implements ManagementFacade
{
  protected JMSManagementConfig configuration = null;
 
  /**
   * Runs its setup on the first call only. Once server is set, every later call returns at once.
   */
  private void init() 
    throws Exception
  {
    if(server != null)
      return;
    List mBeanServers = MBeanServerFactory.findMBeanServer(null);
    // Uses the first MBean server registered in this JVM. If none is registered, get(0) throws an
    // IndexOutOfBoundsException.
    server = (MBeanServer) mBeanServers.get(0);
    jndiContext = new InitialContext();
    configuration = JMSManagementConfigFactory.newInstance();  
  }
  
  Context                     jndiContext = null;
  QueueConnectionFactory      queueConnectionFactory = null;
  MBeanServer server = null;
  
  /**
   * Finds the roles that include the workflow resource of the given queue.
   * @param queueName name of the queue and its workflow resource
   * @return A list of Role objects
   */
  protected List getRolesForQueue(String queueName){

    // Stays empty when the queue has no workflow resource or on SQL errors, so the queue then gets
    // a security element with no roles. Errors reading the database properties are rethrown.
    ArrayList rolesIn = new ArrayList();  
    try{
      
      Resource qres = ResourceFactory.findByName(queueName, ResourceDescriptor.WORKFLOW);
      
      Iterator it = Role.findAll().iterator();  
      while(it.hasNext()){
        
        Role r = (Role)it.next();
        SM.debug("found role " + r.getName());
        // A role is kept when its included resources contain the OID of this queue's workflow
        // resource.
        if(r.isResourceIncluded(qres.getOID())){
          SM.debug("adding role " + r.getName());
          rolesIn.add(r);
        }
      }
    } catch(SQLException e){
      // Only SQL and IO errors are caught here. Other exceptions propagate to the caller.
      SM.warning("Cannot access database for roles/resources", e);
    } catch(IOException e){
      SM.warning("Cannot access database properties for roles/resources", e);
      throw new RuntimeException("Cannot access database properties for roles/resources", e);
    }

    return rolesIn;
  }
  /**
   * JBoss specific
   */
  public void addRole(String name)
      throws Exception
  {
      init();
      // The MBean operation is matched by name and signature, so the argument array and the
      // type-name array must agree in length and order.
      server.invoke(configuration.getStateManager(), "addRole",
              new Object[] {name },
              new String[] { "java.lang.String" });
  }

  /**
   * JBoss specific.  Adds the user to the role on the JMS server.
   */
  public void addUserToRole(String roleName, String user)
      throws Exception
  {
      init();        
      server.invoke(configuration.getStateManager(), "addUserToRole",
              new Object[] { roleName, user },
              new String[] { "java.lang.String", "java.lang.String" });
  }

  /**
   * JBoss specific.  Creates the queue and grants its roles read and write access.
   */
  public void createQueue(String queueName)
      throws Exception
  {
      init();

      List roles = getRolesForQueue(queueName);
      SM.debug("Creating queue " + queueName);
      // The queue is created before its security is set. If addDestination fails, the queue still
      // exists.
      server.invoke(configuration.getDestinationManager(), "createQueue",
              new Object[] { queueName },
              new String[] { "java.lang.String" });
      
      SM.debug("Looking up queue security policy");
      Document doc = XMLTools.getEmptyDocument();
      Element sec = doc.createElement("security");
      doc.appendChild(sec);
      Iterator it = roles.iterator();
      while(it.hasNext()){
        Role r = (Role)it.next();
        Element re = doc.createElement("role");
        re.setAttribute("name", r.getName());
        // Every matching role can read and write the queue but not create it.
        re.setAttribute("read", "true");
        re.setAttribute("write", "true");
        re.setAttribute("create", "false");
        sec.appendChild(re);
        SM.debug("Adding role '" + r.getName() + "' to queue '" + queueName + "'");
      }
      
      SM.debug("Setting security configuration on new queue");
      SM.debug("security=" + XMLTools.serializeToString(sec));
      // The DOM element itself is passed, so the signature names org.w3c.dom.Element.
      server.invoke(configuration.getSecurityManager(), "addDestination",
          new Object[] { queueName, sec },
          new String[] { "java.lang.String", "org.w3c.dom.Element" });
  }
  /**
   * JBoss specific.  Destroys the named queue.
   */
  public void destroyQueue(String queueName)
      throws Exception
  {
      init();
      // This local config replaces the field for this call and is fetched again from the factory.
      JMSManagementConfig configuration = JMSManagementConfigFactory.newInstance();
      server.invoke(configuration.getDestinationManager(), "destroyQueue",
              new Object[] { queueName },
              new String[] { "java.lang.String" });
  }
  /**
   * JBoss specific.
   */
  public void removeRole(String name)
      throws Exception
  {
      init();
      server.invoke(configuration.getStateManager(), "removeRole",
              new Object[] { name }, new String[] { "java.lang.String" });
  }

  /**
   * JBoss specific
   */
  public void removeUserFromRole(String roleName, String user)
      throws Exception
  {
      init();
      server.invoke(configuration.getStateManager(), "removeUserFromRole",
          new Object[] { roleName, user },
          new String[] { "java.lang.String", "java.lang.String" });
  }

  /**
   * JBoss specific.
   */
  public void addUser(String name, String password, String clientID)
      throws Exception
  {
      init();
      server.invoke(configuration.getStateManager(), "addUser",
          new Object[] { name, password, clientID },
          new String[] { "java.lang.String", "java.lang.String", "java.lang.String" });
  }

  /**
   * JBoss specific.
   */
  public void removeUser(String name)
      throws Exception
  {
      init();
      server.invoke(configuration.getStateManager(), "removeUser",
          new Object[] { name }, new String[] { "java.lang.String" });
  }
  
  /**
   * Checks whether the queue is bound in JNDI.
   * 
   * @return true if the queue exists.
   */
  public boolean queueExists(String name)
    throws Exception
  {
    init();
    Queue queue = null;
    try {
      // Queues are looked up under the "queue/" prefix, for example "orders" becomes
      // "queue/orders".
      queue = (Queue) jndiContext.lookup("queue/" + name);
      return (queue != null);
    } catch (NameNotFoundException nnfe) {
      // Only a missing name counts as absent. Other naming errors propagate to the caller.
      return false;
    }
  }
}
