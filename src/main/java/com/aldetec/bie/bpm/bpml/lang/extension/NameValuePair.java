package com.aldetec.bie.bpm.bpml.lang.extension;

/**
 * One extension attribute. Pairs are equal when their names are, so a list finds a pair by name.
 */
public class NameValuePair {
    private String name;
    private String value;

    public NameValuePair() {
    }

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        if (!(o instanceof NameValuePair)) return false;
        String other = ((NameValuePair) o).name;
        return name == null ? other == null : name.equals(other);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
