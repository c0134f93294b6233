<%@ page import="java.util.List, com.aldetec.bie.dashboard.JDBCManager, com.aldetec.bie.dashboard.helper, com.aldetec.bie.persistent.privileges.*" %>
<% List connections = ResourceFactory.findAll(ResourceDescriptor.JDBC_DATA_SOURCE);
   String edit = request.getParameter("connection");
   Resource c = null; %>
<h2>JDBC connections</h2>
<table border="1">
<tr><th>Connection</th><th>URL</th><th>Driver</th><th>User</th><th></th></tr>
<% for (int i = 0; i < connections.size(); i++) { Resource r = (Resource) connections.get(i); String name = helper.escapeHtml(r.getName());
     if (r.getName().equals(edit)) c = r; %>
<tr><td><a href="/view/jdbcManager.bie?connection=<%= java.net.URLEncoder.encode(r.getName(), "UTF-8") %>"><%= name %></a></td>
<td><%= helper.escapeHtml(helper.denull(r.getProperty("jdbc.url"))) %></td><td><%= helper.escapeHtml(helper.denull(r.getProperty("jdbc.driver"))) %></td>
<td><%= helper.escapeHtml(helper.denull(r.getProperty("user"))) %></td>
<td><form method="post" action="/control/DeleteConnection"><input type="hidden" name="connectionName" value="<%= name %>">
<input type="hidden" name="successForward" value="/view/jdbcManager.bie"><input type="hidden" name="errorForward" value="/view/jdbcManager.bie">
<input type="submit" value="Delete"></form></td></tr>
<% } %>
</table>
<h3><%= c == null ? "New connection" : "Edit " + helper.escapeHtml(c.getName()) %></h3>
<form method="post" action="/control/EditConnection">
<input type="hidden" name="paramPrefix" value="dbconf_">
<input type="hidden" name="successForward" value="/view/jdbcManager.bie">
<input type="hidden" name="errorForward" value="/view/jdbcManager.bie">
<table>
<tr><td>Name</td><td><input name="connectionName" value="<%= c == null ? "" : helper.escapeHtml(c.getName()) %>"></td></tr>
<tr><td>Driver</td><td><select name="dbconf_jdbc.driver">
<% List drivers = JDBCManager.getAvailableDrivers();
   for (int i = 0; i < drivers.size(); i++) { String cls = ((Resource) drivers.get(i)).getProperty("className"); %>
<option value="<%= helper.escapeHtml(cls) %>"<%= c != null && cls.equals(c.getProperty("jdbc.driver")) ? " selected" : "" %>><%= helper.escapeHtml(((Resource) drivers.get(i)).getName()) %>: <%= helper.escapeHtml(JDBCManager.getSuitableURLForDriver(cls)) %></option>
<% } %>
</select> <a href="/view/registerDriver.bie">Register a driver</a></td></tr>
<% String[] fields = { "jdbc.url", "URL", "user", "User", "password", "Password", "minPoolSize", "Min. pool size", "maxPoolSize", "Max. pool size", "maxIdleTime", "Idle timeout (minutes)" };
   for (int i = 0; i < fields.length; i += 2) { %>
<tr><td><%= fields[i + 1] %></td><td><input name="dbconf_<%= fields[i] %>" value="<%= c == null ? "" : helper.escapeHtml(helper.denull(c.getProperty(fields[i]))) %>"></td></tr>
<% } %>
</table>
<input type="submit" value="Save">
</form>
