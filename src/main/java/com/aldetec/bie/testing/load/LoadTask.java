/*
 * Runs one load-test request: it instantiates the named client service class by reflection and
 * sends a ClientRequest carrying the service's payload and properties. It then reports the elapsed
 * time and response bytes to Load, or reports a failure when anything throws or taskDenied is
 * called.
 */
package com.aldetec.bie.testing.load;

import com.aldetec.bie.chaining.engine.TransactionContext;
import com.aldetec.toolkit.threadpool.Task;
import com.aldetec.xbotts.client.api.Message;
import com.aldetec.xbotts.client.api.client.AbstractClientService;
import com.aldetec.xbotts.client.api.client.ClientRequest;
import com.aldetec.xbotts.client.api.client.ClientResponse;

import java.util.Date;
import java.util.Map;

public class LoadTask implements Task {
    private String clientService;
    private String uri;
    private String routeKey;
    private byte[] message;
    private byte[] result;
    private int id;
    private long started;
    private String type;
    private Map properties;
    
    public LoadTask(String clientService, byte[] message, int id, String type, Map properties) {
        this.id = id;
        this.clientService = clientService;
        this.message = message;
        this.type = type;
        this.properties = properties;
    }
    
    public void run() {
        try {
	        // Timing starts before the client class is loaded and instantiated, so that cost is
	        // part of the reported time.
	        started = new Date().getTime();
	        Message request = new ClientRequest();
	        request.setMessage(message);
	        request.setProperties(properties);
	        AbstractClientService cs = null;
	        // A new service instance is created for each task, which needs a no-argument
	        // constructor.
	        cs = (AbstractClientService)Class.forName(clientService).newInstance();
	        TransactionContext tcontext = new TransactionContext();
	        tcontext.setProcessId(id+"");
	        tcontext.setProcessName("load");
			tcontext.setRequestMessage(request);
			// The client service answers the request; its exception is counted as a failure.
			ClientResponse cr = cs.runService((ClientRequest)request);
			result = cr.getMessage();
        } catch(Exception e) {Load.report(id, e, type); return;}
        Load.report(id, ((new Date()).getTime()) - started, result, type);
	}
    
	public void taskCompleted(int taskID) {}
	
	public void taskDenied() {Load.report(id, new Exception("task denied"), type);}
}
