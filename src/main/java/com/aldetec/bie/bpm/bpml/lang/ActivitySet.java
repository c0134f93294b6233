package com.aldetec.bie.bpm.bpml.lang;

/**
 * An activity list with its own context: its children run in a new context instance.
 */
public abstract class ActivitySet extends ActivityList {
    private Context context = new Context();

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
