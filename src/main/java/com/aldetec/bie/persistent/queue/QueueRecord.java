/*
 * Minimal contract for items held in a Queue: each one reports its creation time.
 */
package com.aldetec.bie.persistent.queue;

import java.util.Date;

public interface QueueRecord
{
    public Date getCreated();
}
