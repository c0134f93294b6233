/*
 * Holds a property's name, type, group and formatter as plain fields filled through setters;
 * equality and hashing both use only the name, so a set or list lookup keeps one entry per name
 * whatever the other fields hold.
 */
package com.aldetec.bie.bpm.bpml.editor;

/**
 * A context property as the editor offers it. Two of them are equal when their names are.
 */
public class PropertyMeta {
    String name;
    String type;
    String group;
    String formatter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setFormatter(String formatter) {
        this.formatter = formatter;
    }

    public boolean equals(Object o) {
        if (!(o instanceof PropertyMeta)) return false;
        String other = ((PropertyMeta)o).name;
        // Two null names count as equal, which matches hashCode giving 0 for a null name.
        return name == null ? other == null : name.equals(other);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name + " (" + type + ", " + group + ", " + formatter + ")";
    }
}
