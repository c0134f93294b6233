/*
 * Bean for an assign activity whose fields are set and read by other code: property names the
 * target, value holds a literal, and source plus xpath name what to copy instead; no field is
 * checked here.
 */
package com.aldetec.bie.bpm.bpml.lang.activity;

import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.SourceProperty;

/**
 * Sets a context property to a literal value, or else to what xpath selects in the source
 * property.
 */
public class Assign extends Activity {
    private String property;
    private String formatter;
    private String xpath;
    private String value;
    /**
     * Created up front so getSource is not null on a new Assign; property, formatter, xpath and
     * value start null.
     */
    private SourceProperty source = new SourceProperty();

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getFormatter() {
        return formatter;
    }

    public void setFormatter(String formatter) {
        this.formatter = formatter;
    }

    public String getXpath() {
        return xpath;
    }

    public void setXpath(String xpath) {
        this.xpath = xpath;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public SourceProperty getSource() {
        return source;
    }

    public void setSource(SourceProperty source) {
        this.source = source;
    }
}
