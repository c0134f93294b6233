<%@ page import="java.util.*, com.aldetec.bie.dashboard.helper, com.aldetec.bie.dashboard.SBIEUserManager2, com.aldetec.bie.persistent.sbie.*" %>
<%! static String field(String name, Object value) {
        return "<input name=\"" + name + "\" value=\"" + helper.escapeHtml(value == null ? "" : String.valueOf(value)) + "\">";
    }
    /** A row of fields for each parameter under the prefix p, an empty row for a new one, their count. */
    static String params(String p, Collection params) {
        StringBuffer s = new StringBuffer();
        int n = 0;
        for (Iterator it = params.iterator(); it.hasNext(); n++) {
            Parameter pa = (Parameter) it.next();
            s.append("Parameter " + field(p + "param." + n + ".name", pa.getName()) + " = " + field(p + "param." + n + ".value", pa.getValue()) + "<br>\n");
        }
        s.append("New parameter " + field(p + "param." + n + ".name", null) + " = " + field(p + "param." + n + ".value", null) + "<br>\n");
        return s + "<input type=\"hidden\" name=\"" + p + "numparams\" value=\"" + (n + 1) + "\">\n";
    }
    /** A field for each value of the list (requires, extra) under the prefix p, an empty one, their count. */
    static String values(String p, String list, String title, Collection values) {
        StringBuffer s = new StringBuffer(title);
        int n = 0;
        for (Iterator it = values.iterator(); it.hasNext(); n++) s.append(" " + field(p + list + "." + n + ".value", it.next()));
        s.append(" " + field(p + list + "." + n + ".value", null));
        return s + "<input type=\"hidden\" name=\"" + p + "num" + list + "\" value=\"" + (n + 1) + "\"><br>\n";
    }
%>
<% SBIEUserManager2.Data data = (SBIEUserManager2.Data) request.getAttribute("data"); %>
<h2>SBIE user configuration</h2>
<% if (data == null) { %><p><a href="/control/SBIEUserManager2">Open the user configurations</a></p><% } else { %>
<% if (data.getError() != null) { %><p class="error"><%= helper.escapeHtml(data.getError()) %></p><% } %>
<form method="get" action="/control/SBIEUserManager2">User <select name="uid">
<% for (Iterator it = data.getUserlist().iterator(); it.hasNext();) { SBIEUserManager2.UserData u = (SBIEUserManager2.UserData) it.next(); %>
<option value="<%= u.getOid() %>"<%= u.isCurrent() ? " selected" : "" %>><%= helper.escapeHtml(u.getName()) %></option>
<% } %></select> <input type="submit" value="Show"></form>
<p>Configuration of <%= helper.escapeHtml(helper.denull(data.getUsername())) %>: <%= data.getIsNew() ? "the default, not saved" : "saved" %>,
<%= data.getSentToClient() ? "sent to the client" : "not sent to the client" %></p>
<form method="post" action="/control/SBIEUserManager2">
<input type="hidden" name="uid" value="<%= data.getCurrentUserOID() %>">
<input type="hidden" name="act" value="save">
<input type="hidden" name="data.numclients" value="<%= data.getClientCount() %>">
<% int c = 0;
   for (Iterator it = data.getClientConf().iterator(); it.hasNext(); c++) {
     ClientData cd = (ClientData) it.next();
     String p = "data.client." + c + "."; %>
<h3>Client</h3>
Name <%= field(p + "name", cd.getClientName()) %> Class <%= field(p + "class", cd.getClientClassName()) %><br>
<%= params(p, cd.getParameters()) %>
<%= values(p, "requires", "Requires", cd.getRequiredPackages()) %>
<% if (c == 0) { %><%= values(p, "extra", "Extra classes", data.getConfig().getExtraClasses()) %><% } %>
<% int s = 0;
   for (Iterator si = cd.getServices().iterator(); ; s++) {
     ServiceData sd = si.hasNext() ? (ServiceData) si.next() : new ServiceData();
     String sp = p + "service." + s + "."; %>
<h4><%= sd.getServiceName() == null ? "New service" : "Service" %></h4>
Name <%= field(sp + "name", sd.getServiceName()) %> Class <%= field(sp + "class", sd.getServiceClassName()) %>
Interval <%= field(sp + "interval", sd.getServiceName() == null ? null : String.valueOf(sd.getServiceInterval())) %><br>
<%= values(sp, "requires", "Requires", sd.getRequiredPackages()) %>
<%= params(sp, sd.getParameters()) %>
<%   if (sd.getServiceName() == null) break;
   } %>
<input type="hidden" name="<%= p %>numservices" value="<%= s + 1 %>">
<% } %>
<p><input type="submit" value="Save"></p>
</form>
<h3>Configuration snippets</h3>
<% for (Iterator it = data.getSnippets().iterator(); it.hasNext();) { %><pre><%= helper.escapeHtml((String) it.next()) %></pre>
<% } %>
<% } %>
