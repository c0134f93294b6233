<%@ page import="com.aldetec.bie.dashboard.helper" %>
<h2>Add a user</h2>
<form method="post" action="/control/UserUpdate">
<input type="hidden" name="action" value="add">
<input type="hidden" name="sys_successForward" value="/view/users.bie">
<input type="hidden" name="sys_errorForward" value="/view/manageUsers.bie">
<table>
<tr><td>User name</td><td><input name="username" value="<%= helper.escapeHtml(helper.eval(request, "", "username")) %>"></td></tr>
<tr><td>Password</td><td><input type="password" name="password"></td></tr>
<tr><td>Password again</td><td><input type="password" name="password2"></td></tr>
<tr><td>E-mail</td><td><input name="email" value="<%= helper.escapeHtml(helper.eval(request, "", "email")) %>"></td></tr>
<tr><td>Name</td><td><input name="description" value="<%= helper.escapeHtml(helper.eval(request, "", "description")) %>"></td></tr>
<tr><td>Status</td><td><select name="status"><option>ACTIVE</option><option>INACTIVE</option></select></td></tr>
</table>
<input type="submit" value="Add">
</form>
