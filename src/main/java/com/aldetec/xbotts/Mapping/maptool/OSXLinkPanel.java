/*
 * Draws each link as a thin anti-aliased line, with a small square marking each end whose
 * visibility flag is set.
 */
package com.aldetec.xbotts.Mapping.maptool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class OSXLinkPanel extends LinkPanel
{
    public OSXLinkPanel() throws Exception
    {
    }


	//	Paint a line in the colour given
	protected void paintLink(Graphics2D g, Color c, LinkLine l)
	{
		g.setColor(c);
        
		g.setStroke(new BasicStroke(0.5f));
		g.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The line stops at the edges of the 6x6 squares: it starts at x1+6, the right side of the
		// source square, and ends at x2-7, the left side of the target square.
		g.drawLine(l.x1+6, l.y1, l.x2-7, l.y2 );
		if (l.srcVisible)
			g.drawRect(l.x1,l.y1-3, 6, 6);
		if (l.tgtVisible)
			g.drawRect(l.x2-7,l.y2-3, 6, 6);
        
		g.setColor(c);
	}

}
