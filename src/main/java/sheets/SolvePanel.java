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
	private JButton btnCancel = new JButton("Cancel");
	private JButton btnGo = new JButton("Solve");

	private SolvePanel() {
		initComponents();
	}

	/**
	 * Builds a new document-modal sheet on every call. Enter runs btnGo through the default
	 * button, and Escape only hides the dialog.
	 */
	public static JDialog getInstance() {
		dialog = new JDialog(Solution.instance, "Solve equation",
				JDialog.ModalityType.DOCUMENT_MODAL);
		dialog.getRootPane().putClientProperty("apple.awt.documentModalSheet",
				Boolean.TRUE);
		GlassPaneShadow gps = new GlassPaneShadow(dialog);
		dialog.setGlassPane(gps);
		gps.setVisible(true);

		panel = new SolvePanel();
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
		fields.add(new JLabel("Equation or function:"));
		fields.add(equation);
		fields.add(new JLabel("Unknown:"));
		fields.add(unknown);
		fields.add(new JLabel("Search from:"));
		fields.add(from);
		fields.add(new JLabel("to:"));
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
		dialog.setVisible(false);
		Solution.instance.requestFocus();
		Solution.instance.doExec("solve(" + eq + ", \"" + var + "\", " + from.getText().trim() + ", "
				+ to.getText().trim() + ")");
	}
}
