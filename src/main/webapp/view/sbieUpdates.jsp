<%@ page import="com.aldetec.bie.dashboard.helper, com.aldetec.bie.dashboard.SBIEUpdateManager, com.aldetec.bie.dashboard.SBIEUpdateManagerData" %>
<% SBIEUpdateManagerData data = (SBIEUpdateManagerData) request.getAttribute(SBIEUpdateManager.ATTR_MODEL);
   if (data == null) data = SBIEUpdateManagerData.getDefault(); %>
<h2>SBIE update packages</h2>
<% if (data.hasError()) { %><p class="error"><%= data.getError() %></p><% } %>
<table border="1">
<tr><th>Package</th><th></th></tr>
<% for (int i = 0; i < data.getPackageCount(); i++) { %>
<tr><td><%= data.isPackageSelected(i) ? "<b>" + data.getPackageFileName(i) + "</b>" : data.getPackageFileName(i) %></td>
<td><form method="post" action="/control/SBIEUpdateManager" enctype="multipart/form-data">
<input type="hidden" name="pkg" value="<%= data.getPackageOID(i) %>">
<button name="act" value="list">Show</button> <button name="act" value="exp">Export</button> <button name="act" value="del">Delete</button>
</form></td></tr>
<% } %>
</table>
<% if (data.hasPackageIndex()) { %>
<h3><%= data.getSelectedPackageName() %></h3>
<p><%= data.getPackageDescription() %></p>
<ul>
<% for (int i = 0; i < data.getPackageIndexCount(); i++) { %><li><%= helper.escapeHtml(data.getPackageIndexName(i)) %></li>
<% } %></ul>
<% } %>
<h3>Upload a package</h3>
<form method="post" action="/control/SBIEUpdateManager" enctype="multipart/form-data">
<input type="hidden" name="act" value="upload">
<input type="file" name="upfile"> <input type="submit" value="Upload">
</form>
