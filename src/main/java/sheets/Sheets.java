package sheets;

import controls.GlassPaneShadow;

import gui.Solution;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/** What the Solve, Plot, Package and Share sheets build alike, as CreateVarPanel.getInstance does. */
final class Sheets {
	private Sheets() {
	}

	/**
	 * A new document-modal sheet on the main window holding the panel. Enter runs the default
	 * button (none when null), and Escape only hides the dialog.
	 */
	static JDialog sheet(String title, JPanel panel, JButton defaultButton) {
		final JDialog dialog = new JDialog(Solution.instance, title, JDialog.ModalityType.DOCUMENT_MODAL);
		dialog.getRootPane().putClientProperty("apple.awt.documentModalSheet", Boolean.TRUE);
		GlassPaneShadow gps = new GlassPaneShadow(dialog);
		dialog.setGlassPane(gps);
		gps.setVisible(true);

		panel.setOpaque(false);
		dialog.getRootPane().setDefaultButton(defaultButton);
		dialog.getContentPane().add(panel);
		dialog.setResizable(false);
		dialog.pack();

		dialog.getRootPane().registerKeyboardAction(e -> dialog.setVisible(false),
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		return dialog;
	}

	/** Lays out the panel with the labels and their fields as a two-column form in the middle. */
	static void form(JPanel panel, String[] labels, JTextField... fields) {
		panel.setLayout(new BorderLayout(0, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JPanel form = new JPanel(new GridLayout(0, 2, 6, 6));
		form.setOpaque(false);
		for (int i = 0; i < fields.length; i++) {
			form.add(new JLabel(labels[i]));
			form.add(fields[i]);
		}
		panel.add(form, BorderLayout.CENTER);
	}

	/** Adds Cancel (hides the sheet) and the go button at the bottom of the panel; returns go. */
	static JButton buttons(JPanel panel, String go, ActionListener onGo) {
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
		buttons.setOpaque(false);
		final JButton btnCancel = new JButton("Cancel"), btnGo = new JButton(go);
		btnCancel.addActionListener(e -> SwingUtilities.getWindowAncestor(btnCancel).setVisible(false));
		buttons.add(btnCancel);
		btnGo.addActionListener(onGo);
		buttons.add(btnGo);
		panel.add(buttons, BorderLayout.SOUTH);
		return btnGo;
	}

	/** Hides the sheet and runs the line as a new line of the current scratchpad. */
	static void run(JDialog dialog, String line) {
		dialog.setVisible(false);
		Solution.instance.requestFocus();
		Solution.instance.doExec(line);
	}
}
