<html>
<head><title>BIE</title></head>
<body>
<h1>BIE</h1>
<p><a href="/view/activity/chains.bie">Open the dashboard</a> (sign in with your BIE user name and password).</p>
</body>
</html>
