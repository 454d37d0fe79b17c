package sheets;

import javax.swing.JDialog;

// TEMPORARY SKELETON: to be written for real.
public class PackagePanel extends javax.swing.JPanel {
	public static JDialog getInstance() {
		return new JDialog(gui.Solution.instance, "PackagePanel", JDialog.ModalityType.DOCUMENT_MODAL);
	}
}
