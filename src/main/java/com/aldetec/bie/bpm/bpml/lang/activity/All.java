package com.aldetec.bie.bpm.bpml.lang.activity;

import com.aldetec.bie.bpm.bpml.lang.ActivityList;

/**
 * Runs its activities in parallel, in its parent's context.
 */
public class All extends ActivityList {
}
