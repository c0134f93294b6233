<jsp:forward page="/view/editor/bpm.bie"/>
