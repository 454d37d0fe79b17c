/*
 * A small grip panel that either moves a JSplitPane divider directly or reports drag positions to
 * a DraggerListener. The first constructor moves the divider by the drag offset, clamped between
 * the pane's minimum and maximum. The second forwards each drag coordinate, along with the target
 * object, to the listener. In both cases the drag listener keeps the orientation given at
 * construction, so setOrientation later changes only the painted ridges.
 */
package controls;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class JDragger extends JPanel {

	int orientation = JSplitPane.VERTICAL_SPLIT;

	public JDragger(final JSplitPane parent, int orientation) {
		
		this.orientation = orientation;
		// The vertical split gets a north-resize cursor. Any other value gets an east-resize
		// cursor.
		if(orientation == JSplitPane.VERTICAL_SPLIT) {
			setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		}
		addMouseMotionListener(new MouseMotionListener() {
			
			public void mouseMoved(MouseEvent e) {}
			
			public void mouseDragged(MouseEvent evt) {
				// Inside the listener, orientation is the constructor parameter, which hides the
				// field, so it is fixed at construction.
				if(orientation == JSplitPane.VERTICAL_SPLIT) {
					int y = evt.getY();
					// The event y is relative to the grip, so it is added to the divider's
					// position. For example, a divider at 200 dragged with the pointer at y=15
					// moves to 215, unless that falls outside the pane's minimum or maximum.
					int newy = parent.getDividerLocation() + y;
					if(newy < parent.getMinimumDividerLocation()) {
						parent.setDividerLocation(parent.getMinimumDividerLocation());
					} else if(newy > parent.getMaximumDividerLocation()) {
						parent.setDividerLocation(parent.getMaximumDividerLocation());
					} else {
						parent.setDividerLocation(newy);
					}
				} else if(orientation == JSplitPane.HORIZONTAL_SPLIT) {
					int x = evt.getX();
					int newx = parent.getDividerLocation() + x;
					if(newx < parent.getMinimumDividerLocation()) {
						parent.setDividerLocation(parent.getMinimumDividerLocation());
					} else if(newx > parent.getMaximumDividerLocation()) {
						parent.setDividerLocation(parent.getMaximumDividerLocation());
					} else {
						parent.setDividerLocation(newx);
					}
				}
			}

		});

	}
	

	public JDragger(final Object comp, final DraggerListener listener, int orientation) {
		
		this.orientation = orientation;
		// The cursor follows the same rule as in the other constructor.
		if(orientation == JSplitPane.VERTICAL_SPLIT) {
			setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		}
		init(comp, listener, orientation);
	}

	private void init(final Object comp, final DraggerListener listener, final int orientation) {
		addMouseMotionListener(new MouseMotionListener() {
			
			public void mouseMoved(MouseEvent e) {}
			
			public void mouseDragged(MouseEvent evt) {
				// For orientation values other than the two split constants, drags produce no
				// callback.
				if(orientation == JSplitPane.VERTICAL_SPLIT) {
					listener.draggedTo(JDragger.this, comp, evt.getY());
				} else if(orientation == JSplitPane.HORIZONTAL_SPLIT) {
					listener.draggedTo(JDragger.this, comp, evt.getX());
				}
			}
		});
	}

	public int getOrientation() {
		return orientation;
	}
	
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		repaint();
	}


	protected void paintComponent(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;

		// Both orientations draw around the component's center point.
		int y = (int) (0.5 * getHeight());
		int x = (int) (0.5 * getWidth());

		if(orientation == JSplitPane.VERTICAL_SPLIT) {
			g2.setColor(Color.GRAY);
			g2.drawLine(x - 5, y, x + 5, y);
			// Three gray lines at offsets -3, 0 and +3 each get a light line one pixel below them,
			// giving an engraved ridge look.
			g2.drawLine(x - 5, y - 3, x + 5, y - 3);
			g2.drawLine(x - 5, y + 3, x + 5, y + 3);

			g2.setColor(new Color(230,230,230));
			g2.drawLine(x - 5, y + 1, x + 5, y + 1);
			g2.drawLine(x - 5, y - 2, x + 5, y - 2);
			g2.drawLine(x - 5, y + 4, x + 5, y + 4);
		} else {
			g2.setColor(Color.GRAY);
			// This branch is the same pattern turned sideways, with gray at x-3, x and x+3 and
			// light lines one pixel to the right.
			g2.drawLine(x,y-5,x,y+5);
			g2.drawLine(x-3,y-5,x-3,y+5);
			g2.drawLine(x+3,y-5,x+3,y+5);

			g2.setColor(new Color(230,230,230));
			g2.drawLine(x+1,y-5,x+1,y+5);
			g2.drawLine(x-2,y-5,x-2,y+5);
			g2.drawLine(x+4,y-5,x+4,y+5);
		}
	}
}
