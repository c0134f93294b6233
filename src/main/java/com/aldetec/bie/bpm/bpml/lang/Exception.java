package com.aldetec.bie.bpm.bpml.lang;

/**
 * An exception handler: its activities run in the context of the child that failed.
 */
public class Exception extends ActivityList {
}
