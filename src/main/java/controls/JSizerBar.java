/*
 * A gradient bar that drags a JSplitPane's divider vertically and draws a small dot at its center
 * as a grip. Each drag moves the divider by the pointer's y offset within the bar, clamped to the
 * pane's minimum and maximum divider locations.
 */
package controls;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

public class JSizerBar extends GradientPane {
	
	private JSplitPane parent;
	
	public JSizerBar(final JSplitPane parent) {
		this.parent = parent;
		setColor1(new Color(252,252,252));
		setColor2(new Color(228,228,228));
		setPreferredSize(new Dimension(10,10));
		
		// A one-pixel gray line at the top and bottom only separates the bar from the panes above
		// and below it.
		setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.GRAY));
		setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
		addMouseMotionListener(new MouseMotionListener() {
			
			public void mouseMoved(MouseEvent e) {}
			
			public void mouseDragged(MouseEvent evt) {
				int y = evt.getY();
				// For example, with the divider at 300, a drag at y=-20 moves it to 280 unless
				// that is below the pane's minimum.
				int newy = parent.getDividerLocation() + y;
				if(newy < parent.getMinimumDividerLocation()) {
					parent.setDividerLocation(parent.getMinimumDividerLocation());
				} else if(newy > parent.getMaximumDividerLocation()) {
					parent.setDividerLocation(parent.getMaximumDividerLocation());
				} else {
					parent.setDividerLocation(newy);
				}
			}

		});
		
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		int size = 3;
		// For a 100x10 bar the dot starts at x=(100-6)/2=47 and y=(10-3)/2, truncated to 3.
		int x = (int) (0.5*(getWidth()-size*2));
		int y = (int) (0.5*(getHeight()-size));
		g2.setColor(new Color(185,185,185));
		g2.fillOval(x, y, size, size);
		g2.setColor(new Color(156,156,156));
		g2.drawOval(x, y, size, size);
	}

}
