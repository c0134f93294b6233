<%@ page import="java.util.List, com.aldetec.bie.dashboard.LDAPConnectionManager, com.aldetec.bie.dashboard.LDAPConnector, com.aldetec.bie.dashboard.helper" %>
<% List connections = LDAPConnectionManager.getAvailableConnections();
   String edit = request.getParameter("connection");
   LDAPConnector c = null;
   String back = "/view/activity/ldapConnectionManager.bie"; %>
<h2>LDAP connections</h2>
<table border="1">
<tr><th>Connection</th><th>Host</th><th>Port</th><th>Login DN</th><th></th></tr>
<% for (int i = 0; i < connections.size(); i++) { LDAPConnector l = (LDAPConnector) connections.get(i); String name = helper.escapeHtml(l.getConnName());
     if (l.getConnName().equals(edit)) c = l; %>
<tr><td><a href="<%= back %>?connection=<%= java.net.URLEncoder.encode(l.getConnName(), "UTF-8") %>"><%= name %></a></td>
<td><%= helper.escapeHtml(l.getLdapHost()) %></td><td><%= l.getLdapPort() %></td><td><%= helper.escapeHtml(helper.denull(l.getLoginDN())) %></td>
<td><form method="post" action="/control/DeleteLDAPConnection"><input type="hidden" name="connectionName" value="<%= name %>">
<input type="hidden" name="successForward" value="<%= back %>"><input type="hidden" name="errorForward" value="<%= back %>">
<input type="submit" value="Delete"></form></td></tr>
<% } %>
</table>
<h3><%= c == null ? "New connection" : "Edit " + helper.escapeHtml(c.getConnName()) %></h3>
<form method="post" action="/control/EditLDAPConnection">
<input type="hidden" name="successForward" value="<%= back %>">
<input type="hidden" name="errorForward" value="<%= back %>">
<table>
<tr><td>Name</td><td><input name="connectionName" value="<%= c == null ? "" : helper.escapeHtml(c.getConnName()) %>"></td></tr>
<tr><td>Host</td><td><input name="ldapHostName" value="<%= c == null ? "" : helper.escapeHtml(c.getLdapHost()) %>"></td></tr>
<tr><td>Port</td><td><input name="ldapPort" value="<%= c == null ? "389" : String.valueOf(c.getLdapPort()) %>"></td></tr>
<tr><td>Login DN</td><td><input name="ldapLoginDN" value="<%= c == null ? "" : helper.escapeHtml(helper.denull(c.getLoginDN())) %>"></td></tr>
<tr><td>Password</td><td><input type="password" name="ldapPassword" value="<%= c == null ? "" : helper.escapeHtml(helper.denull(c.getPassword())) %>"></td></tr>
</table>
<input type="submit" value="Save">
</form>
