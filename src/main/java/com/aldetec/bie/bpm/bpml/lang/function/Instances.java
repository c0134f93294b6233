/*
 * Query contract for process instances: a count per process type and, for each instance ID, start
 * and end times, duration, state, abort fault and compensation state.
 */
package com.aldetec.bie.bpm.bpml.lang.function;

public interface Instances {
    public int countInstances(String processType);
    public long getStartTime(String InstanceID);
    public long getEndTime(String InstanceID);
    public long getDuration(String InstanceID);
    public String getState(String InstanceID); 
    public String getAbortFault(String InstanceID);
    public String getCompenstationState(String InstanceID);
}
