/*
 * Saves a user's mail settings for a system notification from a POST. It loads or creates the
 * notification, sets its user and two mail flags, commits through the Controller singleton and
 * redirects to the view named by the type parameter. Any failure, including a missing or
 * non-numeric id, is wrapped in a ServletException.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.Notification;
import com.aldetec.bie.persistent.SystemNotification;
import com.aldetec.bie.persistent.SystemProfile;
import com.aldetec.bie.persistent.User;

import java.io.IOException;
import java.security.AccessController;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sun.security.action.GetPropertyAction;

public class NotificationPoster extends HttpServlet {
  
  
  private String enc;
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    enc = (String)AccessController.doPrivileged(new GetPropertyAction("file.encoding"));
  } // init

  protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    try {
      String type = req.getParameter("type");
      String OID = req.getParameter("OID");
      
      String ownerOID = req.getParameter("ownerOID");
      
      User user = User.findByOID(Integer.parseInt(req.getParameter("user")));
      
      Notification n = null;
      // An empty OID creates a new notification for the SystemProfile given by ownerOID; otherwise
      // the existing one is loaded and reassigned to the requested user.
      if (OID.equals("")) {
        SystemProfile sp = SystemProfile.findByOID(Integer.parseInt(ownerOID));
        n = SystemNotification.create(sp, user);
      } else {
        n = SystemNotification.findByOID(Integer.parseInt(OID));
      }
      n.setUser(user);
      // Only the exact value true sets a flag, so an absent or unchecked box clears it.
      boolean s = "true".equals(req.getParameter("mailOnCriticalError"));
      n.setMailOnCriticalError(s);
      
      s = "true".equals(req.getParameter("mailOnError"));
      n.setMailOnError(s);
      
      // The commit comes before the redirect, so the values are saved before the next page is
      // requested.
      Controller.getInstance().commit();
      
      // For example, type=profile redirects to /view/profile.bie.
      String redirect = "/view/" + type + ".bie";
      res.sendRedirect(redirect);
    } catch (Exception e) {
      throw new ServletException(e);
    }

  } // doPost
  
} // NotificationPoster
