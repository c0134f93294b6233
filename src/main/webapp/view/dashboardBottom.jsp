<hr>
<p>SBIE: <%= Boolean.TRUE.equals(session.getAttribute("SBIE.show")) ? "on" : "off" %></p>
</body>
</html>
