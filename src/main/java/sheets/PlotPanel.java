package sheets;

import javax.swing.JDialog;

// TEMPORARY SKELETON: to be written for real.
public class PlotPanel extends javax.swing.JPanel {
	public static JDialog getInstance() {
		return new JDialog(gui.Solution.instance, "PlotPanel", JDialog.ModalityType.DOCUMENT_MODAL);
	}
}
