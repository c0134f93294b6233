package com.aldetec.bie.bpm.engine.activity;

/**
 * Choice.
 */
public class ChoiceInstance {
}
