/*
 * Builds the HTML editing tree for a package's first process into a StringBuffer. Starting from
 * the process, renderActivity writes one block per activity list, with a row per child holding a
 * remove form, an edit form, an icon with the child's name, and an add-action form. It then
 * recurses into child lists that have children, so nested blocks follow their parent depth-first.
 * The edit session supplies the package namespace for the forms and the metadata that gives each
 * icon.
 */
package com.aldetec.bie.bpm.bpml.editor.view;

import com.aldetec.bie.bpm.bpml.editor.ActivityMeta;
import com.aldetec.bie.bpm.bpml.editor.EditSession;
import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.ActivityList;
import com.aldetec.bie.bpm.bpml.lang.Package;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.bpm.bpml.lang.activity.Process;
import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.dashboard.helper;
import com.aldetec.bie.persistent.ActivityMetaData;

import java.util.Iterator;

/**
 * Constructs the HTML user interface for editing of an ActivityList
 */
public class ActivityTreeUI {
	
	private EditSession editSession = null;
	private Package pack;
	Activity eventAction;
	Process process;
	
	/**
	 * Construct a new ActivityTreeUI with the specified session data
	 */
	public ActivityTreeUI(EditSession editSession, Package pack) {
		this.editSession = editSession;
		this.pack = pack;
		// The package must have at least one process, because the first one becomes the root of
		// the tree.
		process = (Process)pack.getProcesses().get(0);
		// Null when the process has no activities.
		eventAction = process.getActivities().isEmpty() ? null : (Activity)process.getActivities().get(0);
	}


	public void renderHTMLTree(StringBuffer sb) throws Exception {
		
		// The process must be an activity list, since renderActivity appends nothing for any other
		// activity.
		renderActivity(process,sb);

	}
	
	public void renderActivity(Activity activity, StringBuffer sb) throws Exception {
		try {
			
			ActivityList as = null;
			// The outer catch only logs this, so the caller sees no exception and nothing is
			// appended for the activity.
			if (! (activity instanceof ActivityList )) {
				throw new Exception ("not an activity list "+activity.getClass().getName());
			}
			
			
			as = (ActivityList)activity; 
		
			sb.append("<div id=\""+activity.getId()+"_children\" class=\"drag\">\n");
			sb.append("<div class=\"content\">\n");
			sb.append("<div class=\"dragTrigger\">drag me</div>\n");
			sb.append("List ID = "+activity.getId()+"\n");
			sb.append( "<table border=\"1\">\n");
			
		
		Iterator children = as.getActivities().iterator();
			while (children.hasNext()) {
				
				Activity child = (Activity) children.next();
				sb.append("<tr id=\""+child.getId()+"\">");
				// add delete form
				sb.append("<td>");
				sb.append("<table><tr>");
				// The remove form posts to a confirmation page with the child id, the remove
				// command, the package namespace, the message, and the continue, return, error and
				// success paths as hidden fields.
				sb.append("<form action=\"/view/confirm.bie\" method=\"POST\">\n");
				sb.append("<td width=\"19\">\n");				
				sb.append("<input type=\"hidden\" name=\"sys_activityId\" value=\""+child.getId()+"\">\n");
				sb.append("<input type=\"hidden\" name=\"sys_cmd\" value=\"remove\"/>\n");
				sb.append("<input type=\"hidden\" name=\"sys_packageNS\" value=\""+editSession.getPackageNS()+"\"/>");				
				sb.append("<input type=\"hidden\" name=\"sys_continuePath\" value=\"/control/EditorCommandServlet\">\n");
		        sb.append("<input type=\"hidden\" name=\"sys_returnPath\" value=\"/view/editor/bpm.bie\">\n");
				sb.append("<input type=\"hidden\" name=\"sys_msg\" value=\"Are you certain that you wish to remove this action?\">\n");
				sb.append("<input type=\"hidden\" name=\"sys_errorForward\" value=\"/view/editor/bpm.bie?sys_cid="+editSession.getPackageNS()+"\">\n");
				sb.append("<input type=\"hidden\" name=\"sys_successForward\" value=\"/view/editor/bpm.bie?sys_cid="+editSession.getPackageNS()+"\">\n");
				sb.append("<input type=\"image\" class=\"image\" src=\"/images/chaining/xdelete.jpg\">\n");
				sb.append("</td>\n");
				sb.append("</form>\n");
				SM.debug("Getting ActivityMeta for "+child.getId());
				// If the session returns null for this id, the next line throws
				// NullPointerException and the outer catch ends this list's rendering.
				ActivityMeta am = editSession.getActivityMeta(child.getId());
				
				ActivityMetaData amd = am.getActivityMetaData();
				//	draw edit icon
				sb.append("<form action=\"/control/ActivityEditor\" method=\"POST\">");
				sb.append("<td width=\"38\">");
				sb.append("<input type=\"hidden\" name=\"sys_activityId\" value=\""+child.getId()+"\">\n");
				sb.append("<input type=\"hidden\" name=\"sys_packageNS\" value=\""+editSession.getPackageNS()+"\">\n");
				sb.append("<input type=\"image\" class=\"image\" src=\"/images/chaining/edit.jpg\">\n");				
				sb.append("</td>\n");
				sb.append("</form>\n");
				sb.append("</tr></table>\n");
			
				String name = "";
				// Actions are labelled by their activityName attribute and other activities by
				// their class name. A null attribute prints as the text null, because escapeHtml
				// passes null through.
				if (child instanceof  Action ) {
					Action action = (Action)child ; 
					name = action.getAttribute("activityName");					
				} else {
					name = child.getClass().getName();
				}
				sb.append("<img src=\"/images/chainingicon/"+amd.getIcon()+"\" alt=\""+escapeHtml(name)+" id:"+child.getId()+"\">");
				sb.append(escapeHtml(name)+" id:"+child.getId());
				
				
				
				// Every child, whether or not it is a list, gets its own add-action form prefilled
				// with the child's id.
				renderPulldown(sb,editSession.getPackageNS(), child.getId());
			}
			sb.append("</table>\n</div>\n</div>\n");
			 
					 		 
			 // The second pass recurses only into children that are activity lists with at least
			 // one activity, so empty lists and plain actions get no block of their own.
			 Iterator children1 = as.getActivities().iterator();
			 			 
					while (children1.hasNext()) {
								
								Activity child = (Activity) children1.next();
								as = null;
								// Reassigning as does not disturb this loop, since children1 was
								// already taken from it.
								if (child instanceof  ActivityList ) {
									as = (ActivityList)child ; 													
						
								} else {
										continue;
								}
								if (as.getActivities().size()>0) {
									renderActivity(child,sb);						
								}
					}
					
		} catch(Exception e) {
			// A failure ends only this list's block, and markup appended before it stays in sb.
			// Nested calls catch their own failures, so a parent still goes on to its other child
			// lists.
			SM.warning(e);
		}
	
	}
	
	private static String escapeHtml(String s) {
		return s == null ? null : helper.escapeHtml(s);
	}
	
	/**
	 * The form has no method attribute, so it submits by GET the add command for an action of the
	 * chosen type. The owner id field is visible and editable, and it is prefilled with ownerID.
	 */
	public void renderPulldown(StringBuffer sb,String packageNS, String ownerID){
		
		sb.append("<table border=\"1\">");
		sb.append("  <tr>");
		sb.append("    <td>Add Action</td>");
		sb.append("  </tr>");
		sb.append("  <tr>");
		sb.append("    <td>");
		sb.append("");
		sb.append("<form action=\"/control/EditorCommandServlet\">");
		sb.append("");
		sb.append("<input type=\"hidden\" name=\"sys_successForward\" value=\"/view/editor/bpm.bie\"/>");
		sb.append("<input type=\"hidden\" name=\"sys_errorForward\" value=\"/view/editor/bpm.bie\"/>");
		sb.append("<input type=\"hidden\" name=\"sys_cmd\" value=\"add\"/>");
		sb.append("<br>List ID: <input name=\"sys_ownerId\" value=\""+ ownerID+"\"/>");
		sb.append("<input type=\"hidden\" name=\"sys_packageNS\" value=\""+ packageNS+"\"/>");
		sb.append("<input type=\"hidden\" name=\"sys_activityType\" value=\"action\"/>");
		sb.append("<br>Action Type: <select name=\"sys_actionType\">");
		sb.append("  <option value=\"stylesheet\">stylesheet</option>");
		sb.append("  <option value=\"httpPost\">httpPost</option>");
		sb.append("  <option value=\"httpGet\">httpGet</option>");
		sb.append("  <option value=\"sqlRead\">sqlRead</option>");
		sb.append("  <option value=\"sqlWrite\">sqlWrite</option>");
		sb.append("  <option value=\"assign\">assign</option>");
		sb.append("  <option value=\"identityTransform\">identityTransform</option>");
		sb.append("  <option value=\"translation\">translation</option>");
		sb.append("  <option value=\"ldapExecute\">ldapExecute</option>");
		sb.append("  <option value=\"ftpGet\">ftpGet</option>");
		sb.append("  <option value=\"ftpPut\">ftpPut</option>");
		sb.append("  <option value=\"bieWS\">bieWS</option>");
		sb.append("  <option value=\"fileWrite\">fileWrite</option>");
		sb.append("  <option value=\"fileRead\">fileRead</option>");
		sb.append("  <option value=\"sendMail\">sendMail</option>");
		sb.append("  <option value=\"dynamicwebservice\">dynamicwebservice</option>");
		sb.append("  <option value=\"runCommand\">runCommand</option>");
		sb.append("  <option value=\"injectMessage\">injectMessage</option>");
		sb.append("  <option value=\"transactionLogger\">transactionLogger</option>");
		sb.append("  <option value=\"sqlSelect\">sqlSelect</option>");
		sb.append("  <option value=\"sqlInsert\">sqlInsert</option>");
		sb.append("  <option value=\"sqlUpdate\">sqlUpdate</option>");
		sb.append("  <option value=\"sqlExecute\">sqlExecute</option>");
		sb.append("  <option value=\"sqlReplace\">sqlReplace</option>");
		sb.append("  <option value=\"sqlDelete\">sqlDelete</option>");
		sb.append("  <option value=\"inboxGet\">inboxGet</option>");
		sb.append("  <option value=\"inboxPut\">inboxPut</option>");
		sb.append("  <option value=\"runRoute\">runRoute</option>");

		sb.append("</select>");
		sb.append("<input type=\"submit\" value=\"submit\"/>");
		sb.append("</form>");
		sb.append("");
		sb.append("</td>");
		sb.append("</tr>");
		sb.append("</table>");

	}
	
}
