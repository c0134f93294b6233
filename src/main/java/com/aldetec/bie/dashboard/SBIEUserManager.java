/*
 * Serves the user-configuration pages: a user list, one user's XML configuration snippets with
 * add, save and delete, and an XML export of all snippets. handle picks the activity from "act"
 * and defaults to the list. Export writes its document straight to the response. Other activities
 * fill an SBIEUserManagerData and forward it under "_model" to the user-list view or the
 * user-configuration view. For save and delete, handle first loads the user and their snippets,
 * then calls handleSave or handleDelete; it reloads the snippets only when no error was recorded.
 * verifySnippet checks snippet XML before anything is stored, and escapeAttr quotes text for
 * attributes in the export and in the package page model.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.SBIEConfiguration;
import com.aldetec.bie.persistent.privileges.User;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/** Servlet for managing users and their configurations. */
public class SBIEUserManager extends HttpServlet {
    
    public static final String ATTR_MODEL="_model";
    public static final String PARAM_ACTIVITY="act";

    /**
     * Edit and cancel, like any unknown activity, have no branch of their own and reach the branch
     * that only loads the requested user's snippets.
     */
    public static final String ACTIVITY_LIST="list";
    public static final String ACTIVITY_EXPORT="export";
    public static final String ACTIVITY_EDIT="edit";
    public static final String ACTIVITY_DELETE="del";
    public static final String ACTIVITY_ADD="add";
    public static final String ACTIVITY_SAVE="save";
    public static final String ACTIVITY_CANCEL="cancel";
    
    /**
     * Selects the user whose configuration is shown or changed.
     */
    public static final String PARAM_USEROID="user";
    /**
     * Names the snippet that handleDelete removes.
     */
    public static final String PARAM_SNIPOID="snippet";
        
    /**
     * GET and POST are handled the same way, so any activity can come from either.
     */
    public void doGet(
        HttpServletRequest req, 
        HttpServletResponse resp)
    throws ServletException, IOException {
        handle(req,resp);
    }
    
    public void doPost(
        HttpServletRequest req, 
        HttpServletResponse resp)
    throws ServletException, IOException {
        handle(req,resp);
    }

    public void handle(
        HttpServletRequest req, 
        HttpServletResponse resp)
    throws ServletException, IOException {
        // create an empty data model
        SBIEUserManagerData data=new SBIEUserManagerData();
        data.initialize();
        String destination;

        // get the activity
        String activity=req.getParameter(PARAM_ACTIVITY);
        // A request with no activity shows the user list.
        if (activity==null) activity=ACTIVITY_LIST;
        
        if (activity.equals(ACTIVITY_LIST)) {
            destination=destUserList;
            data.readUserList();
        } else if (activity.equals(ACTIVITY_EXPORT)) {
            try {
                // A successful export has written the response, so the forward is skipped. Any
                // failure falls back to the user list with an error.
                handleExport(req,resp);
                return;
            } catch (Exception e) {
                destination=destUserList;
                data.readUserList();
                data.setError("Internal error: could not export data");
                SM.debug("Failure to export SBIEConfiguration data: "+e);
                SM.warning(e);
            }
        } else {
            // try to get the user requested
            destination=destUserConf;
            // A missing or non-numeric user value leaves -1, and the configuration view is shown
            // with no user loaded.
            String useroidstr=req.getParameter(PARAM_USEROID);
            int useroid=-1;
            try {
                useroid=Integer.parseInt(useroidstr);
            } catch (Exception x) {
                // noop
            }
            if (useroid==-1) {
                // no user specified
            } else {
                try {
                    // The user's snippets are loaded before save or delete because handleSave
                    // matches submitted edits against data.getSnippets(). After an error the
                    // in-memory model is kept, so broken input stays visible.
                    User user=User.findByOID(useroid);
                    data.setUserName(user.getUserName());
                    data.setUserOID(user.getOID());
                    data.setSnippets(SBIEConfiguration.findByUserOID(useroid));
                    // This flag only opens the add form; the insert itself happens during save
                    // through the snip_new fields.
                    if (activity.equals(ACTIVITY_ADD)) data.setAddingSnippet(true);
                    if (activity.equals(ACTIVITY_SAVE)) {
                        handleSave(req,data);
                        if (!data.hasError()) {
                            data.setSnippets(SBIEConfiguration.findByUserOID(useroid));
                        }
                    }
                    if (activity.equals(ACTIVITY_DELETE)) {
                        handleDelete(req,data);
                        if (!data.hasError()) {
                            data.setSnippets(SBIEConfiguration.findByUserOID(useroid));
                        }
                    }
                } catch (java.io.IOException e) {
                    data.setError("Could not show user configuration: "+e.getMessage());
                    SM.debug("Exception while getting user conf: "+e);
                    SM.warning(e);
                } catch (java.sql.SQLException e) {
                    data.setError("Could not show user configuration: "+e.getMessage());
                    SM.debug("Exception while getting user conf: "+e);
                    SM.warning(e);
                }
            }
        }
        
        // set the model and forward to the proper view.
        req.setAttribute(ATTR_MODEL,data);

        // destination is set by whichever branch ran, including the list fallback after a failed
        // export.
        RequestDispatcher dispatcher=getServletContext().getRequestDispatcher(destination);
        dispatcher.forward(req,resp);
    }
    
    /** Handle the save-changes activity. This basically updates the data model with the new values, 
     * unless the snippets cannot be parsed.
     */
    protected void handleSave(HttpServletRequest req, SBIEUserManagerData data) {
        // The form sends snippet_count rows. Row i carries snip_oid_i, snip_enabled_i and snip_i,
        // and a new snippet may be added through snip_new_name and snip_new.
        SM.debug("Entering handleSave","um");
        int formcount=0;
        String formcountstr=req.getParameter("snippet_count");
        try {
            // A missing or bad count leaves 0, so no existing rows are processed, but the
            // new-snippet fields are still checked.
            formcount=Integer.parseInt(formcountstr);
        } catch (Exception x) {
            // noop
        }
        SM.debug("Formcount = "+formcount,"um");
        HashMap editmap=new HashMap();
        // check for submitted changes & examine them
        boolean canSave=true;
        for (int i=0; i<formcount; i++) {
            String snippetoidstr=req.getParameter("snip_oid_"+i);
            int snippetoid=-1;
            try {
                snippetoid=Integer.parseInt(snippetoidstr);
            } catch (Exception x) {
                // noop
            }
            // Rows without a numeric oid are skipped.
            if (snippetoid==-1) continue;
            // The object only holds the edited enabled flag and text. discard is called on it at
            // once and it is never committed.
            SBIEConfiguration tempsnippet=SBIEConfiguration.create();
            tempsnippet.discard();
            // see if it must be enabled/disabled
            String enabledstr=req.getParameter("snip_enabled_"+i);
            SM.debug("enabled for oid="+snippetoid+" enabled="+enabledstr);
            // "true", "1" or "on" mean enabled. An unchecked HTML checkbox sends no value, so a
            // missing parameter means disabled.
            boolean isEnabled=(enabledstr!=null && 
                (enabledstr.equals("true") || enabledstr.equals("1") || enabledstr.equals("on"))
            );
            tempsnippet.setEnabled(isEnabled);
            // check whether it breaks
            String snippet=req.getParameter("snip_"+i);
            // A row without snip_i never reaches editmap, so its enabled change is dropped as
            // well.
            if (snippet!=null) {
                try {
                    verifySnippet(snippet);
                    tempsnippet.setSnippet(snippet);
                    // put the edited snppet in the map
                    editmap.put(new Integer(snippetoid),tempsnippet);
                } catch (Exception e) {
                    data.setError("Snippet is not well formed: "+e);
                    data.setError("Changes not saved.");
                    // canSave stays false for the rest of the loop, but later rows are still
                    // checked, so every malformed snippet gets its own message and repopulated
                    // form.
                    canSave=false;
                    // repopulate form with broken data, user should be able
                    // to figure out error & retry...
                    data.setBrokenSnippet(snippetoid,snippet);
                }
            }
        }
        // Changes to existing rows are all or nothing at this stage. For example, if rows 0 and 2
        // are valid and row 1 is malformed, none of the three is committed, but the new-snippet
        // fields are still processed below.
        if (canSave) {
            // persist the edited snippets
            try {
                // Only snippets already loaded for this user are matched, so a submitted oid
                // outside that list is never written.
                Iterator it=data.getSnippets().iterator();
                while (it.hasNext()) {
                    SBIEConfiguration conf=(SBIEConfiguration)it.next();
                    Integer oidKey=new Integer(conf.getOID());
                    if (editmap.containsKey(oidKey)) {
                        SM.debug("Saving "+oidKey,"um");
                        SBIEConfiguration tempsnippet=(SBIEConfiguration)editmap.get(oidKey);
                        conf.setSnippet(tempsnippet.getSnippet());
                        conf.setEnabled(tempsnippet.isEnabled());
                        // Each row is committed on its own. An exception partway through leaves
                        // the earlier rows committed and returns before the new-snippet check.
                        conf.commit(); 
                    }
                }
            } catch (SQLException e) {
                data.setError("Could not save changes: "+e.getMessage());
                SM.warning("Failed to persist changes to SBIE user configuration:"+e);
                SM.warning(e);
                return;
            } catch (java.io.IOException e) {
                data.setError("Could not save changes: "+e.getMessage());
                SM.warning("Failed to persist changes to SBIE user configuration:"+e);
                SM.warning(e);
                return;
            }
        }
        // check whether new snippet has been added?
        SM.debug("Checking snip_new","um");
        String newname=req.getParameter("snip_new_name");
        String newsnippet=req.getParameter("snip_new");
        // if name is null then skip save if snippet is non-null as well
        if (newname==null && newsnippet!=null) {
            // A new snippet's text with no name field is rejected, and the add form is refilled
            // with the text and an empty name.
            data.setError("New snippet must have a name");
            data.setNewBrokenSnippet();
            data.setNewSnippetName("");
            data.setNewSnippetXML(newsnippet);
            data.setAddingSnippet(true);
        } else if (!(newname==null || newsnippet==null || 
            newname.length()<=0 || newsnippet.length()<=0)
        ) {
            // Reached only when both name and text are present and non-empty. An empty name or
            // empty text adds nothing and records no error.
            SM.debug("Reading snipnew","um");
            // check whether it will break
            try {
                verifySnippet(newsnippet);
                SBIEConfiguration newconf=SBIEConfiguration.create();
                newconf.setName(newname);
                newconf.setSnippet(newsnippet);
                newconf.setUserOID(data.getUserOID());
                // New snippets are always stored disabled; enabling them is a later save.
                newconf.setEnabled(false);
                SM.debug("Saving new conf","um");
                newconf.commit();
            } catch (Exception e) {
                // Both malformed XML and storage failures land here, and the add form is refilled
                // with the submitted name and text.
                data.setError("Could not save new snippet: "+e.getMessage());
                SM.warning("Failed to persist changes to SBIE user configuration:"+e);
                SM.warning(e);
                // repopulate form
                data.setNewBrokenSnippet();
                data.setNewSnippetName(newname);
                data.setNewSnippetXML(newsnippet);
                data.setAddingSnippet(true);
            }
        }
    }
    
    /** 
     * Handles deleting a snippet.  
     */
    protected void handleDelete(HttpServletRequest request, SBIEUserManagerData data)
    {
        // Integer.parseInt throws NumberFormatException for a missing value too, so a missing or
        // non-numeric oid ends the delete with no error recorded.
        String selectedoidstr=request.getParameter(PARAM_SNIPOID);
        int selectedoid=-1;
        try {
            selectedoid=Integer.parseInt(selectedoidstr);
        } catch (NumberFormatException e) {
            return;
        }
        try {
            // make sure it exists
            SBIEConfiguration conf=SBIEConfiguration.findByOID(selectedoid);
            // The snippet is deleted by oid alone. An SQL or IO failure records a generic error,
            // and handle then skips reloading the snippets.
            conf.delete();
        } catch (SQLException e) {
            data.setError("Could not delete snippet");
            SM.debug("Failed to delete SBIEConfiguration: "+e);
            SM.warning(e);
        } catch (IOException e) {
            data.setError("Could not delete snippet");
            SM.debug("Failed to delete SBIEConfiguration: "+e);
            SM.warning(e);
        }
    }

    /** Verifies that given snippet can be parsed. */
    void verifySnippet(String xmlsnippet)
	throws SAXException, IOException {
		try {
            // check whether document breaks 
            javax.xml.parsers.SAXParserFactory factory=javax.xml.parsers.SAXParserFactory.newInstance();
            factory.setValidating(false);
            javax.xml.parsers.SAXParser p=factory.newSAXParser();
            // wrap doc into fake document tags.
            String sampledoc="\n<configResponse>\n"+xmlsnippet+"\n</configResponse>\n";
            // The text is encoded as UTF-8, which matches the parser's default when there is no
            // encoding declaration.
            java.io.InputStream is=new java.io.ByteArrayInputStream(sampledoc.getBytes("UTF-8"));
            org.xml.sax.helpers.DefaultHandler donothing=new org.xml.sax.helpers.DefaultHandler();
            // The handler ignores all content, so the only effect is a SAXException on malformed
            // input, which the callers catch.
            p.parse(is,donothing);
		} catch (ParserConfigurationException e) {
			SM.warning(e);
			// A parser setup failure is reported as an IOException, so callers treat it like any
			// other failed check.
			throw new IOException("Could build document parser, sorry.");
		}
    }
    
    /** Escapes text for use inside a double-quoted XML attribute. */
    static String escapeAttr(String value) {
        // Null passes through as null rather than becoming an empty string.
        if (value==null) return null;
        StringBuffer out=new StringBuffer();
        for (int i=0; i<value.length(); i++) {
            char c=value.charAt(i);
            // Only the characters that could end or break a double-quoted attribute are replaced;
            // for example, 5 < "x" & y becomes 5 &lt; &quot;x&quot; &amp; y. Apostrophes are kept.
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
    
    /** Handles exporting the snippet database.
     * 
     * @param response is a response; an XML doc will be exported back.
     * Will rethrow any exception generated by me (SQL, IO, SAX &c). 
     */
    protected void handleExport(     
        HttpServletRequest request,
        HttpServletResponse response)
    throws SQLException, IOException, SAXException {
        // The lowercased host name goes into both the root element and the download file name.
        String bieHostName=java.net.InetAddress.getLocalHost().getHostName().toLowerCase();
        StringBuffer stage=new StringBuffer();
        stage.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");
        stage.append("<SBIEUserConfigurations date=\"");
        // The date attribute is milliseconds since the epoch, not a formatted date.
        stage.append(System.currentTimeMillis());
        stage.append("\" bieHostName=\"");
        stage.append(bieHostName);
        stage.append("\">\n\n");
        // precalc data
        HashMap owners=new HashMap();
        HashMap ownerconfs=new HashMap();

        Iterator it=SBIEConfiguration.findAll().iterator();
        while (it.hasNext()) {
            SBIEConfiguration snippet=(SBIEConfiguration)it.next();
            
            Integer owneroid=new Integer(snippet.getUserOID());
            User owner=(User)owners.get(owneroid);
            if (owner==null) {
                owner=User.findByOID(snippet.getUserOID());
                owners.put(owneroid,owner);
            }
            
            stage.append("<ConfSnippet owner=\"");
            stage.append(owner.getOID());
            stage.append("\" ownername=\"");
            stage.append(escapeAttr(owner.getUserName()));
            stage.append("\" name=\"");
            stage.append(escapeAttr(snippet.getName()));
            stage.append("\" enabled=\"");
            stage.append(String.valueOf(snippet.isEnabled()));
            stage.append("\">\n");
            // Snippet text is inserted raw because it is XML content, which is why the whole
            // document is parsed below.
            stage.append(snippet.getSnippet());
            stage.append("\n</ConfSnippet>\n\n");
        }
        stage.append("\n</SBIEUserConfigurations>\n\n");
        // check whether document breaks 
        try {
            // Parsing the assembled document before sending means one stored snippet that is not
            // well-formed aborts the export. handle then shows the user list with an error instead
            // of sending a broken file.
            javax.xml.parsers.SAXParserFactory factory=javax.xml.parsers.SAXParserFactory.newInstance();
            factory.setValidating(false);
            javax.xml.parsers.SAXParser p=factory.newSAXParser();
            java.io.InputStream is=new java.io.ByteArrayInputStream(stage.toString().getBytes("UTF-8"));
            org.xml.sax.helpers.DefaultHandler donothing=new org.xml.sax.helpers.DefaultHandler();
            p.parse(is,donothing);
        } catch (ParserConfigurationException e) {
            SM.warning(e);
            throw new IOException("Could build document parser, sorry.");
        }
        // ok, so output it
        response.setContentType("text/xml");
        response.setHeader("Content-Disposition","attachment;filename=SBIEUserConfiguration-"+bieHostName+".xml");
        response.getOutputStream().write(stage.toString().getBytes("UTF-8"));
        response.flushBuffer();
    }

    // --- CONSTANTS --- //
    static final String destUserList="/view/sbieUsers.bie";
    /**
     * Target view for every activity except list and a successful export.
     */
    static final String destUserConf="/view/sbieUsersConf.bie";
}
