package gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 * A small non-modal window with a message and a busy bar, shown while the scratchpads load or save.
 */
public class Wait extends JWindow {

	public Wait(String message) {
		JLabel label = new JLabel(message);
		label.setBorder(BorderFactory.createEmptyBorder(12, 16, 6, 16));
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		bar.setBorder(BorderFactory.createEmptyBorder(0, 16, 12, 16));
		getContentPane().add(label, BorderLayout.CENTER);
		getContentPane().add(bar, BorderLayout.SOUTH);
		pack();
	}
}
