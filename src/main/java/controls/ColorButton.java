/*
 * A square button that paints its current color as an outlined swatch and, when pressed, lets the
 * user pick a new color in a dialog. While the dialog is open the button shows as selected and
 * ignores the mouse. When the dialog closes, an action event tells listeners to read getColor.
 */
package controls;

import com.apple.eawt.Application;

import gui.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class ColorButton extends JButton {

	private Color color = Color.RED;
	private Color outline = Color.GRAY;

	public ColorButton() {
		super("   ");
		// The button's preferred height with blank text sets the side length, so the swatch is
		// square and matches the height of a text button.
		int side = getPreferredSize().height;
		setPreferredSize(new Dimension(side, side));
		setSize(new Dimension(side, side));
		setMinimumSize(new Dimension(side, side));
	}

	@Override
	public void paintComponent(Graphics g) {

		// The swatch is inset 5 pixels on each side; on a 20x20 button it covers 10x10 starting at
		// (5,5).
		int b = 5;
		int x = b;
		int y = b;
		int w = getWidth() - 2*b;
		int h = getHeight() - 2*b;
		
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;

		g2.setColor(color);
		g2.fillRect(x, y, w, h);

		g2.setColor(outline);
		g2.drawRect(x, y, w, h);

	}

	public void setColor(Color c) {
		color = c;
		repaint();
	}

	public Color getColor() {
		return color;
	}

	private boolean locked = false;

	// Opens the color dialog on a separate thread and ignores mouse input until it closes
	@Override
	protected void processMouseEvent(MouseEvent e) {
		if(locked)return;
		
		if(e.getID() == MouseEvent.MOUSE_PRESSED) {
			
			setSelected(true);
			// The lock stays set until the dialog's result has been applied on the event thread,
			// so further presses during the dialog are dropped.
			locked = true;
			new Thread(new Runnable() {
				public void run() {
					color = Utils.colorDialog(color);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							setSelected(false);
							locked = false;
							Application.getApplication().requestForeground(true);
							// The event is fired after the new color is stored, so listeners that
							// call getColor see the chosen value.
							fireActionPerformed(new ActionEvent(this, 0, ""));
						}
					});
				}
			}).start();
		}
		// Every mouse event is consumed here and never reaches JButton's handling, so the normal
		// press and click behavior never runs.
		e.consume();
	}
}
