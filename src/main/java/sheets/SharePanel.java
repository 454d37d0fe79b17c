package sheets;

import gui.Solution;
import gui.View;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import printing.ViewPrint;

/**
 * Sheet dialog that asks for a format (HTML, RTFD or web archive) and a file, then saves the
 * current scratchpad there through ViewPrint. The dialog and panel are static and replaced on
 * every getInstance call, as in CreateVarPanel.
 */
public class SharePanel extends javax.swing.JPanel {
	private static JDialog dialog;
	private static SharePanel panel;

	// go() maps the selected index to ViewPrint.toHTML, toRTF and toWA, in this order.
	private static final String[] EXTENSIONS = { ".html", ".rtfd", ".webarchive" };
	private JComboBox format = new JComboBox(new DefaultComboBoxModel(new String[]{ "HTML", "RTF (RTFD)", "Web archive" }));
	private JFileChooser chooser = new JFileChooser();

	private SharePanel() {
		setLayout(new BorderLayout(0, 10));
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
		top.setOpaque(false);
		top.add(new JLabel("Share the scratchpad as:"));
		top.add(format);
		add(top, BorderLayout.NORTH);

		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setApproveButtonText("Share");
		suggestName();
		format.addActionListener(e -> suggestName());
		chooser.addActionListener(e -> {
			if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
				go();
			} else {
				dialog.setVisible(false);
			}
		});
		add(chooser, BorderLayout.CENTER);
	}

	/**
	 * Builds a new document-modal sheet on every call. The chooser's Share button or Enter saves,
	 * its Cancel button or Escape only hides the dialog.
	 */
	public static JDialog getInstance() {
		panel = new SharePanel();
		return dialog = Sheets.sheet("Share", panel, null);
	}

	/** Names the file after the scratchpad, with the extension of the chosen format. */
	private void suggestName() {
		String name = Solution.instance.getCurrentView().getViewName().replaceAll("/", "_").replaceAll(":", "_");
		chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), name + EXTENSIONS[format.getSelectedIndex()]));
	}

	/**
	 * Saves the current scratchpad in the chosen format; the extension is added when the name
	 * lacks it. A failure to start tidy or textutil is printed, as View.doSaveAs does.
	 */
	private void go() {
		dialog.setVisible(false);
		View view = Solution.instance.getCurrentView();
		Solution.instance.requestFocus();
		File fn = chooser.getSelectedFile().getAbsoluteFile();
		if (!fn.getName().endsWith(EXTENSIONS[format.getSelectedIndex()])) {
			fn = new File(fn.getPath() + EXTENSIONS[format.getSelectedIndex()]);
		}
		try {
			if (format.getSelectedIndex() == 0) {
				ViewPrint.toHTML(view, fn);
			} else if (format.getSelectedIndex() == 1) {
				ViewPrint.toRTF(view, fn);
			} else {
				ViewPrint.toWA(view, fn);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
