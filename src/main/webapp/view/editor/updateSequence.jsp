<%@ include file="updateHeader.jspf" %>
</form>
<p>A sequence has no settings.</p>
<a href="/view/editor/bpm.bie">Back</a>
