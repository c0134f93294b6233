/*
 * One step that writes a list of DOM nodes out as EDIFACT text.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

import org.w3c.dom.NodeList;

public interface EdifactExpression {

    public void unmarshall(NodeList nodeList);
}
