package com.aldetec.bie.bpm.engine.activity;

import com.aldetec.bie.bpm.bpml.lang.ActivityList;
import com.aldetec.bie.bpm.bpml.lang.ProcessEvent;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.bpm.bpml.lang.activity.Process;
import com.aldetec.bie.bpm.engine.activity.event.StateChangedEvent;
import com.aldetec.bie.bpm.engine.runtime.EngineRuntime;
import com.aldetec.bie.commons.logging.SM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jcsp.lang.ProcessManager;

public class ProcessInstance extends AbstractActivityInstance {
    public void active() throws Exception {
        // make a list of all activities and remove the event actions from it...
        List activitiesCopy = new ArrayList();
        // Copying first lets removeAll leave the process definition's own list intact.
        activitiesCopy.addAll(((ActivityList) this.activity).getActivities());
        // Event actions are started through init and stateChanged, not in the main run.
        activitiesCopy.removeAll(getEvents((Process) this.getActivity()));

        runActivities(activitiesCopy, null);
    }


    /**
     * Bring up the event loop.
     *
     * @param event Description of the Parameter
     */
    public void stateChanged(StateChangedEvent event) {
        String state = event.getState();

        SM.debug("Got event: " + state);

        if ("active".equals(state)) {
            // When an event action turns active, this instance is started through a jcsp
            // ProcessManager.
            ProcessManager pm = new ProcessManager(this);
            pm.start();
        } else {
            if ("completed".equals(state) || "aborted".equals(state)) {
                SM.debug("Process Complete, De-Registering: " + context.getProcessId());
                // Both end states deregister by package namespace and process id. Other states are
                // only logged.
                EngineRuntime.getInstance().deRegister(context.getPackageNS(), context.getProcessId(), true);
            }
        }
    }


    /**
     * Initialize this object and set-up the events.
     */
    public void init() throws Exception {
        Process process = (Process) this.getActivity();

        List events = getEvents(process);
        Iterator iter = events.iterator();

        while (iter.hasNext()) {
            // Creates one ActionInstance per event action, using this process's namespace and id.
            ActionInstance ai = (ActionInstance) newActivityInstance((Action) iter.next(), context.getPackageNS(), context.getProcessId());

            eventActionInstances.add(ai);

            // register and add each event
            ai.addExceptionListener(this);
            // Registering this instance routes each action's state changes to stateChanged.
            ai.addStateChangedListener(this);
        }
    }


    List eventActionInstances = new ArrayList();


    /**
     * Gets the eventActionInstances attribute of the ProcessInstance object
     *
     * @return The eventActionInstances value
     */
    public List getEventActionInstances() {
        return eventActionInstances;
    }


    List eventListeners = new ArrayList();


    /**
     * Gets the eventListeners attribute of the ProcessInstance object
     *
     * @return The eventListeners value
     */
    public List getEventListeners() {
        return eventListeners;
    }


    /**
     * This method returns a list of all the event actions or events that
     * are found witin the given process.
     *
     * @param p Description of the Parameter
     * @return The events value
     */
    private List getEvents(Process p) {
        ProcessEvent event = p.getEvent();

        String eventActivities = event.getActivity();

        List activities = p.getActivities();

        // The event's activity attribute is a space-separated list of action names. For example,
        // "onOrder onCancel" gives two names.
        String names[] = eventActivities.split(" ");

        // now find the activities that match the this list

        List named = new ArrayList();

        Iterator iter = activities.iterator();

        while (iter.hasNext()) {
            Object next = iter.next();

            // Only Action entries with a non-null, matching name are kept, in the process's own
            // order. Names that match no action are ignored.
            if ((next instanceof Action)) {
                Action action = (Action) next;

                for (int i = 0; i < names.length; i++) {
                    if ((action.getName() != null) && action.getName().equals(names[i])) {
                        named.add(next);
                        break;
                    }
                }
            }
        }

        return named;
    }


    /**
     * Aborts the current procss.
     */
    public void abortProcess() {
        // shouldAbort reads the flag from the root of the context chain.
        this.getContextInstance().setAbortFlag(true);
    }
}
