package com.aldetec.bie.chaining.engine;

/**
 * The 5.x chain helper handed to legacy activity editors; they no longer use it.
 */
public class ChainsUtility {
}
