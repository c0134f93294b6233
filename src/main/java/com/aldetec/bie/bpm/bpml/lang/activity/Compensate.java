package com.aldetec.bie.bpm.bpml.lang.activity;

import com.aldetec.bie.bpm.bpml.lang.Activity;

/**
 * A BPML compensate activity; the engine does not run it.
 */
public class Compensate extends Activity {
}
