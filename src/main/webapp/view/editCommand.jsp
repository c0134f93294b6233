<%@ page import="java.util.Iterator, com.aldetec.bie.dashboard.helper, com.aldetec.bie.persistent.privileges.*" %>
<% Resource r = ResourceFactory.findByOID(Integer.parseInt(request.getParameter("id")));
   String back = "/view/editCommand.bie?id=" + r.getOID(); %>
<h2>Command <%= helper.escapeHtml(helper.denull(r.getName())) %></h2>
<p>Regular expressions:</p>
<ul>
<% for (Iterator it = r.getPropertiesList().keySet().iterator(); it.hasNext();) { %>
<li><%= helper.escapeHtml(String.valueOf(it.next())) %></li>
<% } %>
</ul>
<form method="post" action="/control/CommandUpdate">
<input type="hidden" name="action" value="updateResource">
<input type="hidden" name="id" value="<%= r.getOID() %>">
<input type="hidden" name="sys_successForward" value="<%= back %>">
<input type="hidden" name="sys_errorForward" value="<%= back %>">
<input type="hidden" name="resourceName" value="<%= helper.escapeHtml(helper.denull(r.getName())) %>">
<table>
<tr><td>Description</td><td><input name="resourceDescription" value="<%= helper.escapeHtml(helper.denull(r.getDescription())) %>"></td></tr>
<tr><td>Add (comma-separated)</td><td><input name="includeList"></td></tr>
<tr><td>Remove (comma-separated)</td><td><input name="excludeList"></td></tr>
</table>
<input type="submit" value="Update">
</form>
