<%@ page import="com.aldetec.bie.dashboard.helper" %>
<h2>Save a schema</h2>
<% if (request.getAttribute("saveStatus") != null) { %>
<p id="saveStatus"><%= helper.escapeHtml(String.valueOf(request.getAttribute("saveStatus"))) %></p>
<% } %>
<% if ("Yes".equals(request.getAttribute("fileExist"))) { %>
<p>The file <%= helper.escapeHtml(String.valueOf(request.getAttribute("fileName"))) %> exists. Overwrite it?</p>
<form method="post" action="/control/SaveSchema">
<input type="hidden" name="schemaContent" value="<%= helper.escapeHtml(helper.denull((String) request.getAttribute("schemaContent"))) %>">
<input type="hidden" name="fileName" value="<%= helper.escapeHtml(String.valueOf(request.getAttribute("fileName"))) %>">
<input type="hidden" name="oKToOverWright" value="yes">
<input type="submit" value="Overwrite">
</form>
<% } %>
