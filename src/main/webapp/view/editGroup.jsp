<%@ page import="java.util.*, com.aldetec.bie.dashboard.helper, com.aldetec.bie.persistent.privileges.*" %>
<% Role role = Role.findByOID(Integer.parseInt(request.getParameter("id")));
   String back = "/view/editGroup.bie?id=" + role.getOID(); %>
<h2>Group <%= helper.escapeHtml(helper.denull(role.getName())) %></h2>
<form method="post" action="/control/GroupUpdate">
<input type="hidden" name="action" value="upd">
<input type="hidden" name="id" value="<%= role.getOID() %>">
<input type="hidden" name="sys_successForward" value="<%= back %>">
<input type="hidden" name="sys_errorForward" value="<%= back %>">
Description <input name="description" value="<%= helper.escapeHtml(helper.denull(role.getDescription())) %>">
<input type="submit" value="Update">
</form>

<h3>Users</h3>
<table border="1">
<tr><th>OID</th><th>User name</th><th>Member</th></tr>
<% for (Iterator it = User.findAll().iterator(); it.hasNext();) {
     User u = (User) it.next(); %>
<tr><td><%= u.getOID() %></td><td><%= helper.escapeHtml(u.getUserName()) %></td><td><%= role.isUserIncluded(u.getOID()) ? "yes" : "no" %></td></tr>
<% } %>
</table>
<form method="post" action="/control/GroupUpdate">
<input type="hidden" name="action" value="updGroups">
<input type="hidden" name="id" value="<%= role.getOID() %>">
<input type="hidden" name="description" value="<%= helper.escapeHtml(helper.denull(role.getDescription())) %>">
<input type="hidden" name="sys_successForward" value="<%= back %>">
<input type="hidden" name="sys_errorForward" value="<%= back %>">
Put in (user OIDs, comma-separated) <input name="includeList">
Take out <input name="excludeList">
<input type="submit" value="Update users">
</form>

<h3>Resources</h3>
<table border="1">
<tr><th>OID</th><th>Name</th><th>Type</th><th>Member</th></tr>
<% List resources = new ArrayList(ResourceFactory.findAllStored(ResourceDescriptor.CHAIN));
   resources.addAll(ResourceFactory.findAllStored(ResourceDescriptor.SUDO));
   for (Iterator it = resources.iterator(); it.hasNext();) {
     Resource r = (Resource) it.next(); %>
<tr><td><%= r.getOID() %></td><td><%= helper.escapeHtml(helper.denull(r.getName())) %></td><td><%= r.getResourceDescriptor() %></td><td><%= role.isResourceIncluded(r.getOID()) ? "yes" : "no" %></td></tr>
<% } %>
</table>
<form method="post" action="/control/GroupUpdate">
<input type="hidden" name="action" value="updResource">
<input type="hidden" name="id" value="<%= role.getOID() %>">
<input type="hidden" name="description" value="<%= helper.escapeHtml(helper.denull(role.getDescription())) %>">
<input type="hidden" name="sys_successForward" value="<%= back %>">
<input type="hidden" name="sys_errorForward" value="<%= back %>">
Put in (resource OIDs, comma-separated) <input name="includeList">
Take out <input name="excludeList">
<input type="submit" value="Update resources">
</form>
