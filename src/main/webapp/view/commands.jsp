<%@ page import="java.util.Iterator, com.aldetec.bie.dashboard.helper, com.aldetec.bie.persistent.privileges.*" %>
<h2>Commands</h2>
<table border="1">
<tr><th>OID</th><th>Name</th><th>Description</th><th>Regular expressions</th><th></th></tr>
<% for (Iterator it = ResourceFactory.findAllStored(ResourceDescriptor.SUDO).iterator(); it.hasNext();) {
     Resource r = (Resource) it.next(); %>
<tr>
<td><%= r.getOID() %></td>
<td><a href="/view/editCommand.bie?id=<%= r.getOID() %>"><%= helper.escapeHtml(helper.denull(r.getName())) %></a></td>
<td><%= helper.escapeHtml(helper.denull(r.getDescription())) %></td>
<td><%= helper.escapeHtml(String.valueOf(r.getPropertiesList().keySet())) %></td>
<td><form method="post" action="/control/CommandUpdate">
<input type="hidden" name="action" value="removeResource"><input type="hidden" name="id" value="<%= r.getOID() %>">
<input type="submit" value="Remove"></form></td>
</tr>
<% } %>
</table>
<h3>Add a command</h3>
<form method="post" action="/control/CommandUpdate">
<input type="hidden" name="action" value="addResource">
<input type="hidden" name="sys_errorForward" value="/view/commands.bie">
Name <input name="resourceName"> Description <input name="resourceDescription">
Regular expressions (comma-separated) <input name="includeList">
<input type="submit" value="Add">
</form>
