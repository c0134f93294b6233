<%@ page import="com.aldetec.bie.dashboard.helper" %>
<% String schema = helper.denull((String) request.getAttribute("resultSchema")); %>
<h2>Schema of data source <%= helper.escapeHtml(helper.denull((String) request.getAttribute("dsName"))) %></h2>
<h3>As XML</h3><pre id="xml"><%= helper.escapeHtml(helper.denull((String) request.getAttribute("resultXML"))) %></pre>
<h3>Back to text</h3><pre id="text"><%= helper.escapeHtml(helper.denull((String) request.getAttribute("resultText"))) %></pre>
<h3>Schema</h3><pre id="schema"><%= helper.escapeHtml(schema) %></pre>
<form method="post" action="/control/SaveSchema">
<input type="hidden" name="schemaContent" value="<%= helper.escapeHtml(schema) %>">
File name <input name="fileName"> <input type="submit" value="Save">
</form>
