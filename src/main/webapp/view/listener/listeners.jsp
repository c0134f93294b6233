<%@ page import="java.util.Iterator, com.aldetec.bie.dashboard.helper, com.aldetec.bie.listeners.*, com.aldetec.bie.dashboard.listeners.ListenerConfigEditorData" %>
<% ListenerRegistry registry = ListenerRegistry.getRegistry();
   String list = "/view/listener/listeners.bie"; %>
<h2>Listeners</h2>
<table border="1">
<tr><th>ID</th><th>Name</th><th>Class</th><th>Running</th><th>Start on boot</th><th></th></tr>
<% for (Iterator it = registry.findAll().iterator(); it.hasNext();) {
     Listener l = (Listener) it.next();
     int id = registry.getRegistrationID(l); %>
<tr>
<td><a href="<%= list %>?id=<%= id %>"><%= id %></a></td>
<td><a href="<%= registry.getEditor(l) %>?id=<%= id %>"><%= helper.escapeHtml(l.getName()) %></a></td>
<td><%= l.getClass().getName() %></td>
<td><%= registry.isRunning(l) ? "yes" : "no" %></td>
<td><%= registry.getEnableOnBoot(l) ? "yes" : "no" %></td>
<td><% String[] actions = { "start", "stop", "clone", "del" };
       for (int i = 0; i < actions.length; i++) { %>
<form method="post" action="/control/ListenerUpdate" style="display:inline">
<input type="hidden" name="action" value="<%= actions[i] %>"><input type="hidden" name="id" value="<%= id %>">
<input type="hidden" name="successForward" value="<%= list %>"><input type="hidden" name="errorForward" value="<%= list %>">
<input type="submit" value="<%= actions[i] %>"></form>
<% } %></td>
</tr>
<% } %>
</table>
<% Listener current = null;
   if (!helper.denull(request.getParameter("id")).equals("") && !"del".equals(request.getParameter("action")))
       current = registry.findByRegistrationID(Integer.parseInt(request.getParameter("id")));
   ListenerConfigEditorData data = current == null ? new ListenerConfigEditorData(request) : new ListenerConfigEditorData(request, current); %>
<h3><%= current == null ? "Add a listener" : "Listener " + data.id() %></h3>
<form method="post" action="/control/ListenerConfigUpdate">
<input type="hidden" name="action" value="<%= current == null ? "add" : "upd" %>">
<input type="hidden" name="id" value="<%= data.id() %>">
<input type="hidden" name="successForward" value="<%= list %>">
<input type="hidden" name="errorForward" value="<%= list %>">
<table border="1">
<tr><td>Name</td><td><input name="name" value="<%= helper.escapeHtml(data.name()) %>"></td></tr>
<tr><td>Description</td><td><input name="description" value="<%= helper.escapeHtml(data.description()) %>"></td></tr>
<tr><td>Class</td><td><input name="classname" size="60" value="<%= helper.escapeHtml(data.classname()) %>"></td></tr>
<tr><td>Form validator</td><td><input name="validator" size="60" value="<%= helper.escapeHtml(data.validator()) %>"></td></tr>
<tr><td>Editor view</td><td><input name="editor" size="60" value="<%= helper.escapeHtml(data.editor()) %>"></td></tr>
</table>
<input type="submit" value="<%= current == null ? "Add" : "Update" %>">
</form>
