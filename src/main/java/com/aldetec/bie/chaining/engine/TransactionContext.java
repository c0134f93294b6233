package com.aldetec.bie.chaining.engine;

import com.aldetec.xbotts.client.api.Message;

/**
 * One 5.x chain transaction: the process it runs in, its request and its response.
 */
public class TransactionContext {
    private String processId;
    private String processName;
    private Message requestMessage;
    private Message responseMessage;

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setRequestMessage(Message requestMessage) {
        this.requestMessage = requestMessage;
    }

    public Message getResponseMessage() {
        return responseMessage;
    }
}
