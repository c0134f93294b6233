/*
 * Upgrades to 5.4.1 by recording the version and then committing and releasing the Controller,
 * logging each stage to the writer; backup does nothing, two paths are listed for update and none
 * for removal.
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

public class Upgrade5_4_1 implements Upgrade {

  public boolean execute(PrintWriter pw, Map configuration) {
    String tmp = (String)configuration.get("temp");
    Matcher matcher = Pattern.compile("\\\\").matcher(System.getProperty("xbotts.home"));
    matcher.replaceAll("\\\\\\\\");

    pw.println("Executing configuration upgrade");

    // Set the database version to the current
    pw.println("Updateing version information");
    try {
      // Records version 5.4.1; if this throws, the method returns false before any commit.
      Version.create(5,4,1,"upgrade");
    } catch (Exception e) {
      pw.println("ERROR: version update failed");
      e.printStackTrace(pw);
      return false;
    }

    // Finish upgrade process
    try {
      // If commit throws, the catch returns false, so the release below runs only after a
      // successful commit.
      Controller.getInstance().commit();
    } catch (Exception e) {
      pw.println("ERROR: version commit failed");
      e.printStackTrace(pw);
      return false;
    }
    // Any exception from release is ignored and does not change the true result.
    try { Controller.getInstance().release(); } catch (Exception ignore) {}

    return true;
  }

  public boolean backup(PrintWriter pw, Map configuration) {
    return true;
  }

  public List getFileUpdateList() {
    ArrayList al = new ArrayList();

    al.add("/lib/bie.jar");
    al.add("/services/webserver/context/dashboard/BIE/view/editDatasource.jsp");

    return al;
  }

  public List getRemovedFileList() {
    return new ArrayList();
  }
}
