<h2>Access denied</h2>
<p>This page is for administrators or for the owner of the account only.</p>
