package com.aldetec.bie.bpm.bpml.lang.activity;

import com.aldetec.bie.bpm.bpml.lang.Activity;

/**
 * A BPML call activity; the engine does not run it.
 */
public class Call extends Activity {
}
