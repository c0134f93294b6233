package com.aldetec.bie.commons.messaging;

/**
 * Callback attached to a received Message so the receiver can reply to its sender.
 */
public interface Responder {
    public void sendResponse(Message response) throws Exception;
}
