/*
 * Handles posts that act on an inbox named by the numeric uid parameter; flush, done through
 * InboxBuilder, is the only action carried out. Every outcome forwards to the inbox page, with a
 * status attribute on success and an error attribute otherwise. GET requests are redirected to the
 * chains activity page.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.queue.Inbox;
import com.aldetec.bie.persistent.queue.InboxBuilder;
import com.aldetec.toolkit.servlet.ParameterDisplay;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InboxUpdate extends HttpServlet
{
  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);
  }

  protected void doGet (HttpServletRequest request,
                        HttpServletResponse response)
  throws ServletException, java.io.IOException
  {
    response.sendRedirect("/view/activity/chains.bie");
  }


  protected void doPost (HttpServletRequest request,
                         HttpServletResponse response)
  throws ServletException, java.io.IOException
  {
    // Missing parameters become empty strings, so action is never null, and an absent or unknown
    // action does nothing yet still reports success.
    String uid = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("uid"));
    String action = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("action"));
    RequestDispatcher dispatcher = null;
    String statusMsg = "Update Successful";

    try {


      if(action.equals("flush")) {
        Inbox in = InboxBuilder.getInbox(Integer.parseInt(uid));
        in.flush();
      }

      
      
      request.setAttribute("status", statusMsg);
      dispatcher = this.getServletContext().getRequestDispatcher("/view/inbox.bie");
      dispatcher.forward( request, response );
    }
    catch( Exception e ) {
      // Exceptions without a message are logged and shown as a generic error, while ones with a
      // message, e.g. a NumberFormatException from a non-numeric uid, show that message and are
      // not logged.
      if( e.getMessage() == null ){
        SM.warning(e);
        request.setAttribute( "error", "An internal error occurred." );
      }
      else {
        request.setAttribute( "error", e.getMessage() );
      }

      dispatcher = this.getServletContext().getRequestDispatcher("/view/inbox.bie");
      dispatcher.forward( request, response );
      return;
    }
  }
}
