package com.aldetec.bie.bpm.bpml.lang;

/**
 * A message an action takes in: the part selected by xpath is stored in the context property,
 * read through the formatter (data source) named.
 */
public class MessageInput {
    private String property;
    private String formatter;
    private String xpath;
    private String element;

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

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }
}
