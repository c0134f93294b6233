package com.aldetec.bie.persistent;

/**
 * Base of the classes that are stored in BIE's database.
 */
public abstract class Persistent {
}
