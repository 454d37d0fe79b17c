package sheets;

import controls.GlassPaneShadow;

import gui.Solution;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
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
	private JButton btnCancel = new JButton("Cancel");
	private JButton btnGo = new JButton("Load package");

	private PackagePanel() {
		initComponents();
	}

	/**
	 * Builds a new document-modal sheet on every call, so the list shows the packages installed
	 * by then. Enter runs btnGo through the default button, and Escape only hides the dialog.
	 */
	public static JDialog getInstance() {
		dialog = new JDialog(Solution.instance, "Load package",
				JDialog.ModalityType.DOCUMENT_MODAL);
		dialog.getRootPane().putClientProperty("apple.awt.documentModalSheet",
				Boolean.TRUE);
		GlassPaneShadow gps = new GlassPaneShadow(dialog);
		dialog.setGlassPane(gps);
		gps.setVisible(true);

		panel = new PackagePanel();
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
		setLayout(new BorderLayout(0, 6));
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		add(new JLabel("Package to load into the scratchpad:"), BorderLayout.NORTH);

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setSelectedIndex(0);
		list.setVisibleRowCount(6);
		add(new JScrollPane(list), BorderLayout.CENTER);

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
	 * Runs require("name") for the selected package as a new line; with nothing selected it only
	 * beeps.
	 */
	private void go() {
		String name = list.getSelectedValue();
		if (name == null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		dialog.setVisible(false);
		Solution.instance.requestFocus();
		Solution.instance.doExec("require(\"" + name + "\")");
	}
}
