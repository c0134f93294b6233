/*
 * Contract for named string attributes, read one at a time or all together as a map.
 */
package com.aldetec.bie.bpm.bpml.lang.extension;

import java.util.Map;

public interface ExtensionAttributes {
    public String getAttribute(String name);
    public void setAttribute(String name, String value);
    public Map getAttributeMap();
}
