/*
 * Bean for a loop activity set: select is the XPath, source names the property it is applied to,
 * and the inherited list and context hold the body and its exception handlers.
 */
package com.aldetec.bie.bpm.bpml.lang.activity;

import com.aldetec.bie.bpm.bpml.lang.ActivitySet;
import com.aldetec.bie.bpm.bpml.lang.SourceProperty;

/**
 * Runs its activities once for each node the select XPath finds in the source property.
 */
public class ForEach extends ActivitySet {
    private String select;
    private String formatter;
    /**
     * Created up front so getSource is not null on a new ForEach.
     */
    private SourceProperty source = new SourceProperty();

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    public String getFormatter() {
        return formatter;
    }

    public void setFormatter(String formatter) {
        this.formatter = formatter;
    }

    public SourceProperty getSource() {
        return source;
    }

    public void setSource(SourceProperty source) {
        this.source = source;
    }
}
