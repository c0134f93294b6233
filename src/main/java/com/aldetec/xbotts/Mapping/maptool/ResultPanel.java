package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

/**
 * The output row of an extension box: dragged onto a target node or another function's parameter,
 * it links the function's result there.
 */
public class ResultPanel extends JPanel {

	ExtensionFunction function;

	public ResultPanel(ExtensionFunction function, ExtensionComponent owner) {
		this.function = function;
		JLabel label = new JLabel(function.getName() + "( )");
		label.setFont(new Font("Dialog", Font.PLAIN, 9));
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBackground(Color.white);
		add(label);
		MouseInputAdapter adapter = new MouseInputAdapter() {
			public void mouseDragged(MouseEvent e) {
				DragNDrop.getInstance().setDragSource(ResultPanel.this.function);
			}

			public void mouseReleased(MouseEvent e) {
				DragNDrop.getInstance().dragEnded(e);
			}
		};
		addMouseListener(adapter);
		addMouseMotionListener(adapter);
	}
}
