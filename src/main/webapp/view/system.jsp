<%@ page import="java.util.Iterator, com.aldetec.bie.dashboard.helper, com.aldetec.bie.dashboard.SystemEditorData, com.aldetec.bie.persistent.*" %>
<% SystemProfile sp = SystemProfile.findByName("Production");
   SystemEditorData data = new SystemEditorData(request, sp);
   SystemNotification[] notifications = sp.getNotifications(); %>
<h2>System settings</h2>
<form method="post" action="/control/SystemPoster">
<input type="hidden" name="successForward" value="/view/system.bie">
<input type="hidden" name="errorForward" value="/view/system.bie">
<table>
<tr><td>Detail log level (log folder <%= helper.escapeHtml(data.logDirectory()) %>)</td><td><select name="logLevel">
<% for (Iterator it = data.logLevels().iterator(); it.hasNext();) { String l = (String) it.next(); %>
<option<%= l.equals(data.logLevel()) ? " selected" : "" %>><%= l %></option>
<% } %></select></td></tr>
<tr><td>Maximum message size (bytes)</td><td><input name="maxMessageSize" value="<%= helper.escapeHtml(data.maxMessageSize()) %>"></td></tr>
<tr><td>SBIE</td><td>
<input type="radio" name="enableSBIE" value="true"<%= data.showSBIEForTrue(" checked") %>> on
<input type="radio" name="enableSBIE" value="false"<%= data.showSBIEForFalse(" checked") %>> off</td></tr>
</table>
<h3>Mail notices</h3>
<table border="1">
<tr><th>OID</th><th>User</th><th>On critical error</th><th>On error</th><th>Delete</th></tr>
<% for (int i = 0; i < notifications.length; i++) { Notification n = notifications[i]; %>
<tr><td><%= n.getOID() %></td><td><%= helper.escapeHtml(n.getUser().getUsername()) %></td>
<td><%= n.getMailOnCriticalError() %></td><td><%= n.getMailOnError() %></td>
<td><input type="checkbox" name="notification" value="<%= n.getOID() %>"></td></tr>
<% } %>
</table>
<input type="submit" value="Save">
</form>

<h3>Mail notice for a user (new, or the notice OID to change)</h3>
<form method="post" action="/control/NotificationPoster">
<input type="hidden" name="type" value="system">
<input type="hidden" name="ownerOID" value="<%= sp.getOID() %>">
Notice OID <input name="OID" value="" size="4">
User <select name="user">
<% for (Iterator it = com.aldetec.bie.persistent.privileges.User.findAll().iterator(); it.hasNext();) {
     com.aldetec.bie.persistent.privileges.User u = (com.aldetec.bie.persistent.privileges.User) it.next(); %>
<option value="<%= u.getOID() %>"><%= helper.escapeHtml(u.getUserName()) %></option>
<% } %></select>
<input type="checkbox" name="mailOnCriticalError" value="true"> on critical error
<input type="checkbox" name="mailOnError" value="true"> on error
<input type="submit" value="Save notice">
</form>
