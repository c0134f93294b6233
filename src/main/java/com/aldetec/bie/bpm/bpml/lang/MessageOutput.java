/*
 * Plain holder for an action output: a source property plus an xpath and element that stay null
 * until set.
 */
package com.aldetec.bie.bpm.bpml.lang;

/**
 * A message an action gives out, taken from its source property.
 */
public class MessageOutput {
    /**
     * Created up front so getSource is not null on a new MessageOutput.
     */
    private SourceProperty source = new SourceProperty();
    private String xpath;
    private String element;

    public SourceProperty getSource() {
        return source;
    }

    public void setSource(SourceProperty source) {
        this.source = source;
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
