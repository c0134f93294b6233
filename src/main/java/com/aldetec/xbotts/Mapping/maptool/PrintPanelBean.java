package com.aldetec.xbotts.Mapping.maptool;

/**
 * The PrintPanel made with the default page format, as the view makes its mapping panel.
 */
public class PrintPanelBean extends PrintPanel {
}
