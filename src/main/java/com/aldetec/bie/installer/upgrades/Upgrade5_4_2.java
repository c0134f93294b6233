/*
 * Moves an installation to 5.4.2 with the version record as its only database change: version
 * 5.4.2 is stored, the Controller is committed, and then it is released. Progress messages and any
 * stack trace are written to the supplied writer. The commit outcome is kept in a flag instead of
 * being returned from the catch, so release is attempted even after a failed commit. backup does
 * nothing, getFileUpdateList gives a fixed list of seventy-seven paths, mostly dashboard pages
 * plus a docs file, a jar and a translation data file, and getRemovedFileList gives an empty list.
 */
package com.aldetec.bie.installer.upgrades;

import com.aldetec.bie.installer.Upgrade;
import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.Version;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Upgrade5_4_2 implements Upgrade {

  /**
   * Same shape as the other upgrade steps: record the version, then commit and release the
   * Controller. Only a version or commit failure returns false.
   */
  public boolean execute(PrintWriter pw, Map configuration) {
    String tmp = (String)configuration.get("temp");
    Matcher matcher = Pattern.compile("\\\\").matcher(System.getProperty("xbotts.home"));
    matcher.replaceAll("\\\\\\\\");

    pw.println("Executing configuration upgrade");

    // Set the database version to the current
    pw.println("Updateing version information");
    try {
      // A failure here returns false straight away, so neither commit nor release is attempted.
      Version.create(5,4,2,"upgrade");
    } catch (Exception e) {
      pw.println("ERROR: version update failed");
      e.printStackTrace(pw);
      return false;
    }

    // Finish upgrade process
    boolean committed = true;
    // A commit failure is recorded rather than returned, so control still reaches the release
    // call. For example, a throwing commit leaves committed false, release still runs, and execute
    // returns false.
    try { Controller.getInstance().commit(); } catch (Exception e) {
      pw.println("ERROR: version commit failed");
      e.printStackTrace(pw);
      committed = false;
    }
    // Release runs after either commit outcome, and its own exceptions are swallowed so they never
    // change the returned flag.
    try { Controller.getInstance().release(); } catch (Exception ignore) {}

    // For example, version stored and commit succeeded gives true; version stored and commit threw
    // gives false.
    return committed;
  }

  /**
   * Performs no backup and always reports success.
   */
  public boolean backup(PrintWriter pw, Map configuration) {
    return true;
  }

  public List getFileUpdateList() {
    // Built fresh on each call. Every entry starts with a slash, and entries are kept in the order
    // added below.
    ArrayList al = new ArrayList();
    // Top-level dashboard pages and the docs and jar entries come first. The activity views
    // follow, then the remaining view pages, including the listener views.
    al.add("/services/webserver/context/dashboard/BIE/errorPage.jsp");
    al.add("/docs/CHANGES");
    al.add("/lib/bie.jar");
    al.add("/services/webserver/context/dashboard/BIE/index.jsp");
    al.add("/services/webserver/context/dashboard/BIE/login.jsp");
    // The activity views, from addAction.jsp to upload.jsp, are in alphabetical order.
    al.add("/services/webserver/context/dashboard/BIE/view/activity/addAction.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/assignView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/bieWSView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/builder.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/chains.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/confirm.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/editChain.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/editReturn.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/error.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/fileReadView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/fileWriteView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/ftpGetView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/ftpPutView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/identityTransformView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/inboxGetView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/inboxPutView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/regexList.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/runCommandView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/sendMailView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/sqlReadView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/sqlWriteView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/transactionLoggerView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/translationView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/upload.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/agreement.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/commands.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/datasource.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/datasourceList.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/delCheck.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/detailContent.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/editCommand.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/editDatasource.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/editGroup.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/editUser.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/groups.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/home.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/inboxDetail.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/inbox.jsp");
    // The listener subdirectory views sit within the view pages at the point where "listener"
    // sorts.
    al.add("/services/webserver/context/dashboard/BIE/view/listener/clone.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/listener/directoryListener.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/listener/error.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/listener/ftpListener.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/listener/httpListener.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/listener/listenerConfig.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/listener/listeners.jsp");
    // This popListener.jsp under view/listener and poplistener.jsp further down under view are
    // separate paths that differ in folder and letter case, not a duplicate entry.
    al.add("/services/webserver/context/dashboard/BIE/view/listener/popListener.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/listener/scheduler.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/logger.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/mail.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/manageCommandResources.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/manageMaps.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/manageResources.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/manageUsers.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/mapList.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/new.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/notification.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/pageTitle.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/poplistener.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/rawChains.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/sbieUpdates.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/sbieUsersConf.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/sbieUsers.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/showSchema.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/statistics.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/system.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/termsofuse.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/transactionDetail.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/transaction.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/users.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/webservices.jsp");
    // licensePolicy.jsp and the example translation data file are appended after the sorted view
    // pages.
    al.add("/services/webserver/context/dashboard/BIE/view/licensePolicy.jsp");
    // This is the only entry outside the dashboard, docs and lib folders.
    al.add("/translation/data/ExampleTradersPO.CSV");

    return al;
  }

  public List getRemovedFileList() {
    // No files are listed for removal; each call returns a new, empty list.
    return new ArrayList();
  }
}
