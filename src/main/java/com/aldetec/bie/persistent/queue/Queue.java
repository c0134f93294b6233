/*
 * Contract for a queue of QueueRecord items that can be filled, drained, counted and emptied.
 */
package com.aldetec.bie.persistent.queue;

public interface Queue
{
    void put(QueueRecord record) throws Exception;
    QueueRecord get() throws Exception;
    void flush() throws Exception;
    int size() throws Exception;
    void putAll(Queue q) throws Exception;
}
