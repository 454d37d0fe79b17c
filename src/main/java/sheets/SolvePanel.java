package sheets;

import javax.swing.JDialog;

// TEMPORARY SKELETON: to be written for real.
public class SolvePanel extends javax.swing.JPanel {
	public static JDialog getInstance() {
		return new JDialog(gui.Solution.instance, "SolvePanel", JDialog.ModalityType.DOCUMENT_MODAL);
	}
}
