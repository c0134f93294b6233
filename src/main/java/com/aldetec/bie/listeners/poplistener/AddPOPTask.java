/*
 * Sends one queued server request built from a mail message on a pool thread. When deletion is
 * enabled, it then flags the message deleted. If sending or flagging fails, it tries to clear the
 * deleted flag instead. When the pool reports the task finished, POPProcessor.complete counts the
 * message toward closing the shared connection.
 */
package com.aldetec.bie.listeners.poplistener;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.toolkit.threadpool.Task;
import com.aldetec.xbotts.client.api.server.ServerRequest;

import javax.mail.Flags;
import javax.mail.Message;

class AddPOPTask implements Task {
	private ServerRequest sr;
	private Message mymessage;
	private int toDelete;

	public AddPOPTask(){
		
	}
	
	public AddPOPTask(ServerRequest sr,Message mymessage,int toDelete) {
		this.sr=sr;
		this.mymessage=mymessage;
		this.toDelete=toDelete;
	}

	public void run() {
		
		try {
			sr.send();
			// toDelete is 1 only when the listener's Delete property was exactly "true".
			if(toDelete==1) {
				try {
					SM.debug("Deleting email...");
					mymessage.setFlag(Flags.Flag.DELETED,true);
				}catch(Exception ex) {
					try {
					SM.debug("within Flags.Flag.DELETED,false");
					mymessage.setFlag(Flags.Flag.DELETED,false);
					}catch(Exception ex2) {
						
					}
				}
			}
		}catch(Exception e) {
				SM.warning("route problem: " + e);
				try {
				SM.debug("within Flags.Flag.DELETED,false");
				mymessage.setFlag(Flags.Flag.DELETED,false);
				SM.debug("route problem");
				}catch(Exception ex2) {
					
				}
		}
		
	}
	
	public void taskDenied() {
		SM.warning("POP Listener Listener Task Denied");
	}
	
	public void taskCompleted(int taskID) {
		POPProcessor.complete();
	}
}
