/*
 * Static checks that decide whether a user may log in, is an administrator, or may use a resource
 * or an inbox. The String-based entry points look up the user and any resource, then delegate to
 * the object-based overloads. They turn any exception into false. Resource access needs some role
 * that includes both the resource and the user. The role with OID 1 counts as including every
 * resource and is also the administrator role. Inboxes are checked by ownership rather than by
 * roles.
 */
package com.aldetec.bie.persistent.privileges;

import com.aldetec.bie.persistent.queue.Inbox;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * utilty methods for privileges checking
 */
public class Privileges {

  private static Map username_resource = new HashMap();

  public static void cleanCache() {
    username_resource = new HashMap();
  }

  public static boolean authenticate( String username, String password ) {
    try {
      // Any exception, including one from the lookup, yields false; the user must be active and
      // must also match the passphrase.
      User u = User.findByName(username);
      if (u.isActive() && u.checkPassphrase(password)) {
        return true;
      }
      else {
        return false;
      }
    }
    catch( Exception sqle ) {
      return false;
    }
  }

  public static boolean isAdministrator( String username ) {
    try {
      return isAdministrator( User.findByName( username ) );
    }
    catch( Exception e ) {
      return false;
    }
  }

  public static boolean isAdministrator( User user ) {
    try {
      // Administrators are the members of the role with OID 1, as decided by checkPrivileges(Role,
      // User).
      return checkPrivileges( Role.findByOID( 1 ), user );
    }
    catch( Exception e ) {
      return false;
    }
  }

  public static boolean checkPrivileges( String username, String chainName ) {
    try {
      if (!checkPrivileges( User.findByName( username ),
                            ResourceFactory.findByName( chainName, ResourceDescriptor.CHAIN ) ))
        return false;
      return true;
    }
    catch( Exception e ) {
      return false;
    }
  }

  public static boolean checkPrivileges(String username, Inbox i) {
    try {
      if (!checkPrivileges( User.findByName( username ),
                            i ))
        return false;
      return true;
    }
    catch( Exception e ) {
      return false;
    }
  }

  /** checks if any of the user roles include the resouce
   */
  public static boolean checkPrivileges( User user, Resource resource ) throws SQLException,
                                                                               IOException {
    try {
      // A role grants access only if it includes the resource and the user together; a user in
      // role A and a resource only in role B gives no access.
      ArrayList roles = Role.findAll();
      Iterator it = roles.iterator();
      while (it.hasNext()) {
        Role role = (Role)it.next();
        if (Privileges.checkPrivileges( role, resource )) {
          if (Privileges.checkPrivileges( role, user ))
            return true;
        }
      }
      if (isAdministrator( user ))
        return true;
      return false;
    }
    catch( Exception e ) {
      return false;
    }
  }

  public static boolean checkPrivileges( User user, Inbox inbox ) throws SQLException,
                                                                               IOException {
  	// Access requires an owner type of exactly "User" with the same OID as this user; inboxes with
  	// any other owner type are open only to administrators.
  	if ((inbox.getOwnerType().equals("User") && inbox.getOwnerOID()==user.getOID()) ||
  		isAdministrator(user))
 			return true;	
 		return false;                                       
  }

  public static boolean checkPrivileges( Role role, User user ) throws SQLException,
                                                                       IOException {
    return role.isUserIncluded( user.getOID() );
  }

  public static boolean checkPrivileges( Role role, Resource resource ) throws SQLException,
                                                                               IOException {
    // Role OID 1 includes every resource, which matches its use as the administrator role in
    // isAdministrator.
    if (role.getOID() == 1)
      return true;
    if (role.isResourceIncluded( resource.getOID() ))
      return true;
    return false;
  }

}
