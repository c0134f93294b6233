<%@ include file="updateHeader.jspf" %>
<% com.aldetec.bie.bpm.bpml.lang.activity.While a = (com.aldetec.bie.bpm.bpml.lang.activity.While) activity; %>
Condition <input name="sys_condition_expression" value="<%= helper.escapeHtml(helper.denull(a.getCondition().getExpression())) %>">
<%@ include file="updateFooter.jspf" %>
