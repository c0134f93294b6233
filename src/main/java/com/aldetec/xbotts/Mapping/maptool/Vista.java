package com.aldetec.xbotts.Mapping.maptool;

import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JPanel;

/**
 * A panel that keeps the page format and the Printable it is printed with, and its size on the
 * page (setMSize).
 */
public class Vista extends JPanel {

	PageFormat pageFormat;
	Printable printable;
	float mWidth;
	float mHeight;

	public void setPageFormat(PageFormat pageFormat) {
		this.pageFormat = pageFormat;
	}

	public PageFormat getPageFormat() {
		return pageFormat;
	}

	public void setPrintable(Printable printable) {
		this.printable = printable;
	}

	public void setMSize(float width, float height) {
		mWidth = width;
		mHeight = height;
	}
}
