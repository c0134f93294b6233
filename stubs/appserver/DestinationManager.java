package appserver;

import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.broker.region.Subscription;
import org.apache.activemq.command.ActiveMQQueue;
import org.w3c.dom.Element;

/**
 * Stands in for JBossMQ's destination manager, MBean jboss.mq:service=DestinationManager: a queue
 * created here is made on the embedded ActiveMQ broker and bound in JNDI as queue/&lt;name&gt;;
 * destroying it unbinds it and removes it from the broker with its receivers, which a queue made
 * again under the name does not get (ActiveMQ alone refuses to remove a queue that has receivers,
 * and would hand them to the new queue); messages sent to it are first given two seconds to be taken.
 */
public class DestinationManager {

    private final BrokerService broker;

    public DestinationManager(BrokerService broker) {
        this.broker = broker;
    }

    public void createQueue(String name) throws Exception {
        ActiveMQQueue queue = new ActiveMQQueue(name);
        broker.getBroker().addDestination(broker.getAdminConnectionContext(), queue, true);
        NamingContextFactory.bind("queue/" + name, queue);
    }

    public void destroyQueue(String name) throws Exception {
        try {
            NamingContextFactory.unbind("queue/" + name);
        } catch (NamingException notBound) {
        }
        ActiveMQQueue queue = new ActiveMQQueue(name);
        Destination destination = broker.getBroker().getDestinationMap().get(queue);
        for (int i = 0; destination != null && destination.getDestinationStatistics().getMessages().getCount() > 0 && i < 40; i++)
            Thread.sleep(50);
        Subscription[] receivers = destination == null ? new Subscription[0]
                : destination.getConsumers().toArray(new Subscription[0]);
        for (int i = 0; i < receivers.length; i++)
            broker.getBroker().removeConsumer(receivers[i].getContext(), receivers[i].getConsumerInfo());
        broker.getBroker().removeDestination(broker.getAdminConnectionContext(), queue, 0);
    }

    /**
     * Stands in for JBossMQ's security manager, MBean jboss.mq:service=SecurityManager: it keeps
     * each destination's security element (roles with read, write and create). The embedded
     * broker runs without authentication, so the kept settings are not enforced.
     */
    public static class Security {

        private final Map destinations = new HashMap();

        public synchronized void addDestination(String name, Element security) {
            destinations.put(name, security);
        }
    }

    /**
     * Stands in for JBossMQ's state manager, MBean jboss.mq:service=StateManager: it keeps the
     * messaging users and roles BIE's users and roles are copied to. The embedded broker runs
     * without authentication, so they are not enforced.
     */
    public static class State {

        private final Map users = new HashMap();
        private final java.util.Set roles = new java.util.HashSet();

        public synchronized void addUser(String name, String password, String clientID) {
            users.put(name, password);
        }

        public synchronized void removeUser(String name) {
            users.remove(name);
        }

        public synchronized void addRole(String name) {
            roles.add(name);
        }
    }
}
