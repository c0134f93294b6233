package com.aldetec.bie.bpm.bpml.editor;

/**
 * Implementors of this interface can listen for
 * command dispatches.  
 * 
 * @see com.aldetec.bie.bpm.bpml.editor.DispatchEvent
 */
public interface DispatchListener {
	public void commandDispatched(DispatchEvent e);
}
