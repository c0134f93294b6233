<%@ page import="java.util.Iterator, java.io.StringWriter, com.aldetec.bie.dashboard.helper, com.aldetec.bie.bpm.bpml.editor.EditSession, com.aldetec.bie.bpm.bpml.editor.PackageUtility, com.aldetec.bie.bpm.bpml.editor.view.ActivityTreeUI, com.aldetec.bie.bpm.bpml.editor.view.ActivityListUI, com.aldetec.bie.bpm.bpml.binding.BPMLSerializerFactory" %>
<% EditSession es = (EditSession) session.getAttribute("editSession");
   String ns = ""; %>
<h2>Process editor</h2>
<%@ include file="messages.jspf" %>
<h3>Packages</h3>
<table border="1">
<tr><th>Package</th><th>Deployed</th><th></th></tr>
<% for (Iterator it = PackageUtility.getAllPackagesNamespaces(); it.hasNext();) { ns = (String) it.next(); %>
<tr><td><%= helper.escapeHtml(ns) %></td><td><%= PackageUtility.isDeployed(ns) %></td>
<td><form method="post" action="/control/SessionServlet"><%@ include file="formHeader.jspf" %>
<input type="hidden" name="sys_operation" value="open"><input type="submit" value="Edit"></form>
<a href="/view/editor/runtime.bie?sys_packageNS=<%= java.net.URLEncoder.encode(ns, "UTF-8") %>">Runtime</a></td></tr>
<% } %>
</table>
<form method="post" action="/control/PackageServlet"><input type="hidden" name="sys_successForward" value="/view/editor/bpm.bie">
<input type="hidden" name="sys_errorForward" value="/view/editor/bpm.bie">
<input type="hidden" name="sys_operation" value="create">
New package <input name="sys_packageNS"> <input type="submit" value="Create"></form>
<% if (es != null) { ns = es.getPackageNS(); %>
<h3>Editing <%= helper.escapeHtml(ns) %></h3>
<form method="post" action="/control/PackageServlet"><%@ include file="formHeader.jspf" %>
<select name="sys_operation"><option>build</option><option>deploy</option><option>redeploy</option><option>undeploy</option><option>delete</option></select>
<input type="submit" value="Run"></form>
<form method="post" action="/control/SessionServlet"><%@ include file="formHeader.jspf" %>
<input type="hidden" name="sys_operation" value="close"><input type="submit" value="Close the edit session"></form>
<form method="post" action="/control/EditorCommandServlet"><%@ include file="formHeader.jspf" %>
Command <select name="sys_cmd"><option>add</option><option>insert</option><option>cut</option><option>paste</option><option>remove</option><option>addCase</option><option>addException</option><option>deleteException</option><option>undo</option><option>redo</option></select><br>
Activity type <input name="sys_activityType"> Action type <input name="sys_actionType"><br>
Owner (list) id <input name="sys_ownerId"> Index <input name="sys_insertIndex"><br>
Activity id <input name="sys_activityId"> New owner id <input name="sys_newOwnerId"> List id <input name="sys_activityListId"> Condition <input name="sys_condition"><br>
<input type="submit" value="Run"></form>
<h3>Activity tree</h3>
<% StringBuffer tree = new StringBuffer();
   new ActivityTreeUI(es, es.getPackage()).renderHTMLTree(tree); %>
<%= tree %>
<h3>Activity list</h3>
<% new ActivityListUI(es).renderActivityList(((com.aldetec.bie.bpm.bpml.lang.activity.Process) es.getPackage().getProcesses().get(0)).getActivities(), out, ActivityListUI.Y_LAYOUT); %>
<h3>BPML</h3>
<% StringWriter bpml = new StringWriter();
   BPMLSerializerFactory.newInstance().newBPMLSerializer().serialize(es.getPackage(), bpml); %>
<pre><%= helper.escapeHtml(bpml.toString()) %></pre>
<% } %>
