package sheets;

import controls.GlassPaneShadow;

import gui.Solution;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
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

/**
 * Sheet dialog that asks for the functions of x to plot and the interval, then runs the matching
 * plot(...) line in the current scratchpad, which adds the plot line. The dialog and panel are
 * static and replaced on every getInstance call, as in CreateVarPanel.
 */
public class PlotPanel extends javax.swing.JPanel {
	private static JDialog dialog;
	private static PlotPanel panel;

	private JTextField functions = new JTextField("sin(x)", 16);
	private JTextField from = new JTextField("-10");
	private JTextField to = new JTextField("10");
	private JButton btnCancel = new JButton("Cancel");
	private JButton btnGo = new JButton("Plot");

	private PlotPanel() {
		initComponents();
	}

	/**
	 * Builds a new document-modal sheet on every call. Enter runs btnGo through the default
	 * button, and Escape only hides the dialog.
	 */
	public static JDialog getInstance() {
		dialog = new JDialog(Solution.instance, "Plot equation",
				JDialog.ModalityType.DOCUMENT_MODAL);
		dialog.getRootPane().putClientProperty("apple.awt.documentModalSheet",
				Boolean.TRUE);
		GlassPaneShadow gps = new GlassPaneShadow(dialog);
		dialog.setGlassPane(gps);
		gps.setVisible(true);

		panel = new PlotPanel();
		panel.setOpaque(false);
		dialog.getRootPane().setDefaultButton(panel.btnGo);

		dialog.getContentPane().add(panel);
		dialog.setResizable(false);
		dialog.pack();

		dialog.getRootPane().registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		return dialog;
	}

	private void initComponents() {
		setLayout(new BorderLayout(0, 10));
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
		fields.setOpaque(false);
		fields.add(new JLabel("Functions of x (a, b, ...):"));
		fields.add(functions);
		fields.add(new JLabel("Plot from x ="));
		fields.add(from);
		fields.add(new JLabel("to x ="));
		fields.add(to);
		add(fields, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
		buttons.setOpaque(false);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dialog.setVisible(false);
			}
		});
		buttons.add(btnCancel);
		btnGo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				go();
			}
		});
		buttons.add(btnGo);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Builds plot(f1, f2, ..., from, to) and runs it as a new line. The functions are split at the
	 * commas outside brackets; a plain name other than x is passed as the function itself, anything
	 * else as an expression in x. A blank field, a bound that is not a number or an empty interval
	 * gets a beep and focus, and nothing runs.
	 */
	private void go() {
		String args = "";
		int depth = 0, start = 0;
		String text = functions.getText() + ",";
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ("([{".indexOf(c) >= 0) depth++;
			else if (")]}".indexOf(c) >= 0) depth--;
			else if (c == ',' && depth == 0) {
				String f = text.substring(start, i).trim();
				if (f.equals("")) {
					refuse(functions);
					return;
				}
				if (!f.matches("[A-Za-z_]\\w*") || f.equals("x")) f = "\"" + f + "\"";
				args += f + ", ";
				start = i + 1;
			}
		}
		double a, b;
		try {
			a = Double.valueOf(from.getText().trim());
		} catch (NumberFormatException ex) {
			refuse(from);
			return;
		}
		try {
			b = Double.valueOf(to.getText().trim());
		} catch (NumberFormatException ex) {
			refuse(to);
			return;
		}
		if (!(a < b)) {
			refuse(to);
			return;
		}
		dialog.setVisible(false);
		Solution.instance.requestFocus();
		Solution.instance.doExec("plot(" + args + from.getText().trim() + ", " + to.getText().trim() + ")");
	}

	private void refuse(JTextField field) {
		Toolkit.getDefaultToolkit().beep();
		field.requestFocusInWindow();
	}
}
