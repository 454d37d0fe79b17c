package sheets;

import javax.swing.JDialog;

// TEMPORARY SKELETON: to be written for real.
public class SharePanel extends javax.swing.JPanel {
	public static JDialog getInstance() {
		return new JDialog(gui.Solution.instance, "SharePanel", JDialog.ModalityType.DOCUMENT_MODAL);
	}
}
