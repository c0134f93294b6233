package com.aldetec.bie.bpm.bpml.lang.activity;

import com.aldetec.bie.bpm.bpml.lang.ActivityList;

/**
 * Runs its activities one after another, in its parent's context.
 */
public class Sequence extends ActivityList {
}
