/*
 * Standalone demo window: main builds a 400 by 400 frame holding one SolTextPane, sets its font
 * and size here, and shows it.
 */
package editing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class SolEditor extends JFrame {

	private static final long serialVersionUID = 2623631186455160679L;

	public static void main(String args[]) {
	    SolEditor xmlEditor = new SolEditor();
	    xmlEditor.setVisible(true);
	  }

	  public SolEditor() {
	    super("XML Text Editor Demo");
	    setSize(400, 400);
	    JPanel panel = new JPanel();
	    // A no-argument GridLayout puts every component in a single row, so the only child, the
	    // text pane, fills the panel.
	    panel.setLayout(new GridLayout());
	    SolTextPane xmlTextPane = new SolTextPane();
	    panel.add(xmlTextPane);
	    xmlTextPane.setFont(new Font("Menlo", Font.PLAIN, 13));
	    xmlTextPane.setPreferredSize(new Dimension(400, 400));
	    xmlTextPane.setMaximumSize(new Dimension(400, 400));
	    xmlTextPane.setOpaque(false);
	    add(panel);
	  }
}
