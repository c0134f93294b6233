/*
 * Servlet that deletes, adds or edits a user from posted form fields and then forwards to a view,
 * while GET just redirects to the user list. The 'action' field picks the branch for each POST.
 * Add and edit check input through the default UserPolicy plus local checks, write through the
 * persistent User object and clear the privilege cache, which any failure clears too. Errors
 * become a request 'error' attribute and a forward to the error target; the targets for add, edit
 * and errors come from request fields that default to the user list and must pass the forward
 * check.
 */
package com.aldetec.bie.dashboard.security;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.dashboard.DataValidator;
import com.aldetec.bie.dashboard.DeleteConnection;
import com.aldetec.bie.persistent.SystemNotification;
import com.aldetec.bie.persistent.privileges.Privileges;
import com.aldetec.bie.persistent.privileges.SystemSynch;
import com.aldetec.bie.persistent.privileges.User;
import com.aldetec.toolkit.StringTools;
import com.aldetec.toolkit.servlet.ParameterDisplay;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserUpdate extends HttpServlet
{
  /**
   * Sentinel password: adding a user with it is refused, and an edit whose two password fields
   * both hold it leaves the stored passphrase unchanged.
   */
  public static final String jspCoverPassword = "ldmepgimnrk";

  public void init(ServletConfig config) throws ServletException
  { super.init(config); }

  private int checkID(String ident) throws Exception
  {
    if (DataValidator.isPositiveInteger(ident)) return Integer.parseInt(ident);
    throw new Exception("The ID was not an positive integer. Action failed");
  } // checkID

  private String checkName(String name) throws Exception
  {
    if (!DataValidator.isCharStartAlphanumeric(name))
    { throw new Exception("The name must contain only alphanumeric characters ('a'-'z', 'A'-'Z', '0'-'9', '_'), and must start with a letter ('a'-'z', 'A'-'Z')."); }
    return name;
  } // checkName

  /**
   * True only when both are non-empty and equal; e.g. ('abc123','abc123') passes, while ('','')
   * fails, so an edit must always send a password pair, the sentinel pair when the passphrase
   * should stay.
   */
  private boolean checkPasswords(String pass1, String pass2)
  {
    if ((StringTools.isNullOrEmpty(pass1)) ||
        (StringTools.isNullOrEmpty(pass2)) ||
        (!pass1.equals(pass2)))
       return false;
    else return true;
  } // checkPasswords

  private String checkEmail(String email) throws Exception
  {
    if ( email.equals("") ) return email;
    if ( DataValidator.isValidEmail(email) ) return email;
    throw new Exception("Email address is invalid");
  } // checkEmail



  protected void doGet(HttpServletRequest request, HttpServletResponse response)
     throws ServletException, IOException
  { response.sendRedirect ("/view/users.bie"); }

  protected void doPost(HttpServletRequest request, HttpServletResponse response)
     throws ServletException, IOException
  {
    response.setContentType("text/html");

    String id = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("id"));
    String action = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("action"));
    String username = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("username"));
    String password = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("password"));
    String password2 = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("password2"));
    String emailAddress = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("email"));
    String description = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("description"));
    String status = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("status"));

    String sys_errorForward = ParameterDisplay.getParameter("sys_errorForward", "/view/users.bie", request);
    String sys_successForward = ParameterDisplay.getParameter("sys_successForward", "/view/users.bie", request);

    int oid;
    User user = null;
    String error = "";
    RequestDispatcher rd = null;

    try
    {
      // User 1 cannot be deleted; its notifications are removed before the user itself, and this
      // branch forwards to the fixed user list rather than the success target.
      if (action.equals("del"))
      {
        oid = checkID(id);
        if (oid == 1) throw new Exception("The admin user can not be removed");
	user = User.findByOID(oid);
	SystemNotification.removeByUserOID(oid);
	user.remove();
	SystemSynch.removeUser(user);
        rd = getServletContext().getRequestDispatcher("/view/users.bie");
        rd.forward(request, response);
      }
      else
      {
	if (action.equals("add"))
	{
          UserPolicy up = UserPolicy.getDefaultUserPolicy();
          up.validateUsername(username);
          up.validatePassword(password);
          up.validateEmail(emailAddress);
          // Checked after the policy rules, so a policy error is reported first; the sentinel must
          // be refused here because on edit it means keep the old passphrase.
          if (password.equals(jspCoverPassword))
	   throw new Exception(jspCoverPassword+" is a reserved password. Please choose another");
	  if (!checkPasswords(password,password2))
	    throw new Exception("The passwords do not match"); 
	  user = User.create(username,password);
	  user.setEmailAddress(emailAddress);
	  user.setName(description);
	  if (status.equals("ACTIVE"))
            user.activate();
	  else 
            user.deactivate();
	  SystemSynch.addUser(user);
          user.commitObject();
	}
	else
	{
          // Any action other than 'del' or 'add', including a missing one, edits the user with
          // this ID.
          oid = checkID(id);
          if (!checkPasswords(password,password2))
            throw new Exception("The passwords do not match");
          UserPolicy up = UserPolicy.getDefaultUserPolicy();
          up.validatePassword(password);
          up.validateEmail(emailAddress);

	  user = User.findByOID(oid);
	  if (!password.equals(jspCoverPassword)) user.setPassphrase(password);
	  // Clearing the address also drops the user's notifications.
	  if (StringTools.isNullOrEmpty(emailAddress))
	    com.aldetec.bie.persistent.SystemNotification.removeByUserOID(oid);
	  user.setEmailAddress(emailAddress);
	  user.setName(description);
	  // User 1 keeps its active state whatever status is posted.
	  if (oid != 1)
	  {
	    if (status.equals("ACTIVE"))
              user.activate();
	    else
              user.deactivate();
	  } // if oid
	  user.commitObject();
        } // else
        com.aldetec.bie.persistent.privileges.Privileges.cleanCache();
        request.setAttribute("status","Update Successful");
        // This throw is inside the try, so a rejected success target is reported through the error
        // path below with 'Invalid forward target' as the message.
        if (!DeleteConnection.isSafeForward(sys_successForward)) throw new ServletException("Invalid forward target");
        rd = getServletContext().getRequestDispatcher(sys_successForward);
        rd.forward(request, response);
      } // else
    } catch (Exception e) {
      com.aldetec.bie.persistent.privileges.Privileges.cleanCache();
      // If the response is already committed, for instance by a forward that then failed, a second
      // forward is not possible, so the exception is rethrown wrapped instead.
      if (response.isCommitted()) throw new ServletException(e);
      if (e.getMessage() == null) {
      	SM.info("Caught non-error-message exception handling update?");
      	SM.warning(e);
      	request.setAttribute("error","An internal error occurred.");
      }
      else {
      	request.setAttribute("error",e.getMessage());
      }
      // Unlike the check on the success target, a rejection here escapes doPost.
      if (!DeleteConnection.isSafeForward(sys_errorForward)) throw new ServletException("Invalid forward target");
      rd = getServletContext().getRequestDispatcher(sys_errorForward);
      rd.forward(request, response);
    }
  }
}
