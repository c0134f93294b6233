package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.ActivityList;

/**
 * Editor record of an activity list. An exception handler also keeps the id of the activity set
 * whose context holds it.
 */
public class ActivityListMeta extends AbstractEditorMeta {
    ActivityList activityList;
    String contextOwnerId;

    public static ActivityListMeta newInstance(ActivityList activityList) {
        return newInstance(activityList, null);
    }

    public static ActivityListMeta newInstance(ActivityList activityList, String contextOwnerId) {
        ActivityListMeta meta = new ActivityListMeta();
        meta.activityList = activityList;
        meta.contextOwnerId = contextOwnerId;
        return meta;
    }

    public ActivityList getActivityList() {
        return activityList;
    }

    public String getContextOwnerId() {
        return contextOwnerId;
    }

    public Object getModel() {
        return activityList;
    }
}
