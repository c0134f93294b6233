<h2>Upload a map jar</h2>
<form method="post" action="/control/UploadFile" enctype="multipart/form-data">
<input type="file" name="mapFile"> <input type="submit" value="Upload">
</form>
