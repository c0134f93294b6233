<%@ page import="com.aldetec.bie.dashboard.helper" %>
<h2>Test a route</h2>
<% if (request.getAttribute("messageResponse") != null) { %>
<h3>Reply</h3>
<pre id="reply"><%= helper.escapeHtml(String.valueOf(request.getAttribute("messageResponse"))) %></pre>
<% } %>
<form method="post" action="/control/TestRoute" enctype="multipart/form-data">
<input type="hidden" name="sys_successForward" value="/view/testRoute.bie">
Route <input name="routeId"><br>
Message<br><textarea name="textAreaMessage" rows="10" cols="60"></textarea><br>
or a file <input type="file" name="messageFile"><br>
<input type="submit" value="Send">
</form>
