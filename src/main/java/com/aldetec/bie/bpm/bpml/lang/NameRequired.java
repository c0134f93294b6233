package com.aldetec.bie.bpm.bpml.lang;

/**
 * A model object that path steps find by name.
 */
public abstract class NameRequired {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
