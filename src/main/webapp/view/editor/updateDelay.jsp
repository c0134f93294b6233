<%@ include file="updateHeader.jspf" %>
<% com.aldetec.bie.bpm.bpml.lang.activity.Delay a = (com.aldetec.bie.bpm.bpml.lang.activity.Delay) activity; %>
<table>
<tr><td>Instant</td><td><input name="sys_instant" value="<%= helper.escapeHtml(helper.denull(a.getInstant())) %>"></td></tr>
<tr><td>Duration</td><td><input name="sys_duration" value="<%= helper.escapeHtml(helper.denull(a.getDuration())) %>"></td></tr>
<tr><td>Date format</td><td><input name="sys_dt_format" value="<%= helper.escapeHtml(helper.denull(a.getFormat())) %>"></td></tr>
</table>
<%@ include file="updateFooter.jspf" %>
