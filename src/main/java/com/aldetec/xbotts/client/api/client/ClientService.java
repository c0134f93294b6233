/*
 * Declares the runtime contract for a client: one synchronous runService call that turns a
 * ClientRequest into a ClientResponse.
 */
package com.aldetec.xbotts.client.api.client;

import com.aldetec.bie.bpm.engine.activity.ContextInstance;

import java.util.List;

/**
 * This is the runtime interface to the client
 */

public interface ClientService
{
	// Synchronous Request
	public ClientResponse runService(ClientRequest request) throws Exception;


	// Process context accessors and mutators
    public abstract void setProcessId(String processId);

    /**
     * The process id, name, context and message lists are set on the service, with getters for the
     * context and lists, before runService reads them.
     */
    public abstract void setProcessName(String processName);

    public abstract void setProcessContext(ContextInstance context);

    public abstract ContextInstance getProcessContext();

    public abstract void setMessageOutputs(List messageOutputs);

    public abstract List getMessageOutputs();

    public abstract void setMessageInputs(List messageInputs);

    public abstract List getMessageInputs();

}
