package com.aldetec.bie.bpm.bpml.editor.view;

import com.aldetec.bie.bpm.bpml.editor.EditSession;
import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.ActivityList;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspWriter;

/**
 * Constructs the HTML user interface for editing of an ActivityList
 */
public class ActivityListUI {
	public static final int X_LAYOUT=0;
	public static final int Y_LAYOUT=1;

	private EditSession editSession;

	/**
	 * Construct a new ActivityListUI with the specified session data
	 */
	public ActivityListUI(EditSession editSession) {
		this.editSession = editSession;
	}

	public void renderActivityList(ActivityList list, JspWriter out) throws IOException {
		renderActivityList(list,out,X_LAYOUT);
	}

	/**
	 * Render the passed activity list to the specified writer
	 */
	public void renderActivityList(ActivityList activityList, JspWriter out, int layout) throws IOException {
		renderActivityList(activityList.getActivities(),out,layout);
	}


	/**
	 * Render the passed activity list to the specified writer
	 */
	public void renderActivityList(List list, JspWriter out, int layout) throws IOException {

		out.println("<table>");
		
		out.print("<tr><td class='list'>Activities:</td></tr>");

		if (list.size()==0) {
			out.print("</table>");
			return;
		}

		Iterator activities = list.iterator();

		
		if (layout==X_LAYOUT) {
			out.println("<tr>");
			while(activities.hasNext()) {
				Activity activity = (Activity)activities.next();
				out.print("<td>");
				out.print(activity.getId());
				out.print("</td>");
				out.print("\n");
			}
			out.println("</tr>");
		} else {
			while(activities.hasNext()) {
				Activity activity = (Activity)activities.next();
				out.println("<tr>");
				out.print("<td>");
				out.print(activity.getId());
				out.print("</td>");
				out.print("\n");
				out.println("</tr>");
			}
		}
		out.println("</table>");
	}
}
