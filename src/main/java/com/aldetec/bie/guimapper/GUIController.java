/*
 * Shows two XML trees side by side and lets the user drag connections from the left tree onto the
 * right one. The constructor parses the file and builds both trees inside the panels of a
 * GUIMapper view. It then registers the left tree as a connection source and a see-through
 * ConnectionPanel over the right tree as the target. That panel sits on the palette layer above
 * the split pane, so it can paint lines across both trees. A finished drop ends in doConnect.
 */
package com.aldetec.bie.guimapper;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Line2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jbrix.gui.swinglink.ConnectionSource;
import org.jbrix.gui.swinglink.ConnectionTarget;
import org.jbrix.gui.swinglink.ConnectionTracker;
import org.jbrix.gui.swinglink.JTreeConnectionSource;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class GUIController
{
    public static final int WIDTH = 800;
    public static final int HEIGHT = 600;

	ConnectionTracker connectionTracker;

    GUIMapper view;

	JTreeConnectionSource sourceComp;
	ConnectionPanel opaqueLayer;
	
    /**
     * The view is built first because it is the parent of any error dialog and its panels hold the
     * trees. Any parse failure shows a dialog and ends the process with status 0.
     */
    public GUIController(String xmlFile)
    {
        view = new GUIMapper();

        try
        {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(xmlFile);

		}
		catch (FileNotFoundException fe)
		{
			JOptionPane.showMessageDialog(view, xmlFile+" was not found", "Warning",
	        	JOptionPane.WARNING_MESSAGE);
			System.exit(0);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(view, e.getMessage(), "Exception",
		    	JOptionPane.WARNING_MESSAGE);
			e.printStackTrace();
			System.exit(0);
		}

        // Only the first FormatDescriptor element feeds the left tree and only the first Container
        // element feeds the right tree; later matches are ignored.
        root = doc.getElementsByTagName("FormatDescriptor").item(0);
        root2 = doc.getElementsByTagName("Container").item(0);
        JTree leftTree = new XMLTree(view.leftTreePanel, root);
        JTree rightTree = new XMLTree(view.rightTreePanel, root2);

		connectionTracker = new ConnectionTracker();
		// The source approves a drop only when the target reports a JTree as its component, which
		// ConnectionPanel does by returning the right tree.
		sourceComp = new JTreeConnectionSource(leftTree)
		{
			public boolean connectToTargetApproved(ConnectionTarget tgt, Point p)
			{
				return tgt.getTargetComponent() instanceof JTree;
			}
		};
		connectionTracker.addConnectionSource(sourceComp);

		opaqueLayer = buildConnections(rightTree);
		connectionTracker.addConnectionTarget(opaqueLayer);

		// These bounds match the split pane's bounds in GUIMapper, so the overlay covers the same
		// area. A JLayeredPane does not lay out its children, so without bounds the panel would
		// have zero size.
		opaqueLayer.setBounds(0,0,650,530);
		view.mainLayer.add(opaqueLayer, JLayeredPane.PALETTE_LAYER);

    }

    Document doc = null;
    Document doc2 = null;

    String filename;
    Node root;
    Node root2;


    /**
     * Loads the file named by getFile, puts the view in an 800 by 600 frame and ends the process
     * when the window closes.
     */
    public static void main(String[] args)
    {
        JFrame frame = new JFrame();

        GUIController cont = new GUIController(getFile());

        frame.getContentPane().add(cont.view);
        frame.setSize(WIDTH, HEIGHT);

        WindowListener wndCloser = new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				System.exit(0);
			}
		};
		frame.addWindowListener(wndCloser);

        frame.validate();
        frame.setVisible(true);
    }
    
	public static String getFile()
	{
		return "C:"+File.separator+"TestMapCompiler.xml";
	}

    
	public ConnectionPanel buildConnections(JTree tree)
	{
		return new ConnectionPanel(this, tree);
	}

    public void doConnect(Component src, Component tgt)
    {
    }


	private static class ConnectionPanel extends JPanel implements ConnectionTarget
	{
		private JTree tree;
        /**
         * Maps each line's start point to its end point; a second setLine with an equal start
         * point replaces the earlier line.
         */
        private Hashtable points;
        private final GUIController controller;

		ConnectionPanel(GUIController controller, JTree jt)
		{
            this.controller = controller;
			setOpaque(false);
			tree = jt;
            points = new Hashtable();
		}
        
        /**
         * Draws one straight line per stored pair; because the panel is not opaque, the trees
         * below stay visible.
         */
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D)g;
            for (Enumeration keys = points.keys(); keys.hasMoreElements();) {
                Point srcPoint = (Point)keys.nextElement();
                Point hitPoint = (Point)points.get(srcPoint);
                g2.draw(new Line2D.Double(srcPoint, hitPoint));
            }
        }

		public Component getTargetComponent()
		{
			return tree;
		}

        public void setLine(Point src, Point dest) {
            points.put(src, dest);
        }

		public Object getUserObject() {
			return null;
		}

		public boolean connectFromSourceApproved(ConnectionSource source) {
			return true;
		}

		/**
		 * The hit points are not used; the controller only gets the source component and the right
		 * tree.
		 */
		public void connect(ConnectionSource src, Point srcHitPoint, Point tgtHitPoint)
        {
			controller.doConnect(src.getSourceComponent(), getTargetComponent());
		}
		

		/**
		 * The point goes straight to the tree's row lookup, which gives -1 off any row; null is
		 * then returned and nothing is highlighted.
		 */
		public Rectangle getRectangleToHighlight(ConnectionTracker tracker, Point p) {
			int row = tree.getRowForLocation(p.x, p.y);
            if(row>-1) {
                return tree.getRowBounds(row);
            } else {
                return null;
            }
		}
	}


}
