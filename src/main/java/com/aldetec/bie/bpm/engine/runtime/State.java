package com.aldetec.bie.bpm.engine.runtime;

/**
 * One state an activity instance passed through ("ready", "active", "completed", "aborted"),
 * with its timing. The id is the stored row's OID, -1 for a state not read from the database.
 */
public class State {
    private int id = -1;
    private String state;
    private long startTime;
    private long endTime;
    private long duration;
    private String details;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public String getDetails() { return details; }
    public void setDetails(String details) { this.details = details; }

    public String toString() {
        return state + " start: " + startTime + " end: " + endTime + " duration: " + duration;
    }
}
