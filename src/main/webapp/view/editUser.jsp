<%@ page import="com.aldetec.bie.dashboard.helper, com.aldetec.bie.dashboard.security.UserUpdate, com.aldetec.bie.persistent.privileges.User" %>
<% String id = request.getParameter("id");
   User u = User.findByOID(Integer.parseInt(id));
   String back = "/view/editUser.bie?id=" + u.getOID(); %>
<h2>Account <%= helper.escapeHtml(u.getUserName()) %></h2>
<form method="post" action="/control/UserUpdate">
<input type="hidden" name="action" value="upd">
<input type="hidden" name="id" value="<%= u.getOID() %>">
<input type="hidden" name="sys_successForward" value="<%= back %>">
<input type="hidden" name="sys_errorForward" value="<%= back %>">
<table>
<tr><td>Password</td><td><input type="password" name="password" value="<%= UserUpdate.jspCoverPassword %>"></td></tr>
<tr><td>Password again</td><td><input type="password" name="password2" value="<%= UserUpdate.jspCoverPassword %>"></td></tr>
<tr><td>E-mail</td><td><input name="email" value="<%= helper.escapeHtml(helper.denull(u.getEmailAddress())) %>"></td></tr>
<tr><td>Name</td><td><input name="description" value="<%= helper.escapeHtml(helper.denull(u.getName())) %>"></td></tr>
<tr><td>Status</td><td><select name="status">
<option<%= u.isActive() ? " selected" : "" %>>ACTIVE</option>
<option<%= u.isActive() ? "" : " selected" %>>INACTIVE</option></select></td></tr>
</table>
<input type="submit" value="Update">
</form>
