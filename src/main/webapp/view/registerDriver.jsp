<%@ page import="java.util.List, com.aldetec.bie.dashboard.JDBCManager, com.aldetec.bie.dashboard.helper, com.aldetec.bie.persistent.privileges.Resource" %>
<h2>JDBC drivers</h2>
<table border="1">
<tr><th>Driver</th><th>Class</th><th>URL</th></tr>
<% List drivers = JDBCManager.getAvailableDrivers();
   for (int i = 0; i < drivers.size(); i++) { Resource d = (Resource) drivers.get(i); String cls = d.getProperty("className"); %>
<tr><td><%= helper.escapeHtml(d.getName()) %></td><td><%= helper.escapeHtml(helper.denull(cls)) %></td>
<td><%= helper.escapeHtml(JDBCManager.getSuitableURLForDriver(cls)) %></td></tr>
<% } %>
</table>
<h3>Register a driver</h3>
<form method="post" action="/control/RegisterDriver" enctype="multipart/form-data">
<input type="hidden" name="successForward" value="/view/registerDriver.bie">
<input type="hidden" name="errorForward" value="/view/registerDriver.bie">
<table>
<tr><td>Name</td><td><input name="driverName" value="<%= helper.escapeHtml(helper.denull((String) request.getAttribute("driverName"))) %>"></td></tr>
<tr><td>Driver class</td><td><input name="driverClass" value="<%= helper.escapeHtml(helper.denull((String) request.getAttribute("driverClass"))) %>"></td></tr>
<tr><td>Driver jar</td><td><input type="file" name="driverFile"></td></tr>
</table>
<input type="submit" value="Register">
</form>
<p><a href="/view/jdbcManager.bie">JDBC connections</a></p>
