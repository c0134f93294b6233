/*
 * Marks an engine event and exposes the activity instance that raised it.
 */
package com.aldetec.bie.bpm.engine.activity.event;

import com.aldetec.bie.bpm.engine.activity.ActivityInstance;

public interface Event {
    public abstract ActivityInstance getSource();
}
