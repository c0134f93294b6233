<%@ include file="updateHeader.jspf" %>
<p>This activity has no settings.</p>
<%@ include file="updateFooter.jspf" %>
