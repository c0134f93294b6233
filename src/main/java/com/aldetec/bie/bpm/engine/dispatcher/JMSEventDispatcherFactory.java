package com.aldetec.bie.bpm.engine.dispatcher;

/**
 * Each call creates a new dispatcher bound to the given package namespace.
 */
public class JMSEventDispatcherFactory extends EventDispatcherFactory {
    public EventDispatcher newEventDispatcher(String packageNS) {
        return new JMSEventDispatcher(packageNS);
    }
}
