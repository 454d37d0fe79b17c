package sheets;

import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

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
	private JButton btnGo;

	private PlotPanel() {
		Sheets.form(this, new String[] { "Functions of x (a, b, ...):", "Plot from x =", "to x =" }, functions, from, to);
		btnGo = Sheets.buttons(this, "Plot", e -> go());
	}

	/**
	 * Builds a new document-modal sheet on every call. Enter runs btnGo through the default
	 * button, and Escape only hides the dialog.
	 */
	public static JDialog getInstance() {
		panel = new PlotPanel();
		return dialog = Sheets.sheet("Plot equation", panel, panel.btnGo);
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
		Sheets.run(dialog, "plot(" + args + from.getText().trim() + ", " + to.getText().trim() + ")");
	}

	private void refuse(JTextField field) {
		Toolkit.getDefaultToolkit().beep();
		field.requestFocusInWindow();
	}
}
