/*
 * Operations callers program against: one-shot receive with optional reply, request/reply send,
 * fire-and-forget send, and connection credentials.
 */
package com.aldetec.bie.commons.messaging;

public interface MessagingFacade {

    Message listen(String queue, boolean waitForResponse) throws Exception;
    Message sendSynchronous(Message message) throws Exception;
    void sendAsynchronous(Message message) throws Exception;
    void setCredentials(String username, String password);
}
