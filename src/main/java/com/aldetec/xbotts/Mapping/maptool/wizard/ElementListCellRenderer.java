/*
 * Renders each schema element in the root-element list by its name attribute, reusing one opaque
 * label for every cell.
 */
package com.aldetec.xbotts.Mapping.maptool.wizard;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.w3c.dom.Element;

/**
 * Simple cell renderer for rendering root element selection panel.
 */
class ElementListCellRenderer extends JLabel implements ListCellRenderer {
    public ElementListCellRenderer() {
        setOpaque(true);
    }

    public Component getListCellRendererComponent(
        JList jList,
        Object obj,
        int index,
        boolean isSelected,
        boolean hasCellFocus) {
        // Entries must be DOM Elements, or the cast throws ClassCastException. Selected rows get a
        // pale blue background; other rows are white with a grey matte border on every side but
        // the top.
        Element e = (Element) obj;
        setText(e.getAttribute("name"));
        if (isSelected) {
            setBackground(new Color(204, 204, 255));
        } else {
            setBackground(Color.white);
            setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(204, 204, 204)));
        }
        return this;
    }
}
