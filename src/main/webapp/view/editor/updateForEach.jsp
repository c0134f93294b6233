<%@ include file="updateHeader.jspf" %>
<% com.aldetec.bie.bpm.bpml.lang.activity.ForEach a = (com.aldetec.bie.bpm.bpml.lang.activity.ForEach) activity; %>
<table>
<tr><td>Select (XPath)</td><td><input name="sys_selectXPath" value="<%= helper.escapeHtml(helper.denull(a.getSelect())) %>"></td></tr>
<tr><td>Source property</td><td><input name="sys_source_property" value="<%= helper.escapeHtml(helper.denull(a.getSource().getProperty())) %>"></td></tr>
<tr><td>Source XPath</td><td><input name="sys_source_property_xpath" value="<%= helper.escapeHtml(helper.denull(a.getSource().getXpath())) %>"></td></tr>
<tr><td>Formatter</td><td><input name="sys_formatter" value="<%= helper.escapeHtml(helper.denull(a.getFormatter())) %>"></td></tr>
</table>
<%@ include file="updateFooter.jspf" %>
