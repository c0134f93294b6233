package com.aldetec.xbotts.Mapping.structures;

/**
 * An editing step of the Map Builder that can be undone and redone.
 */
public interface Command {

    void execute();

    void redo();

    void undo();
}
