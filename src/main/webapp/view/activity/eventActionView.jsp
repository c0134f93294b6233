<%@ page import="java.util.List, com.aldetec.bie.bpm.bpml.lang.MessageInput, com.aldetec.bie.bpm.bpml.lang.MessageOutput" %>
<%@ include file="../editor/updateHeader.jspf" %>
<% com.aldetec.bie.bpm.bpml.lang.activity.Action a = (com.aldetec.bie.bpm.bpml.lang.activity.Action) activity;
   List inputs = a.getInputs(), outputs = a.getOutputs(); %>
<table>
<% for (int i = 0; i < inputs.size(); i++) { MessageInput in = (MessageInput) inputs.get(i); %>
<tr><td>Input property</td><td><input name="sys_messageInputProperty" value="<%= helper.escapeHtml(helper.denull(in.getProperty())) %>"></td>
<td>formatter</td><td><input name="sys_messageInputFormatter" value="<%= helper.escapeHtml(helper.denull(in.getFormatter())) %>"></td></tr>
<% } for (int i = 0; i < outputs.size(); i++) { MessageOutput o = (MessageOutput) outputs.get(i); %>
<tr><td>Output property</td><td><input name="sys_messageOutputProperty" value="<%= helper.escapeHtml(helper.denull(o.getSource().getProperty())) %>"></td></tr>
<% } %>
</table>
<%@ include file="../editor/updateFooter.jspf" %>
