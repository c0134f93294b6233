/*
 * Wraps server-side JMS point-to-point queues for the package's Message type. listen takes one
 * message, sendAsynchronous sends a text message, and sendSynchronous sends a stream message and
 * blocks on a temporary reply queue. Each public operation calls init, which lazily builds the
 * connection and session held in shared fields and starts the connection, and destroy tears them
 * down again. When listen is asked for a response, it leaves the connection open, and the returned
 * JMSResponder replies through that same session and then closes it. The queue, receiver and
 * jmsMessage fields are overwritten by every call.
 */
package com.aldetec.bie.commons.messaging;

import com.aldetec.bie.commons.logging.SM;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Destination;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.jboss.jmx.adaptor.rmi.RMIAdaptor;

public class JMSFacade implements MessagingFacade {

    /**
     * Protected, so callers get instances through JMSFacadeFactory in this package.
     */
    protected JMSFacade() {
    }

    Context jndiContext = null;
    QueueConnectionFactory queueConnectionFactory = null;
    /**
     * Null means no open connection: init creates one only when this is null, and destroy closes
     * it and resets it to null.
     */
    QueueConnection queueConnection = null;
    /**
     * Created by init after the connection and cleared together with it in destroy, so it always
     * belongs to the current connection.
     */
    QueueSession queueSession = null;
    Queue queue = null;
    QueueReceiver receiver = null;
    javax.jms.Message jmsMessage = null;
    /**
     * First MBean server registered in this JVM, set by init; only secureTemporaryQueue reads it.
     */
    MBeanServer server = null;
    /**
     * Null means init opens an anonymous connection; setCredentials fills it in, and it only
     * affects the next connection init creates.
     */
    Credentials credentials = null;

    /**
     * Calling this repeatedly reuses the open connection and session, but start is invoked every
     * time, which restarts a connection that was stopped.
     */
    protected void init() throws Exception {

        if (queueConnection == null) {
            SM.debug("Creating new QueueConnection");
            // get mbean server to set security required for jms send/response
            List mBeanServers = MBeanServerFactory.findMBeanServer(null);
            // findMBeanServer(null) returns every MBean server in this JVM; get(0) throws if none
            // is registered.
            server = (MBeanServer) mBeanServers.get(0);

            jndiContext = new InitialContext();
            SM.debug("Lookup ConnectionFactory");
            // A server-local JNDI name, so this lookup only resolves inside the application
            // server; JMSRemoteFacade overrides init with a remote name.
            queueConnectionFactory = (QueueConnectionFactory)
                    jndiContext.lookup("java:/ConnectionFactory");
            if (credentials == null) {
                SM.debug("Creating guest QueueConnection");
                queueConnection = queueConnectionFactory.createQueueConnection();
            } else {
                SM.debug(new StringBuffer("Creating QueueConnection for ") .append(credentials.username).toString());
                queueConnection = queueConnectionFactory.createQueueConnection(credentials.username, credentials.password);
            }
        }

        SM.debug(new StringBuffer("Starting(/restarting) queue (") .append(queueConnection).append(")").toString());
        queueConnection.start();
        if (queueSession == null) {
            SM.debug("Creating queue session");
            // Non-transacted with AUTO_ACKNOWLEDGE, so a message counts as consumed as soon as
            // receive returns it.
            queueSession = queueConnection.createQueueSession(false,
              Session.AUTO_ACKNOWLEDGE);
        }
    }

    /**
     * Registers the queue name with the SecurityManager MBean through the server found by init, so
     * init must have run first.
     */
    protected  void secureTemporaryQueue(Queue tempQueue) throws Exception {
    SM.debug("Applying security policy to temporary queue");
    String queueName = tempQueue.getQueueName();
    SM.debug("got a queue");
    String security = "<security><role name='Registered Users' read='true' write='true' create='false'/></security>";
    server.invoke(new ObjectName("jboss.mq:service=SecurityManager"),

    "addDestination", new Object[]{queueName, security},
     new String[]{"java.lang.String", "java.lang.String"});

        System.out.println("Completed mbean call");
    }

    /**
     * Failures from stop or close are swallowed, and both fields are still nulled, so the next
     * init always builds a fresh connection. Closing a JMS connection also closes its sessions,
     * producers and consumers.
     */
    protected void destroy() {
        try {
            if (queueConnection != null) {
                queueConnection.stop();
                queueConnection.close();
            }
        } catch (Exception ignored) {
        }
        queueConnection = null;
        queueSession = null;
    }

    /**
     * Resolves "queue/" plus the name in the JNDI context that init sets, so init must run first.
     * The result is also stored in the queue field.
     */
    protected Queue getQueue(String queueName) throws Exception {
        long begin = System.currentTimeMillis();
        queue = (Queue) jndiContext.lookup(new StringBuffer("queue/") .append(queueName).toString());
        long costMillis = System.currentTimeMillis() - begin;
        SM.debug(new StringBuffer("Queue (") .append(queueName).append(") lookup cost: ") .append(costMillis).append("ms").toString());
        return queue;
    }

    /**
     * Asks the remote JMX adaptor for MBean names matching the given name, which may be a pattern.
     * It returns true when at least one matches.
     */
    protected boolean destinationExists(ObjectName destinationName) throws Exception {

        RMIAdaptor server = (RMIAdaptor) jndiContext.
                lookup("jmx/rmi/RMIAdaptor");
        Set destinations = server.queryNames(destinationName, null);
        if (destinations.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Blocks with no timeout until one message arrives. Only a StreamMessage whose first item is a
     * byte array, or a TextMessage as sendAsynchronous sends, is accepted; any other type is already
     * acknowledged when the exception is thrown.
     * Properties are read as strings.
     */
    public Message listen(String queueName, boolean waitForResponse) throws Exception {

        init();
        queue = getQueue(queueName);
        // The receiver is closed right after the single receive, so each listen consumes at most
        // one message.
        receiver = queueSession.createReceiver(queue);
        jmsMessage = receiver.receive();
        receiver.close();
        System.out.println("Messaging: message received");

        byte[] body = null;
        StreamMessage sm = null;
        if (jmsMessage instanceof StreamMessage || jmsMessage instanceof TextMessage) {
            // Text is turned into bytes with the platform default charset. For a stream message,
            // the first item must be a byte[] or the cast fails.
            body = jmsMessage instanceof TextMessage ? ((TextMessage) jmsMessage).getText().getBytes()
                    : (byte[]) ((StreamMessage) jmsMessage).readObject();
            Message message = new Message();
            message.setName(queueName);
            message.setBytes(body);
            SM.debug("Messaging: Getting properties");
            Enumeration names = jmsMessage.getPropertyNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                String value = jmsMessage.getStringProperty(name);
                SM.debug(new StringBuffer("Messaging:JMS Message property: ") .append(name).append("=").append(value).toString());
                message.getProperties().put(name, value);
            }

            // The responder captures the sender's JMSReplyTo now, and the connection is left open
            // so it can use queueSession later.
            if (waitForResponse) {
                JMSResponder res = this.new JMSResponder(jmsMessage);
       		message.setResponder(res);
            }

            if (!waitForResponse) {
                destroy();
            }
            return message;
        } else {
            throw new Exception(new StringBuffer("Unsupported JMS message type: ").append(jmsMessage).toString());
        }
    }


    /**
     * The message's properties are copied as string properties by createTextMessage. The finally
     * block closes the connection even when the lookup or send fails.
     */
    public void sendAsynchronous(Message message) throws Exception {
        try {
            init();
            queue = getQueue(message.getName());
            TextMessage texty = createTextMessage(message);
            texty.setText(new String(message.getBytes()));
            QueueSender qSender = queueSession.createSender(queue);
            qSender.send(texty);
        } finally {
            destroy();
        }
    }


    /**
     * Request/reply: sends the payload as one byte[] object in a StreamMessage and names a
     * temporary queue as JMSReplyTo. It then blocks with no timeout until a reply arrives. The
     * reply must be a TextMessage, or getJMSMessageBody throws.
     */
    public Message sendSynchronous(Message message) throws Exception {
        SM.debug(new StringBuffer("Sending synchronously to '").append(message.getName()).append("'").toString());
        try {
            init();
            SM.debug(new StringBuffer("Getting queue '").append(message.getName()).append("'").toString());
            try {
                queue = getQueue(message.getName());
            } catch (Exception ex) {
                SM.debug(new StringBuffer("getQueue failed; cause: ").append(ex.getMessage()).toString());
                throw ex;
            }
            SM.debug(new StringBuffer("got queue '").append(message.getName()).append("'").toString());
            byte[] payload = message.getBytes();
            StreamMessage strMessage = queueSession.createStreamMessage();
            strMessage.writeObject(payload);
            Iterator iter = message.getProperties().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String name = (String) entry.getKey();
                // Property values must be Strings, or this cast throws ClassCastException.
                String value = (String) entry.getValue();
                SM.debug(new StringBuffer("Name = ").append(name).append(" value = ").append(value).toString());
                strMessage.setStringProperty(name, value);
            }
            QueueSender qSender = queueSession.createSender(queue);


            // create temporary queue for this session that we'll use to await
            // a response.
            SM.debug("Creating temp queue");
            // A temporary queue lives only as long as this connection, so the destroy in finally
            // also discards it, together with any late reply.
            TemporaryQueue tempQueue = queueSession.createTemporaryQueue();

            SM.debug("finished securing temporary queue");

            // register the temp queue as the address to send the response.
            strMessage.setJMSReplyTo(tempQueue);

            // send the message.
            SM.debug("Sending message");

            qSender.send(strMessage);

            SM.debug("Creating reciever for response");

            // The consumer is created after the send, but the queue holds a fast reply until it is
            // received, so that reply is not lost.
            QueueReceiver listener = queueSession.createReceiver(tempQueue);

            // block the current thread until a response is received.
            SM.debug("Waiting for response");

            javax.jms.Message respJms = listener.receive();
            SM.debug("Got response");


            Message response = new Message();
            response.setName(message.getName());
            // Only the reply text is kept, encoded with the platform default charset. The reply's
            // properties are not copied into the response.
            response.setBytes(getJMSMessageBody(respJms).getBytes());
            return response;
        } finally {
            destroy();
        }
    }



     /**
      * A non-static inner class, so it uses the enclosing facade's queueSession, createTextMessage
      * and destroy. Its own state is only the reply destination.
      */
     final class JMSResponder implements Responder {

        private Destination destination = null;
        private JMSResponder( javax.jms.Message jmsMessage) throws Exception {
            // Null when the sender set no JMSReplyTo; sendResponse then sends nothing.
            destination = jmsMessage.getJMSReplyTo();
        }

        /**
         * Uses the enclosing facade's server field, which init sets.
         */
        protected  void secureTemporaryQueue(Queue tempQueue) throws Exception {
    SM.debug("Applying security policy to temporary queue");
    String queueName = tempQueue.getQueueName();
    SM.debug("got a queue");
    String security = "<security><role name='Registered Users' read='true' write='true' create='false'/></security>";
    server.invoke(new ObjectName("jboss.mq:service=SecurityManager"),

    "addDestination", new Object[]{queueName, security},
     new String[]{"java.lang.String", "java.lang.String"});
    }


        /**
         * Needs the enclosing session that listen left open. Because the finally block calls
         * destroy even on the early return for a null destination, each listen supports one reply.
         */
        public synchronized void sendResponse(Message response) throws Exception {
            try {
            if (destination == null) {
                return;
            }
            Queue queue = null;
            // Only queue destinations are handled; a topic reply address makes this throw.
            if (! (destination instanceof Queue) ) {
                throw new Exception(new StringBuffer("Unsupported Destination type: ").append(destination.getClass().getName()).toString());
            }

            // destination is a queue.
            queue = (Queue) destination;
            SM.info(new StringBuffer("sending response to queue ") .append(queue.getQueueName()).toString());
            QueueSender  sender = queueSession.createSender(queue);
            TextMessage texty = createTextMessage(response);
            sender.send(texty);
            destroy();
            } finally {
                 destroy();
            }

        }

    }

    /**
     * Needs an open session. A null property map is logged and skipped, and the body bytes are
     * decoded with the platform default charset.
     */
    TextMessage createTextMessage(Message mMessage) throws Exception {

        TextMessage texty = queueSession.createTextMessage();
        Map props = mMessage.getProperties();
        if (props != null) {
            Iterator iter = props.entrySet().iterator();
            SM.debug("Creating text message");
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                SM.debug(new StringBuffer("Adding property: ").append(entry).toString());
                texty.setStringProperty((String) entry.getKey(), (String)entry.getValue());
            }
        } else {
            SM.debug("Properties object is null!");
        }
        String text = new String(mMessage.getBytes());
        texty.setText(text);
        return texty;
    }


    /**
     * Only TextMessage bodies are supported; any other type throws with the class name in the
     * message.
     */
    private String getJMSMessageBody(javax.jms.Message msg) throws Exception {
        if (msg instanceof TextMessage) {
            return ((TextMessage)msg).getText();
        }
        throw  new Exception(new StringBuffer("JMS Message type ") .append(msg.getClass().getName())
                .append(" not supported").toString());
    }

    /**
     * A connection that is already open keeps its old identity until destroy runs and init
     * reconnects.
     */
    public void setCredentials(String username, String password) {
      credentials = new Credentials(username, password);
    }

    /**
     * Closes a connection still left open, for example one kept for a responder, when the facade
     * is garbage-collected.
     */
    public void finalize() {
        destroy();
    }

    public void createQueue(String name) {

    }

    public void destroyQueue(String destinationName) throws Exception {

    }

    /**
     * A plain holder: init reads username and password directly from its fields.
     */
    protected class Credentials {
        protected String username;
        protected String password;

	 public Credentials(String user, String pwd) {
             username = user;
             password = pwd;
         }

         public void setUsername(String val) {
             username = val;
         }

 	 public String getUsername() {
             return username;
         }

         public void setPassword(String val) {
             password = val;
         }

 	 public String getPassword() {
             return password;
         }

    }

}
