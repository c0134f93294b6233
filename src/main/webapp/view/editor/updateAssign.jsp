<%@ include file="updateHeader.jspf" %>
<% com.aldetec.bie.bpm.bpml.lang.activity.Assign a = (com.aldetec.bie.bpm.bpml.lang.activity.Assign) activity; %>
<table>
<tr><td>Property</td><td><input name="sys_property" value="<%= helper.escapeHtml(helper.denull(a.getProperty())) %>"></td></tr>
<tr><td>Value</td><td><input name="sys_value" value="<%= helper.escapeHtml(helper.denull(a.getValue())) %>"></td></tr>
<tr><td>Source property</td><td><input name="sys_source_property" value="<%= helper.escapeHtml(helper.denull(a.getSource().getProperty())) %>"></td></tr>
<tr><td>XPath</td><td><input name="sys_xpath" value="<%= helper.escapeHtml(helper.denull(a.getXpath())) %>"></td></tr>
<tr><td>Formatter</td><td><input name="sys_formatter" value="<%= helper.escapeHtml(helper.denull(a.getFormatter())) %>"></td></tr>
</table>
<%@ include file="updateFooter.jspf" %>
