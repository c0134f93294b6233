<%@ page import="java.io.File, com.aldetec.bie.dashboard.helper, com.aldetec.xbotts.Mapping.translation.Translator" %>
<h2>Maps</h2>
<table border="1">
<tr><th>Map jar</th></tr>
<% String[] jars = new File(Translator.MAP_REPOSITORY).list();
   for (int i = 0; jars != null && i < jars.length; i++) if (jars[i].endsWith(".jar")) {
     String name = jars[i].substring(0, jars[i].length() - 4); %>
<tr><td><a href="/control/ExportMap?mapName=<%= java.net.URLEncoder.encode(name, "UTF-8") %>"><%= helper.escapeHtml(name) %></a></td></tr>
<% } %>
</table>
<h3>Upload a map jar</h3>
<form method="post" action="/control/MapManager" enctype="multipart/form-data">
<input type="file" name="mapFile"> <input type="submit" value="Upload">
</form>
