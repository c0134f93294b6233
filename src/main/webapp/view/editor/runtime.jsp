<%@ page import="java.util.Map, com.aldetec.bie.dashboard.helper, com.aldetec.bie.bpm.engine.runtime.EngineRuntime, com.aldetec.bie.bpm.engine.runtime.ActivityInstanceMetaDAO, com.aldetec.bie.bpm.bpml.editor.view.RuntimeView" %>
<% String ns = request.getParameter("sys_packageNS"); %>
<script type="text/javascript">
function kill(id) { document.killForm.sys_processId.value = id; document.killForm.submit(); }
function toggleDetails(id) { var e = document.getElementById(id); e.style.display = e.style.display == "none" ? "" : "none"; }
</script>
<h2>Runtime of <%= helper.escapeHtml(ns) %></h2>
<%@ include file="messages.jspf" %>
<form name="killForm" method="post" action="/control/PackageServlet">
<input type="hidden" name="sys_packageNS" value="<%= helper.escapeHtml(ns) %>">
<input type="hidden" name="sys_operation" value="kill"><input type="hidden" name="sys_processId">
<input type="hidden" name="sys_successForward" value="/view/editor/runtime.bie">
<input type="hidden" name="sys_errorForward" value="/view/editor/runtime.bie"></form>
<h3>Running</h3>
<table>
<% RuntimeView.renderAsynch(ns, EngineRuntime.getInstance().getMetaForPackage(ns), out, true, 100); %>
</table>
<h3>Stored</h3>
<table>
<% RuntimeView.render(ns, ActivityInstanceMetaDAO.newInstance().getMeta(ns), out, false, 100); %>
</table>
