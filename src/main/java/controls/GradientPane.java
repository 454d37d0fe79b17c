/*
 * A panel that fills its whole area with a vertical gradient, from color1 at the top edge to
 * color2 at the bottom edge.
 */
package controls;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class GradientPane extends JPanel {

	private Color c1 = Color.WHITE;
	private Color c2 = Color.lightGray;

	/**
	 * The setters do not repaint, so a new color shows only at the next paint.
	 */
	public void setColor1(Color c1) {
		this.c1 = c1;
	}
	public Color getColor1() {
		return c1;
	}

	public void setColor2(Color c2) {
		this.c2 = c2;
	}
	public Color getColor2() {
		return c2;
	}
	
	public void paintComponent(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;

		g2.getClipBounds();
		
		// The gradient's end point is tied to the current height, so it stretches whenever the
		// panel is resized.
		GradientPaint gradient = new GradientPaint(0, 0, c1, 0, getHeight(), c2);
		g2.setPaint(gradient);
		g2.fillRect(0, 0, getWidth(), getHeight());

	}

}
