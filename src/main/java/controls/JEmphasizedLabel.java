/*
 * A label painted by the Mac Widgets EmphasizedLabelUI instead of the default label UI.
 */
package controls;

import com.explodingpixels.macwidgets.plaf.EmphasizedLabelUI;

import javax.swing.JLabel;

public class JEmphasizedLabel extends JLabel {

	public JEmphasizedLabel() {
		setUI(new EmphasizedLabelUI());
	}
	
}
