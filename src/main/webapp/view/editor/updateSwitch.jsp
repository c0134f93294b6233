<%@ include file="updateHeader.jspf" %>
<% java.util.List cases = ((com.aldetec.bie.bpm.bpml.lang.activity.Switch) activity).getCases(); %>
<table>
<% for (int i = 0; i < cases.size(); i++) { com.aldetec.bie.bpm.bpml.lang.ConditionalCase c = (com.aldetec.bie.bpm.bpml.lang.ConditionalCase) cases.get(i); %>
<tr><td>Case <%= helper.escapeHtml(c.getId()) %> condition</td><td><input name="sys_condition<%= i %>" value="<%= helper.escapeHtml(helper.denull(c.getCondition().getExpression())) %>"></td></tr>
<% } %>
</table>
<%@ include file="updateFooter.jspf" %>
<form method="post" action="/control/EditorCommandServlet"><%@ include file="formHeader.jspf" %>
<input type="hidden" name="sys_cmd" value="addCase">
<input type="hidden" name="sys_activityId" value="<%= helper.escapeHtml(id) %>">
New case condition <input name="sys_condition"> <input type="submit" value="Add case"></form>
