/*
 * Handles GET and POST alike. It prepares an ActionEditorData for the activity named in the
 * request and forwards to the view that edits that activity. It reads the EditSession from the
 * HTTP session and looks up the activity's metadata. For an Action it picks a per-action view
 * built from the metadata name; for other activities it uses a fixed editor page from the
 * viewNames table. Any failure stores the message and exception as request attributes and forwards
 * to the page taken from sys_errorForward, or to the default tree page when that parameter is
 * missing or rejected.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.bpm.bpml.editor.ActivityMeta;
import com.aldetec.bie.bpm.bpml.editor.EditSession;
import com.aldetec.bie.bpm.bpml.lang.activity.All;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.bpm.bpml.lang.activity.Assign;
import com.aldetec.bie.bpm.bpml.lang.activity.Delay;
import com.aldetec.bie.bpm.bpml.lang.activity.Empty;
import com.aldetec.bie.bpm.bpml.lang.activity.ForEach;
import com.aldetec.bie.bpm.bpml.lang.activity.Sequence;
import com.aldetec.bie.bpm.bpml.lang.activity.Switch;
import com.aldetec.bie.bpm.bpml.lang.activity.Until;
import com.aldetec.bie.bpm.bpml.lang.activity.While;
import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.ActivityMetaData;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActivityEditorServlet extends HttpServlet {
    public void doGet(HttpServletRequest req,HttpServletResponse resp) throws ServletException,IOException {
        handle(req,resp);
    }

    public void doPost(HttpServletRequest req,HttpServletResponse resp) throws ServletException,IOException {
        handle(req,resp);
    }

    public void handle(HttpServletRequest req,HttpServletResponse resp) throws ServletException,IOException {
        // editorPath begins as the error target and is replaced only once a view has been chosen,
        // so a failure before that forwards here.
        String editorPath=req.getParameter("sys_errorForward");
        if (editorPath==null || !isForwardablePath(editorPath)) {
            editorPath="/view/editor/activityTreeUI.jsp";
        }
        try {
            ActionEditorData editorData=new ActionEditorData(req);
            req.setAttribute("editorData",editorData);
            SM.info("Got AED packageNS="+editorData.getSys_packageNS()+",activityId="+editorData.getSys_activityId());
            // A missing EditSession causes a NullPointerException on the next call, which the
            // catch below handles like any other failure.
            EditSession es=(EditSession)req.getSession().getAttribute("editSession");
            editorData.setEditSession(es);
            ActivityMeta am=es.getActivityMeta(editorData.getSys_activityId());
            ActivityMetaData amd=am.getActivityMetaData();
            editorData.setMetaData(amd);
            if (am.getActivity() instanceof Action) {
                Action savedAction=(Action)am.getActivity();
                editorData.setActionInstance(savedAction);
                // For example, metadata name "SendMail" gives "/view/activity/SendMailView.bie".
                editorPath="/view/activity/"+amd.getName()+"View.bie";
            } else {
                editorPath=getPathForName(amd.getName());
            }
            SM.info("inferred editorPath="+editorPath);
        } catch (Exception e) {
            SM.warning("Failed activity edit",e);
            req.setAttribute("error",e.getMessage());
            req.setAttribute("error_exception",e);
        }
        SM.info("Returning to view ("+editorPath+")...");
        RequestDispatcher dispatcher=getServletContext().getRequestDispatcher(editorPath);
        dispatcher.forward(req,resp);
    }


    /**
     * Drops any query string, decodes the path as UTF-8, turns backslashes into slashes and cuts
     * each segment at ';'. It then rejects the path if any segment is "..", or is "WEB-INF" or
     * "META-INF" in any case. A decoding failure also rejects it. For example,
     * "/view/%2e%2e/x.jsp" decodes to "/view/../x.jsp" and is rejected, while
     * "/view/editor/a.jsp?x=1" is accepted.
     */
    private static boolean isForwardablePath(String path) {
        int q=path.indexOf('?');
        String p=(q>=0) ? path.substring(0,q) : path;
        try {
            p=URLDecoder.decode(p,"UTF-8");
        } catch (Exception e) {
            return false;
        }
        String[] segments=p.replace('\\','/').split("/");
        for (int i=0; i<segments.length; i++) {
            String s=segments[i];
            int sc=s.indexOf(';');
            if (sc>=0) {
                s=s.substring(0,sc);
            }
            if (s.equals("..") || s.equalsIgnoreCase("WEB-INF") || s.equalsIgnoreCase("META-INF")) {
                return false;
            }
        }
        return true;
    }

    /**
     * The name must be a key of viewNames, which holds fully qualified class names; any other name
     * throws an exception that includes the name.
     */
    public static String getPathForName(String name) throws Exception {
        if (!viewNames.containsKey(name)) {
            throw new Exception("Unsupported Activity: "+name);
        } else {
            return "/view/editor/"+viewNames.get(name);
        }
    }

    /**
     * Maps the getName() of ten activity classes to their editor pages under /view/editor/.
     */
    private static Map viewNames=new HashMap();
    static {
        viewNames.put(Action.class.getName(), "updateAction.bie");
        viewNames.put(All.class.getName(), "updateAll.bie");
        viewNames.put(Assign.class.getName(), "updateAssign.bie");
        viewNames.put(Delay.class.getName(), "updateDelay.bie");
        viewNames.put(Empty.class.getName(), "updateEmpty.bie");
        viewNames.put(ForEach.class.getName(), "updateForEach.bie");
        viewNames.put(Sequence.class.getName(), "updateSequence.bie");
        viewNames.put(Switch.class.getName(), "updateSwitch.bie");
        viewNames.put(Until.class.getName(), "updateUntil.bie");
        viewNames.put(While.class.getName(), "updateWhile.bie");
    }
}
