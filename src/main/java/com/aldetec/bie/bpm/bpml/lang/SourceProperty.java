package com.aldetec.bie.bpm.bpml.lang;

/**
 * Names the context property a value is taken from, and an XPath into it.
 */
public class SourceProperty {
    private String property;
    private String xpath;

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getXpath() {
        return xpath;
    }

    public void setXpath(String xpath) {
        this.xpath = xpath;
    }
}
