package com.aldetec.bie.bpm.bpml.lang.activity;

import com.aldetec.bie.bpm.bpml.lang.Activity;

/**
 * Does nothing.
 */
public class Empty extends Activity {
}
