package com.aldetec.bie.bpm.engine.activity;

/**
 * Call Sub Process.
 */
public class CallInstance {
}
