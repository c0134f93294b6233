<%@ page isErrorPage="true" import="com.aldetec.bie.dashboard.helper" %>
<html>
<head><title>BIE: error</title></head>
<body>
<h1>An error occurred</h1>
<p><%= exception == null ? "" : helper.escapeHtml(String.valueOf(exception)) %></p>
<p><a href="/view/activity/chains.bie">Dashboard</a></p>
</body>
</html>
