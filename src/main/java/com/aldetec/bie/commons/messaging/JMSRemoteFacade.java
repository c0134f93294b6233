/*
 * Variant of JMSFacade for clients outside the server. init looks up the remote
 * "ConnectionFactory" name and always connects anonymously. getQueue(name, create) can first ask
 * the remote DestinationManager MBean to create the queue. The session is created in
 * getQueue(String, boolean) rather than in init, so that call must follow init before the session
 * is used.
 */
package com.aldetec.bie.commons.messaging;

import java.util.Set;

import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.naming.InitialContext;

import org.jboss.jmx.adaptor.rmi.RMIAdaptor;

public class JMSRemoteFacade extends JMSFacade {

    protected JMSRemoteFacade() {
    }

    /**
     * Reuses and restarts an existing connection. Otherwise it builds an InitialContext from the
     * JNDI environment (system properties or jndi.properties), ignoring any credentials set on the
     * facade.
     */
    protected void init() throws Exception {
        System.out.println("Messaging: initializing");
        if (queueConnection != null) {
            System.out.println("Messaging: starting/restarting connection.");
            queueConnection.start();
        } else {
            jndiContext = new InitialContext();
            System.out.println("Messaging: lookup ConnectionFactory");
            queueConnectionFactory = (QueueConnectionFactory)
                    jndiContext.lookup("ConnectionFactory");
            System.out.println("Messaging: Creating QueueConnection");
            queueConnection = queueConnectionFactory.createQueueConnection();
            queueConnection.start();
        }
    }

    /**
     * Only the connection field is reset; queueSession keeps its old reference until getQueue
     * replaces it.
     */
    protected void destroy() {
        try {
            if (queueConnection != null) {
                queueConnection.stop();
                queueConnection.close();
            }
            queueConnection = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Each call opens a new session on the current connection and overwrites queueSession, so init
     * must have run.
     */
    protected Queue getQueue(String queueName, boolean createQueue) throws Exception {

        // create the queue if requested
        if (createQueue) {
            System.out.println(new StringBuffer().append("Messaging: creating '") .append(queueName).append("'").toString());

            // get the JMX Server to create (deployment) the queue
            try {
                System.out.println("Messaging: making RMI call: jmx/rmi/RMIAdaptor");
                RMIAdaptor server = (RMIAdaptor) jndiContext.
                        lookup("jmx/rmi/RMIAdaptor");
                System.out.println("Messaging: invoking DestinationManager");
                server.invoke(new ObjectName("jboss.mq:service=DestinationManager"),
                        "createQueue",
                        new Object[]{queueName},
                        new String[]{"java.lang.String"});
                System.out.println(new StringBuffer().append("Created Queue :") .append(queueName).toString());
            } catch (Exception ignored) {
                if (ignored instanceof InstanceAlreadyExistsException) {
                    System.out.println("Queue already exists");
                }
                System.out.println(new StringBuffer().append("exception type: ") .append(ignored.getClass()).toString());
            }
        }

        // retrieve the queue
        System.out.println(new StringBuffer().append("Messaging: lookup queue/") .append(queueName).toString());
        queue = (Queue) jndiContext.
                lookup(new StringBuffer().append("queue/").append(queueName).toString());

        // create a session on the queue
        System.out.println("Messaging: Creating queue session.");
        queueSession = queueConnection.createQueueSession(false,
                Session.AUTO_ACKNOWLEDGE);
        System.out.println(new StringBuffer().append("Messaging: Session created for: ") .append(queue).toString());

        return queue;
    }

    /**
     * Same query as the parent through the remote JMX adaptor, also printing the canonical name of
     * the destination being checked.
     */
    protected boolean destinationExists(ObjectName destinationName) throws Exception {

        RMIAdaptor server = (RMIAdaptor) jndiContext.
                lookup("jmx/rmi/RMIAdaptor");
        Set destinations = server.queryNames(destinationName, null);
        if (destinations.size() > 0) {
            System.out.println(new StringBuffer() .append("destination exists: ").append(destinationName.getCanonicalName()).toString());
            return true;
        }
        System.out.println(new StringBuffer().append("destination does not exist: ") .append(destinationName.getCanonicalName()).toString());
        return false;
    }
}
