package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Utility.XMLTools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The console below the map: the result of a test run of the map's stylesheet, and beside it the
 * editor of the constants of the function last pressed.
 */
public class ConsoleController extends JPanel {

	JTextArea output = new JTextArea();
	JPanel properties = new JPanel(new BorderLayout());

	public ConsoleController() {
		setLayout(new BorderLayout());
		output.setEditable(false);
		output.setFont(new Font("Monospaced", Font.PLAIN, 12));
		add(new JScrollPane(output), BorderLayout.CENTER);
		properties.setPreferredSize(new Dimension(300, 0));
		add(properties, BorderLayout.EAST);
	}

	/**
	 * Transforms the data file with the stylesheet and shows the result.
	 */
	public void run(File xsl, String dataFile) throws Exception {
		output.setText(XMLTools.serializeToString(XMLTools.transform(xsl.getAbsolutePath(), dataFile)));
		output.setCaretPosition(0);
	}

	public void showExtensionPropertiesEditor(ExtensionPropertiesEditor editor) {
		properties.removeAll();
		properties.add(editor, BorderLayout.NORTH);
		properties.revalidate();
		properties.repaint();
	}

	public void removePropertiesEditors() {
		properties.removeAll();
		properties.revalidate();
		properties.repaint();
	}
}
