/*
 * Upgrades an installation to 5.4.0 in a fixed sequence: it registers and commits a scheduler
 * listener and a POP listener, stores metadata for an "assign" activity, records version 5.4.0,
 * and then commits and releases the shared Controller. Each stage logs progress to the supplied
 * writer. On any exception a stage prints the stack trace there and returns false, so no later
 * stage runs. backup does nothing, getFileUpdateList returns a fixed list of fifteen paths, and
 * getRemovedFileList returns an empty one.
 */
package com.aldetec.bie.installer.upgrades;

import com.aldetec.bie.dashboard.chaining.formvalidator.POPListenerFormValidator;
import com.aldetec.bie.dashboard.chaining.formvalidator.ScheduleListenerFormValidator;
import com.aldetec.bie.installer.Upgrade;
import com.aldetec.bie.listeners.ListenerRegistry;
import com.aldetec.bie.listeners.poplistener.POPListener;
import com.aldetec.bie.listeners.scheduler.ScheduleListener;
import com.aldetec.bie.persistent.ActivityMetaData;
import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.Version;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Upgrade5_4_0 implements Upgrade {

  public boolean execute(PrintWriter pw, Map configuration) {
    String tmp = (String)configuration.get("temp");
    Matcher matcher = Pattern.compile("\\\\").matcher(System.getProperty("xbotts.home"));
    matcher.replaceAll("\\\\\\\\");

    pw.println("Executing configuration upgrade");

    //1. Register the scheduler listener and the POP listener
    //2. Add the "assign" activity to the list of available activities

    try {
      // The registry is fetched once and used for both listeners. Each listener is registered,
      // then configured, and commit is the last registry call made for it.
      ListenerRegistry lr = ListenerRegistry.getRegistry();
      pw.println("Creating Scheduler");
      ScheduleListener scheduler = new ScheduleListener();
      pw.println("Successfully created Scheduler");
      pw.println("Registering Scheduler");
      lr.register(scheduler);
      // The scheduler is set to enable on boot, while the POP listener below is set to false.
      lr.setEnableOnBoot(scheduler, true);
      lr.setFormValidator(scheduler, new ScheduleListenerFormValidator());
      lr.setEditor(scheduler, "/view/listener/scheduler.bie");
      lr.commit(scheduler);
      pw.println("Successfully registered Scheduler");

      pw.println("Creating Pop Listener");
      POPListener popListener = new POPListener();
      pw.println("Successfully created Pop Listener");
      pw.println("Registering Pop Listener");
      lr.register(popListener);
      lr.setEnableOnBoot(popListener, false);
      lr.setFormValidator(popListener, new POPListenerFormValidator());
      lr.setEditor(popListener, "/view/listener/popListener.bie");
      lr.commit(popListener);
      pw.println("Successfully registered Pop Listener");

    } catch (Exception e) {
      // One catch covers both listeners, so a failure in either one ends the upgrade here. The
      // activity, version and Controller commit stages then do not run.
      pw.println("ERROR: Listener update failed");
      e.printStackTrace(pw);
      return false;
    }


    //Add the assign activity to the activity list.
    pw.println("Adding assign activity");
    try {
       // The client service and validator are stored only as class-name strings; nothing in this
       // method loads those classes.
       ActivityMetaData amd = ActivityMetaData.create();
       amd.setName("assign");
       amd.setEnabled(true);
       amd.setClientServiceName("com.aldetec.xbotts.client.serviceproviders.AssignClientService"); 
       amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.AssignToMessageFormValidator");
       amd.setIcon("assigntoMessage.gif");
       amd.setDescription("Extract a message from another with XPath");
       amd.setViewOrder(5);
       amd.setViewName("Assign To Message");
       // This commit on the activity metadata is separate from the Controller commit further down,
       // which still runs afterwards.
       amd.commit();
    } catch(Exception e) {
       pw.println("ERROR: Failed to add activity data to database");
       e.printStackTrace(pw);
       return false;
    } 


    // Set the database version to the current
    pw.println("Updateing version information");
    try {
      // The three numbers match this class's 5.4.0 step.
      Version.create(5,4,0,"upgrade");
    } catch (Exception e) {
      pw.println("ERROR: version update failed");
      e.printStackTrace(pw);
      return false;
    }

    // Finish upgrade process
    try { Controller.getInstance().commit(); } catch (Exception e) {
      pw.println("ERROR: database commit failed");
      e.printStackTrace(pw);
      return false;
    } finally {
      try { Controller.getInstance().release(); } catch (Exception ignore) {}
    }

    return true;
  }

  /**
   * Nothing is backed up; the method always returns true.
   */
  public boolean backup(PrintWriter pw, Map configuration) {
    return true;
  }

  public List getFileUpdateList() {
    // A new list is built on each call, holding fifteen path strings in the order they are added.
    ArrayList al = new ArrayList();
    al.add("/conf/schedule.xml");
    al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/assigntoMessage.gif");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/assignView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/listener/scheduler.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/manageMaps.jsp");
    al.add("/conf/extensions.xml");
    al.add("/docs/CHANGES");
    al.add("/lib/bie.jar");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/builder.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/activity/sqlWriteView.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/commands.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/editDatasource.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/home.jsp");
    al.add("/services/webserver/context/dashboard/BIE/view/transactionDetail.jsp");
    al.add("/services/webserver/context/dashboard/BIE/WEB-INF/web.xml");

    return al;

  }

  public List getRemovedFileList() {
    // No files are listed for removal; each call returns a new, empty list.
    return new ArrayList();

  }
}
