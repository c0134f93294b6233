<%@ page import="com.aldetec.bie.dashboard.helper" %>
<% String uid = helper.denull(request.getParameter("id")); %>
<h2>Inbox of user <%= helper.escapeHtml(uid) %></h2>
<form method="post" action="/control/InboxUpdate">
<input type="hidden" name="action" value="flush">
<input type="hidden" name="uid" value="<%= helper.escapeHtml(uid) %>">
<input type="hidden" name="id" value="<%= helper.escapeHtml(uid) %>">
<input type="submit" value="Flush the inbox">
</form>
