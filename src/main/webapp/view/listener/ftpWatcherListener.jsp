<%@ include file="/WEB-INF/listenerEditor.jspf" %>
