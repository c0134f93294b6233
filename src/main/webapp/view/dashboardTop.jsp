<%@ page import="com.aldetec.bie.dashboard.helper" %>
<% Object uid = session.getAttribute("userID"); %>
<html>
<head><title>BIE Dashboard</title></head>
<body>
<h1>BIE Dashboard</h1>
<p>
<a href="/view/activity/chains.bie">Routes</a> |
<a href="/view/editUser.bie?id=<%= uid %>">My account</a> |
<a href="/view/inbox.bie?id=<%= uid %>">My inbox</a>
<% if (Boolean.TRUE.equals(session.getAttribute("isAdmin"))) { %>
| <a href="/view/users.bie">Users</a>
| <a href="/view/groups.bie">Groups</a>
| <a href="/view/commands.bie">Commands</a>
| <a href="/view/system.bie">System</a>
| <a href="/view/listener/listeners.bie">Listeners</a>
| <a href="/control/PluginServlet">Plugins</a>
| <a href="/view/jdbcManager.bie">JDBC</a>
| <a href="/view/activity/ldapConnectionManager.bie">LDAP</a>
<% } %>
<% if (Boolean.TRUE.equals(session.getAttribute("isAdmin")) && Boolean.TRUE.equals(session.getAttribute("SBIE.show"))) { %>
| <a href="/view/sbieUpdates.bie">SBIE updates</a>
| <a href="/control/SBIEUserManager2">SBIE users</a>
<% } %>
</p>
<% if (request.getAttribute("error") != null) { %>
<p id="error">Error: <%= helper.escapeHtml(String.valueOf(request.getAttribute("error"))) %></p>
<% } %>
<% if (request.getAttribute("status") != null) { %>
<p id="status"><%= helper.escapeHtml(String.valueOf(request.getAttribute("status"))) %></p>
<% } %>
<hr>
