<%@ page import="java.util.Iterator, com.aldetec.bie.dashboard.helper, com.aldetec.bie.persistent.privileges.Role" %>
<h2>Groups</h2>
<table border="1">
<tr><th>OID</th><th>Name</th><th>Description</th><th></th></tr>
<% for (Iterator it = Role.findAll().iterator(); it.hasNext();) {
     Role r = (Role) it.next(); %>
<tr>
<td><%= r.getOID() %></td>
<td><a href="/view/editGroup.bie?id=<%= r.getOID() %>"><%= helper.escapeHtml(helper.denull(r.getName())) %></a></td>
<td><%= helper.escapeHtml(helper.denull(r.getDescription())) %></td>
<td><form method="post" action="/control/GroupUpdate">
<input type="hidden" name="action" value="del"><input type="hidden" name="id" value="<%= r.getOID() %>">
<input type="submit" value="Delete"></form></td>
</tr>
<% } %>
</table>
<h3>Add a group</h3>
<form method="post" action="/control/GroupUpdate">
<input type="hidden" name="action" value="add">
<input type="hidden" name="sys_errorForward" value="/view/groups.bie">
Name <input name="name"> Description <input name="description">
<input type="submit" value="Add">
</form>
