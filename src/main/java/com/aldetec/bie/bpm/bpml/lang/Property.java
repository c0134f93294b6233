/*
 * Bean for one declared property: name and formatter are configuration strings, while value wraps
 * the XML resource.
 */
package com.aldetec.bie.bpm.bpml.lang;

/**
 * A context property. The value is set at run time only.
 */
public class Property {
    private String name;
    private String formatter;
    /**
     * Starts null; unlike several other model fields it gets no default object.
     */
    private Value value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormatter() {
        return formatter;
    }

    public void setFormatter(String formatter) {
        this.formatter = formatter;
    }

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }
}
