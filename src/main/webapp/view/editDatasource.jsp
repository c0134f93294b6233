<%@ page import="com.aldetec.bie.dashboard.helper, com.aldetec.xbotts.Mapping.datasource.DataSourceManager" %>
<h2>Generate a schema from a data source sample</h2>
<form method="post" action="/control/SchemaGenerator" enctype="multipart/form-data">
Data source <select name="dataSource">
<% String[] names = DataSourceManager.newInstance().getDataSourceNames();
   for (int i = 0; i < names.length; i++) { %>
<option><%= helper.escapeHtml(names[i]) %></option>
<% } %></select><br>
Sample<br><textarea name="textAreaString" rows="10" cols="60"></textarea><br>
or a file <input type="file" name="sampleFile"><br>
<input type="submit" value="Generate">
</form>
