/*
 * Keeps one idle process instance waiting on message queues and creates a fresh one each time the
 * waiting instance becomes active. startDispatching builds an instance with its own context and
 * starts one listener thread per event action, each listening on a queue named after that action.
 * An incoming message is copied into the shared context and handed to the action, and the result,
 * or an error text, goes back through the message's responder. stateChanged chains the next start,
 * and stopDispatching poisons and tears down the queues of instances still waiting.
 */
package com.aldetec.bie.bpm.engine.dispatcher;

import com.aldetec.bie.bpm.bpml.lang.activity.Process;
import com.aldetec.bie.bpm.engine.activity.AbstractActivityInstance;
import com.aldetec.bie.bpm.engine.activity.ActionInstance;
import com.aldetec.bie.bpm.engine.activity.ContextInstance;
import com.aldetec.bie.bpm.engine.activity.ProcessInstance;
import com.aldetec.bie.bpm.engine.activity.event.ExceptionEvent;
import com.aldetec.bie.bpm.engine.activity.event.ExceptionListener;
import com.aldetec.bie.bpm.engine.activity.event.StateChangedEvent;
import com.aldetec.bie.bpm.engine.activity.event.StateChangedListener;
import com.aldetec.bie.bpm.engine.runtime.EngineRuntime;
import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.commons.messaging.ManagementFacade;
import com.aldetec.bie.commons.messaging.ManagementFacadeFactory;
import com.aldetec.bie.commons.messaging.Message;
import com.aldetec.bie.commons.messaging.MessagingFacade;
import com.aldetec.bie.commons.messaging.MessagingFacadeFactory;
import com.aldetec.bie.commons.messaging.Responder;
import com.aldetec.bie.persistent.privileges.SneakyUser;
import com.aldetec.toolkit.uuid.UUIDGenerator;
import com.aldetec.toolkit.uuid.UUIDGeneratorFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JMSEventDispatcher implements EventDispatcher, StateChangedListener {

    /**
     * Sends the poison messages during shutdown; slaves use their own facades for listening.
     */
    MessagingFacade messaging;
    /**
     * Creates, checks and destroys the per-action queues.
     */
    ManagementFacade management;
    String packageNS;
    
    
    /**
     * Shutdown signal for a waiting slave; the slave checks only the "poison" property, not the
     * body.
     */
    class PoisonMessage extends Message {
        PoisonMessage() {
            setBytes("poison".getBytes());
            getProperties().put("poison", "true");
        }
    }
    public JMSEventDispatcher(String packageNS) {
        this.packageNS = packageNS;
        this.messaging = MessagingFacadeFactory.newInstance().newMessagingFacade();
        SneakyUser internal = SneakyUser.instance();
        // Sends go out under the internal user's credentials from SneakyUser, as do the slaves'
        // listens.
        messaging.setCredentials(internal.getUsername(), internal.getPassword());
        this.management = ManagementFacadeFactory.newInstance().newManagementFacade();
    }
    public void stopDispatching() throws Exception {
        // Cleared first so that a stateChanged arriving during shutdown no longer starts another
        // instance.
        dispatching = false;
        // The loop below walks a copy of ready, since stateChanged can remove entries from slave
        // threads while it runs.
        SM.debug("stopping dispatcher");
        
        // for the remaining instances, send the poison messages.
        for(Iterator iter = new ArrayList(ready).iterator(); iter.hasNext();) {
            ProcessInstance readyProcess = (ProcessInstance)iter.next();
            List actions = readyProcess.getEventActionInstances();
            for(Iterator actionsIter = actions.iterator(); actionsIter.hasNext();) {
                ActionInstance ai = (ActionInstance)actionsIter.next();
                // Actions that already received a request are not poisoned; the queue of every
                // action is destroyed either way.
                if(!ai.messageRecieved()) {
                    PoisonMessage pm = new PoisonMessage();
                    // The message is named after the activity, the same name the slave uses as its
                    // queue name.
                    pm.setName(ai.getActivity().getName());
                    SM.debug("sending kill message to remaining action "+ai.getActivity().getName());
                    messaging.sendAsynchronous(pm);
                }
                management.destroyQueue(ai.getActivity().getName());
            }
        }        
    }
    
    /**
     * Instances started but not yet active; synchronized because slave threads remove from it
     * through stateChanged while stopDispatching reads it.
     */
    List ready = Collections.synchronizedList(new ArrayList());
    UUIDGenerator uuid = UUIDGeneratorFactory.getGenerator();
    /**
     * Set by each startDispatching call and reused by stateChanged to start every following
     * instance.
     */
    Process process;
    public void startDispatching(Process process ) throws Exception {
        SM.debug("started dispatching for process: "+process.getName());
        SM.debug("process instance: "+process);
        
        this.process = process;
        
        // One UUID serves as both the instance's process id and the bie:processId context
        // property, which a poison message later uses to deregister it.
        String processId = uuid.nextUUID().toString();
        ContextInstance contextInst = new ContextInstance(process.getContext());        
        contextInst.setProcessId(processId);
        contextInst.setPackageNS(packageNS);
        // These three bie: properties are the reserved names that isDispatcherProperty keeps
        // message properties from overwriting.
        contextInst.setProperty("bie:processId", processId);
        // set the namespace property
        contextInst.setProperty("bie:targetNamespace", packageNS);        
        // set the process name
        contextInst.setProperty("bie:processName", process.getName());
        
        ProcessInstance instance = (ProcessInstance)AbstractActivityInstance.newActivityInstance(process, packageNS, processId);
        instance.setContextInstance(contextInst);
        // Lets stateChanged start the next instance once this one becomes active.
        instance.addStateChangedListener(this);
        
        instance.init();
        // Added before any slave starts, so the removal in stateChanged finds it and
        // stopDispatching can poison its actions.
        ready.add(instance);
        List actions = instance.getEventActionInstances();
        for(Iterator iter = actions.iterator(); iter.hasNext();) {
            ActionInstance next = (ActionInstance)iter.next();             
            // All actions of this instance share one context, so properties copied in by any slave
            // are visible to the others.
            next.setContextInstance(contextInst);
            SM.debug("starting dispatcher slave");
            // One thread per event action; each thread handles at most one message and then ends.
            new Thread(new DispatcherSlave(next)).start();
        }
        
        
    }
    
    /**
     * Waits on its action's queue, handles at most one message, answers through the message's
     * responder, then ends.
     */
    class DispatcherSlave implements Runnable {
        ActionInstance action;
        protected DispatcherSlave(ActionInstance action ) {
            this.action = action;
        }
        /**
         * Each slave listens through its own messaging facade.
         */
        MessagingFacade facade = MessagingFacadeFactory.newInstance().newMessagingFacade();
        /**
         * Fields rather than locals so the exception listener and the finally block can see and
         * replace the response.
         */
        Message response = null, message = null;
        Responder responder = null;
        public void run() {
            // listen to queue    
            
            try {
                String queueName;
                SM.debug("Listening for message to dispatch on '"+action.getActivity().getName()+"'");
                queueName = action.getActivity().getName();
                         
                if(!management.queueExists(queueName)) {
                    SM.debug(" Queue did not exist, creating: '"+queueName+"'");
                    management.createQueue(queueName);
                }
                
                SneakyUser internal = SneakyUser.instance();
                facade.setCredentials(internal.getUsername(), internal.getPassword());
                // Receives one message from the queue; the rest of run handles only that message.
                message = facade.listen(queueName,true);
                SM.debug("message: "+message);
                SM.debug("message props: "+message.getProperties());
                
                
                // did we recieve a kill order?
                String isPoison = (String)message.getProperties().get("poison");
                // On a poison message the process instance is deregistered by the namespace and id
                // stored in its context; no responder is taken, so finally sends nothing.
                if(isPoison != null && isPoison.equals("true")) {
                    
		    // kill this process.
                    SM.debug("recieved kill message.");                    
                    ContextInstance ci = action.getContextInstance();
                    EngineRuntime.getInstance().deRegister(ci.getPropertyValue("bie:targetNamespace"),ci.getPropertyValue("bie:processId"), false);
                    return;
                }
                
                // new process instance time,
                SM.debug("Dispatcher: Got request.");
                // Taken before any property handling so that errors in the steps below can still
                // be answered in finally.
                responder = message.getResponder();
                
                
                // transfer the properties to the context instance
                ContextInstance ci = action.getContextInstance();
                for(Iterator iter = message.getProperties().entrySet().iterator(); iter.hasNext();) {
                    Map.Entry nextEntry = (Map.Entry)iter.next();
                    // Example: property orderId=42 becomes bie:orderId=42, while key processId
                    // maps to bie:processId and is skipped, keeping the dispatcher's id intact.
                    String propertyName = "bie:"+nextEntry.getKey();
                    if(isDispatcherProperty(propertyName)) {
                        SM.debug("Dispatcher: ignoring message property '"+nextEntry.getKey()+"'");
                        continue;
                    }
                    // A non-String value fails this cast, and the catch below turns that into an
                    // error response.
                    ci.setProperty(propertyName, (String)nextEntry.getValue());
                }
                
                // if an exception occurs, pass back the exception as the response
                action.addExceptionListener(new ExceptionListener() {
                    // Builds the error reply from the stack trace; if receive still returns
                    // afterwards, its return value replaces this text.
                    public void exceptionOccurred(ExceptionEvent event) {
                        StringWriter stringWriter = new StringWriter();
			PrintWriter out = new PrintWriter(stringWriter, true);
			event.getException().printStackTrace( out );
			response = new Message();
			response.setBytes( ("BIE INTERNAL ERROR: "+stringWriter.toString()).getBytes() );                               
			SM.debug("Dispatcher: an error occured: "+event.getException().getMessage());                               
			SM.debug(stringWriter.toString());                        
                    }
                });
                // start a targetted receive on this process.
                
                response = action.receive(message);                
                
            
                
            } catch(Throwable t) {
                
                
                // Any failure, including one before a responder exists, yields a reply starting
                // with BIE INTERNAL ERROR followed by the stack trace.
                StringWriter stringWriter = new StringWriter();
			PrintWriter out = new PrintWriter(stringWriter, true);
			t.printStackTrace( out );
			response = new Message();
			response.setBytes( ("BIE INTERNAL ERROR: "+stringWriter.toString()).getBytes() );
                               
			SM.debug("Dispatcher: an error occured: "+t.getMessage());                               
			SM.debug(stringWriter.toString());                                        
            } finally  {
                try {
                    // A null response is only logged; it is still passed to sendResponse when a
                    // responder exists.
                    if(response== null)
                            SM.debug("Dispatcher: response is null");
                    if(responder == null)
                        SM.debug("No responder!!");
                    SM.debug("Dispatcher: Sending response");

                    if(responder != null)
                    responder.sendResponse(response);
                } catch(Exception ex) {
                    // Send failures are logged and swallowed so the slave thread ends without
                    // propagating them.
                    SM.warning(ex);
                    // nothing we can do.
                }
                    
                
            }
            
        }
        
    }
    /**
     * True for the three context properties startDispatching sets, checked after the bie: prefix
     * is added; these are never overwritten by message properties.
     */
    private static boolean isDispatcherProperty(String name) {
        return name.equals("bie:processId")
            || name.equals("bie:targetNamespace")
            || name.equals("bie:processName");
    }
    /**
     * Cleared by stopDispatching to end the chain of new instances.
     */
    boolean dispatching = true;
    public void stateChanged(StateChangedEvent evt) {
	    // once an instance becomes active, start listening with a new instance
 	    String state = evt.getState();
 	    // Only the active state matters: a fresh instance is started for the next message, and the
 	    // now-active one leaves ready whether or not that start failed.
 	    if(state.equals("active")) {
            try {
                if(dispatching) 
                    startDispatching(process);
            } catch(Exception ex) {
                SM.debug("Fatal exception :"+ex);
                ex.printStackTrace();
                SM.warning("An unexpected error occured in Process '"+process.getName()+"'\n", ex);
            }
            ready.remove(evt.getSource());
        } 
   }
    List listeners = new ArrayList();
}
