<%@ page import="com.aldetec.bie.dashboard.PluginServletData, com.aldetec.bie.dashboard.helper" %>
<% PluginServletData data = PluginServletData.extract(request); %>
<h2>Plugins</h2>
<% if (data.hasError()) { %><p class="error"><%= helper.escapeHtml(data.getError()) %></p><% } %>
<% if (data.hasStatus()) { %><p class="status"><%= helper.escapeHtml(data.getStatus()) %></p><% } %>
<table border="1">
<tr><th>Bundle</th><th>Provides</th><th></th></tr>
<% for (int i = 0; i < data.getDeployedPluginCount(); i++) { String enc = data.getDeployedPluginNameEnc(i); %>
<tr><td><%= helper.escapeHtml(data.getDeployedPluginName(i)) %></td>
<td><% for (int j = 0; j < data.getPluginProvidesCount(i); j++) { %><%= helper.escapeHtml(data.getPluginProvidesTitle(i, j)) %>: <%= helper.escapeHtml(data.getPluginProvidesDesc(i, j)) %><br><% } %></td>
<td><a href="/control/PluginServlet?act=export&amp;bundle=<%= enc %>">Export</a>
 <a href="/control/PluginServlet?act=undeploy&amp;bundle=<%= enc %>">Undeploy</a></td></tr>
<% } %>
</table>
<form method="post" action="/control/PluginServlet" enctype="multipart/form-data">
<input type="file" name="bundle"> <input type="submit" value="Deploy a .biear bundle">
</form>
