package com.aldetec.bie.persistent.privileges;

import com.aldetec.bie.commons.messaging.ManagementFacade;
import com.aldetec.bie.commons.messaging.ManagementFacadeFactory;

import javax.management.MBeanServerFactory;

/**
 * Keeps the messaging provider's security state in step with BIE's users and roles. Outside the
 * server, as in the command-line installer, there is no provider to tell and nothing is done.
 */
public class SystemSynch {

  public static void addRole( Role role ) throws Exception {
    ManagementFacade facade = facade();
    if (facade != null)
      facade.addRole( role.getName() );
  }

  public static void addUser( User user ) throws Exception {
    ManagementFacade facade = facade();
    if (facade != null)
      facade.addUser( user.getUserName(), null, null );
  }

  public static void removeUser( User user ) throws Exception {
    ManagementFacade facade = facade();
    if (facade != null)
      facade.removeUser( user.getUserName() );
  }

  /**
   * A resource needs nothing here: a queue's security is read from the roles that include its
   * resource when the queue is created.
   */
  public static void addResource( Resource resource ) {
  }

  private static ManagementFacade facade() {
    if (MBeanServerFactory.findMBeanServer( null ).isEmpty())
      return null;
    return ManagementFacadeFactory.newInstance().newManagementFacade();
  }
}
