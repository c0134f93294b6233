<%@ page import="com.aldetec.bie.dashboard.helper, com.aldetec.bie.dashboard.SBIEUserManager, com.aldetec.bie.dashboard.SBIEUserManagerData" %>
<% SBIEUserManagerData data = (SBIEUserManagerData) request.getAttribute(SBIEUserManager.ATTR_MODEL);
   if (data == null) data = SBIEUserManagerData.getDefault();
   String user = "/control/SBIEUserManager?user=" + data.getUserOID(); %>
<h2>SBIE configuration snippets of <%= helper.escapeHtml(data.getUserName()) %></h2>
<% if (data.hasError()) { %><p class="error"><%= data.getError() %></p><% } %>
<form method="post" action="/control/SBIEUserManager">
<input type="hidden" name="act" value="save">
<input type="hidden" name="user" value="<%= data.getUserOID() %>">
<input type="hidden" name="snippet_count" value="<%= data.getSnippetCount() %>">
<% for (int i = 0; i < data.getSnippetCount(); i++) { %>
<h3><%= data.getSnippetName(i) %><%= data.isSnippetBroken(i) ? " (not well formed)" : "" %></h3>
<input type="hidden" name="snip_oid_<%= i %>" value="<%= data.getSnippetOID(i) %>">
<input type="checkbox" name="snip_enabled_<%= i %>"<%= data.isSnippetEnabled(i) ? " checked" : "" %>> enabled
<a href="<%= user %>&amp;act=del&amp;snippet=<%= data.getSnippetOID(i) %>">Delete</a><br>
<textarea name="snip_<%= i %>" rows="6" cols="70"><%= data.getSnippetXML(i) %></textarea>
<% } %>
<% if (data.isAddingSnippet()) { %>
<h3>New snippet<%= data.isNewSnippetBroken() ? " (not saved)" : "" %></h3>
Name <input name="snip_new_name" value="<%= data.getNewSnippetName() == null ? "" : data.getNewSnippetName() %>"><br>
<textarea name="snip_new" rows="6" cols="70"><%= data.getNewSnippetXML() == null ? "" : data.getNewSnippetXML() %></textarea>
<% } %>
<p><input type="submit" value="Save"> <a href="<%= user %>&amp;act=add">Add a snippet</a> <a href="/control/SBIEUserManager">All users</a></p>
</form>
