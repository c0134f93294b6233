<%@ page import="java.util.Enumeration, com.aldetec.bie.dashboard.helper" %>
<h2>Confirm</h2>
<p><%= helper.escapeHtml(helper.denull(request.getParameter("sys_msg"))) %></p>
<form method="post" action="<%= helper.escapeHtml(request.getParameter("sys_continuePath")) %>">
<% for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
     String name = (String) e.nextElement();
     if (name.equals("sys_msg") || name.equals("sys_continuePath") || name.equals("sys_returnPath")) continue;
     String[] values = request.getParameterValues(name);
     for (int i = 0; i < values.length; i++) { %>
<input type="hidden" name="<%= helper.escapeHtml(name) %>" value="<%= helper.escapeHtml(values[i]) %>">
<% } } %>
<input type="submit" value="Yes"></form>
<a href="<%= helper.escapeHtml(helper.denull(request.getParameter("sys_returnPath"))) %>">No</a>
