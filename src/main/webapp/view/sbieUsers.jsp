<%@ page import="com.aldetec.bie.dashboard.helper, com.aldetec.bie.dashboard.SBIEUserManager, com.aldetec.bie.dashboard.SBIEUserManagerData" %>
<% SBIEUserManagerData data = (SBIEUserManagerData) request.getAttribute(SBIEUserManager.ATTR_MODEL);
   if (data == null) data = SBIEUserManagerData.getDefault(); %>
<h2>SBIE configuration snippets</h2>
<% if (data.hasError()) { %><p class="error"><%= data.getError() %></p><% } %>
<table border="1">
<tr><th>User</th><th>Active</th></tr>
<% for (int i = 0; i < data.getUserListCount(); i++) { %>
<tr><td><a href="/control/SBIEUserManager?act=edit&amp;user=<%= data.getUserListOID(i) %>"><%= helper.escapeHtml(data.getUserListName(i)) %></a></td>
<td><%= data.isUserListActive(i) ? "yes" : "no" %></td></tr>
<% } %>
</table>
<p><a href="/control/SBIEUserManager?act=export">Export all snippets</a></p>
