/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.aldetec.bie.bpm.engine.activity;

public class RaiseInstance { }
