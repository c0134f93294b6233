<%@ page import="java.util.Iterator, com.aldetec.bie.dashboard.helper, com.aldetec.bie.persistent.privileges.*" %>
<h2>Routes</h2>
<table border="1">
<tr><th>OID</th><th>Name</th><th>Description</th></tr>
<% for (Iterator it = ResourceFactory.findAllStored(ResourceDescriptor.CHAIN).iterator(); it.hasNext();) {
     Resource r = (Resource) it.next(); %>
<tr><td><%= r.getOID() %></td><td><%= helper.escapeHtml(helper.denull(r.getName())) %></td><td><%= helper.escapeHtml(helper.denull(r.getDescription())) %></td></tr>
<% } %>
</table>
