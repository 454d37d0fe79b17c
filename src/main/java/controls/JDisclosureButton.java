/*
 * A borderless button that shows or hides a linked component and swaps between open and closed
 * icons. A mouse click flips the state through setDisclosed. Only setDisclosed sends action
 * events, because JButton's own firing is suppressed.
 */
package controls;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

import resources.Icons;

public class JDisclosureButton extends JButton {

	private boolean disclosed = false;
	private JComponent disclosable;

	public JDisclosureButton() {
		super(Icons.D_closed);
		setFocusable(false);
		setBorder(BorderFactory.createEmptyBorder());
		addMouseListener(new MouseListener() {
			
			public void mouseClicked(MouseEvent e) {
				
				setDisclosed(!isDisclosed());
				
			}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
		});
	}

	/**
	 * Discarding JButton's own action events means each click reaches listeners once, through
	 * setDisclosed.
	 */
	@Override
	protected void fireActionPerformed(ActionEvent e) {}

	public void setDisclosed(boolean d) {
		disclosed = d;
		if(disclosable!=null) {
			disclosable.setVisible(disclosed);
			// Once a disclosable is set it needs a parent, because its parent is validated so
			// siblings re-lay out around the shown or hidden component.
			disclosable.getParent().validate();
		}
		if(disclosed) {
			setIcon(Icons.D_open);
		} else {
			setIcon(Icons.D_closed);
		}
		// An event fires on every call, including programmatic ones and calls that leave the state
		// unchanged.
		super.fireActionPerformed(new ActionEvent(this, 0, ""));
	}
	public boolean isDisclosed() {
		return disclosed;
	}

	public void setDisclosable(JComponent c) {
		disclosable = c;
	}
	public JComponent getDisclosable() {
		return disclosable;
	}


}
