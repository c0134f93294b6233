package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.persistent.ActivityMetaData;

/**
 * Editor record of an activity. A cut activity is disabled until it is pasted.
 */
public class ActivityMeta extends AbstractEditorMeta {
    Activity activity;
    boolean enabled = true;

    public static ActivityMeta newInstance(Activity activity) {
        ActivityMeta meta = new ActivityMeta();
        meta.activity = activity;
        return meta;
    }

    public Activity getActivity() {
        return activity;
    }

    public Object getModel() {
        return activity;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The ActivityMetaData row of the activity: an Action's is named by its activityName
     * attribute, any other activity's by its class name.
     */
    public ActivityMetaData getActivityMetaData() throws Exception {
        String name = activity.getClass().getName();
        if (activity instanceof Action) {
            name = ((Action)activity).getAttribute("activityName");
        }
        return ActivityMetaData.findByName(name);
    }
}
