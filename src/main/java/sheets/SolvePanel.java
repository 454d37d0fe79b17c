package sheets;

import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * Sheet dialog that asks for an equation (or a function), the unknown and the interval to search,
 * then runs the matching solve(...) line in the current scratchpad, where Kernel.solve finds the
 * root. The dialog and panel are static and replaced on every getInstance call, as in
 * CreateVarPanel.
 */
public class SolvePanel extends javax.swing.JPanel {
	private static JDialog dialog;
	private static SolvePanel panel;

	private JTextField equation = new JTextField("x^2 = 2", 16);
	private JTextField unknown = new JTextField("x");
	private JTextField from = new JTextField("0");
	private JTextField to = new JTextField("2");
	private JButton btnGo;

	private SolvePanel() {
		Sheets.form(this, new String[] { "Equation or function:", "Unknown:", "Search from:", "to:" }, equation, unknown, from, to);
		btnGo = Sheets.buttons(this, "Solve", e -> go());
	}

	/**
	 * Builds a new document-modal sheet on every call. Enter runs btnGo through the default
	 * button, and Escape only hides the dialog.
	 */
	public static JDialog getInstance() {
		panel = new SolvePanel();
		return dialog = Sheets.sheet("Solve equation", panel, panel.btnGo);
	}

	/**
	 * Builds solve("eq", "var", from, to) and runs it as a new line. A blank field gets a beep and
	 * focus, and nothing runs. A plain name other than the unknown is passed as the function
	 * itself, anything else as the equation text.
	 */
	private void go() {
		JTextField[] all = { equation, unknown, from, to };
		for (JTextField f : all) {
			if (f.getText().trim().equals("")) {
				Toolkit.getDefaultToolkit().beep();
				f.requestFocusInWindow();
				return;
			}
		}
		String eq = equation.getText().trim();
		String var = unknown.getText().trim();
		if (!eq.matches("[A-Za-z_]\\w*") || eq.equals(var)) {
			eq = "\"" + eq + "\"";
		}
		Sheets.run(dialog, "solve(" + eq + ", \"" + var + "\", " + from.getText().trim() + ", "
				+ to.getText().trim() + ")");
	}
}
