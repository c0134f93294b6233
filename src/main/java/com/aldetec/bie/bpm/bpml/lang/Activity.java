package com.aldetec.bie.bpm.bpml.lang;

/**
 * Any BPML activity. Names need not be unique, so activities keep identity equals and are told
 * apart by id.
 */
public abstract class Activity extends NameRequired {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
