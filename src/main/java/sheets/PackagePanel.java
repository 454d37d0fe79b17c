package sheets;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import lua.Packages;

/**
 * Sheet dialog that lists the packages (Packages.listPackages, "logo" first) and loads the chosen
 * one into the current scratchpad as a require("name") line. The dialog and panel are static and
 * replaced on every getInstance call, as in CreateVarPanel.
 */
public class PackagePanel extends javax.swing.JPanel {
	private static JDialog dialog;
	private static PackagePanel panel;

	private JList<String> list = new JList<String>(Packages.listPackages().toArray(new String[0]));
	private JButton btnGo;

	private PackagePanel() {
		setLayout(new BorderLayout(0, 6));
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		add(new JLabel("Package to load into the scratchpad:"), BorderLayout.NORTH);

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setSelectedIndex(0);
		list.setVisibleRowCount(6);
		add(new JScrollPane(list), BorderLayout.CENTER);
		btnGo = Sheets.buttons(this, "Load package", e -> go());
	}

	/**
	 * Builds a new document-modal sheet on every call, so the list shows the packages installed
	 * by then. Enter runs btnGo through the default button, and Escape only hides the dialog.
	 */
	public static JDialog getInstance() {
		panel = new PackagePanel();
		return dialog = Sheets.sheet("Load package", panel, panel.btnGo);
	}

	/**
	 * Runs require("name") for the selected package as a new line; with nothing selected it only
	 * beeps.
	 */
	private void go() {
		String name = list.getSelectedValue();
		if (name == null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		Sheets.run(dialog, "require(\"" + name + "\")");
	}
}
