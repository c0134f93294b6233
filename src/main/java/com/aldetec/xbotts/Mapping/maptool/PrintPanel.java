package com.aldetec.xbotts.Mapping.maptool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Panel that can scale itself to a PageFormat's imageable area and print itself, splitting tall
 * content across several pages.
 */
public class PrintPanel extends Vista
        implements Printable {

    private static final boolean SYMMETRIC_SCALING = true;
    private static final boolean ASYMMETRIC_SCALING = false;
    private double mScaleX, mScaleY;

    public PrintPanel(PageFormat pf) {

        setPageFormat(pf);
        setPrintable(this);

        Rectangle r = getBounds(null);
        setMSize(r.width, r.height);

        setScale(1.0, 1.0);

    }

    public PrintPanel() {
        this(new PageFormat());
    }

    protected void setScale(double sx, double sy) {
        mScaleX = sx;
        mScaleY = sy;

    }

    /**
     * Only ever shrinks. If the panel already fits (factor >= 1) nothing changes. Example:
     * imageable width 468, panel width 936 gives 0.5, so the height is halved too. A zero width
     * yields Infinity and is left unscaled.
     */
    public void scaleToFitX() {
        PageFormat pf = getPageFormat();
        Rectangle r = getBounds();
        double fitAll = pf.getImageableWidth() / r.width;
        if (fitAll < 1.0) {
            setMSize(
                    (float) pf.getImageableWidth(),
                    (float) (r.height * fitAll));
            setScale(fitAll, fitAll);
        }
    }

    /**
     * Same as scaleToFitX but driven by the imageable height. The width follows with the same
     * factor.
     */
    public void scaleToFitY() {
        PageFormat pf = getPageFormat();
        Rectangle r = getBounds();
        double fitAll = pf.getImageableHeight() / r.height;
        if (fitAll < 1.0) {
            setMSize(
                    (float) (r.width * fitAll),
                    (float) pf.getImageableHeight());
            setScale(fitAll, fitAll);
        }
    }

    /**
     * symmetric true (SYMMETRIC_SCALING) uses the smaller factor on both axes, keeping the aspect
     * ratio. false scales each axis on its own. Example: factors 0.5 and 0.8 become 0.5/0.5 when
     * symmetric. Nothing happens unless at least one axis overflows.
     */
    public void scaleToFit(boolean symmetric) {
        PageFormat pf = getPageFormat();
        Rectangle r = getBounds();
        double fit1 = pf.getImageableWidth() / r.width;
        double fit2 = pf.getImageableHeight() / r.height;

        if ((fit1 < 1.0) || (fit2 < 1.0)) {
            if (symmetric) {
                if (fit1 < fit2) {
                    fit2 = fit1;
                } else {
                    fit1 = fit2;
                }
            }
            setMSize((float) (r.width * fit1), (float) (r.height * fit2));
            setScale(fit1, fit2);
        }
    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex)
            throws PrinterException {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.black);

        // Get the size of the page
        double pageHeight = pageFormat.getImageableHeight();
        double pageWidth = pageFormat.getImageableWidth();

        //Size of the panel on screen//
        double panelWidthOnScreen = this.getWidth();
        double panelHeightOnScreen = this.getHeight();

        //Shrink to the page width if the panel is wider//
        double scaling = 1.0f;
        // Only width drives scaling. A panel taller than the page is not shrunk but paged instead.
        if (panelWidthOnScreen >= pageWidth) {
            scaling = pageWidth / panelWidthOnScreen;
        }

        //Size of the panel on the page//
        double panelWidthOnPage = panelWidthOnScreen * scaling;
        double panelHeightOnPage = panelHeightOnScreen * scaling;

        //Calculate how many pages this will take// 
        int totalNumPages = (int) Math.ceil(panelHeightOnPage / pageHeight);
        // NO_SUCH_PAGE tells the print system to stop requesting pages.
        if (pageIndex >= totalNumPages) {
            return NO_SUCH_PAGE;
        } else {
            //set the correct location in the printarea
            g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            // Shifts content up so this page's slice starts at the imageable origin. The clip
            // below is expressed in these shifted, still unscaled coordinates.
            g2.translate(0.0, -pageIndex * (pageHeight));

            System.out.println("Total Number of Page:" + totalNumPages);
            System.out.println("Page Index: " + pageIndex);
            // On the last page only the remainder is clipped, or a full page when there is none.
            // In the example above, 1500 % 648 = 204.
            if ((pageIndex + 1) == totalNumPages) { //last page
                //set the width and height of the clipable material on page//    
                g2.setClip(0, (int) (pageHeight * pageIndex),
                        (int) Math.ceil(panelWidthOnScreen),
                        (int) Math.ceil(panelHeightOnPage % pageHeight == 0
                                ? pageHeight : panelHeightOnPage % pageHeight));
            } else {
                //set the width and height of the clipable material on page//    
                g2.setClip(0, (int) (pageHeight * pageIndex),
                        (int) Math.ceil(panelWidthOnPage),
                        (int) Math.ceil(pageHeight));
            }

            // Scaling is applied after the clip, so the clip stays in page units.
            g2.scale(scaling, scaling);
            this.paint(g2); //paint to the page//
            return PAGE_EXISTS; //success//
        }
    }
}
