package com.aldetec.bie.bpm.bpml.lang;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity holding an ordered list of child activities.
 */
public abstract class ActivityList extends Activity {
    private List activities = new ArrayList();

    public List getActivities() {
        return activities;
    }
}
