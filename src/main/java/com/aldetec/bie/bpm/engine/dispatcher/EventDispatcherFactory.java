/*
 * newInstance always yields the JMS factory, which builds dispatchers per package namespace.
 */
package com.aldetec.bie.bpm.engine.dispatcher;

public abstract class EventDispatcherFactory {
    public static EventDispatcherFactory newInstance() {
        return new JMSEventDispatcherFactory();
    }
    public abstract EventDispatcher newEventDispatcher(String packageNS);
}
