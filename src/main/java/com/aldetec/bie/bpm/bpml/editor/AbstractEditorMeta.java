package com.aldetec.bie.bpm.bpml.editor;

/**
 * What the editor keeps about one model object, found by id: the object itself and the id of the
 * activity list that owns it.
 */
public abstract class AbstractEditorMeta {
    String ownerId;

    /**
     * The Activity of an ActivityMeta, the ActivityList of an ActivityListMeta.
     */
    public abstract Object getModel();

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
