<%@ page import="com.aldetec.bie.dashboard.helper" %>
<% String ns = request.getParameter("sys_packageNS"); %>
<h2>Package locked</h2>
<%@ include file="messages.jspf" %>
<% if (String.valueOf(request.getAttribute("lockedBy")).equals(request.getRemoteUser())) { %>
<p>Your earlier edit session still holds the lock.</p>
<form method="post" action="/control/SessionServlet"><%@ include file="formHeader.jspf" %>
<input type="hidden" name="sys_operation" value="recover">
<input type="hidden" name="sys_oldSessionId" value="<%= helper.escapeHtml(String.valueOf(request.getAttribute("lockId"))) %>">
<input type="submit" value="Recover the edit session"></form>
<% } %>
<a href="/view/editor/bpm.bie">Back</a>
