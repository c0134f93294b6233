/*
 * Reports a job's progress as text messages plus completed tasks counted against a total.
 */
package com.aldetec.xbotts.Mapping.maptool;

public interface ProgressIndicator {

    public void addMessage(String message);

    public void setTotalTasks(int totalTasks);

    public void setTasksCompleted(int tasksCompleted);

    public int getTasksCompleted();

    public void nextTask();
}
