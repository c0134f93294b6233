<%@ page import="java.util.Iterator, com.aldetec.bie.dashboard.helper, com.aldetec.bie.persistent.privileges.User" %>
<h2>Users</h2>
<p><a href="/view/manageUsers.bie">Add a user</a></p>
<table border="1">
<tr><th>OID</th><th>User name</th><th>Name</th><th>Active</th><th></th></tr>
<% for (Iterator it = User.findAll().iterator(); it.hasNext();) {
     User u = (User) it.next(); %>
<tr>
<td><%= u.getOID() %></td>
<td><a href="/view/editUser.bie?id=<%= u.getOID() %>"><%= helper.escapeHtml(u.getUserName()) %></a></td>
<td><%= helper.escapeHtml(helper.denull(u.getName())) %></td>
<td><%= u.isActive() ? "yes" : "no" %></td>
<td><form method="post" action="/control/UserUpdate">
<input type="hidden" name="action" value="del"><input type="hidden" name="id" value="<%= u.getOID() %>">
<input type="submit" value="Delete"></form></td>
</tr>
<% } %>
</table>
