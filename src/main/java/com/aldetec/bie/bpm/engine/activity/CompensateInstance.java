package com.aldetec.bie.bpm.engine.activity;

/**
 * Compensate.
 */
public class CompensateInstance {
}
