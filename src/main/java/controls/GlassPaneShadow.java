/*
 * A glass pane that draws a 10-pixel shadow along the top of its window, fading from mid gray to
 * fully transparent.
 */
package controls;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;

public class GlassPaneShadow extends BetterGlassPane {

	public GlassPaneShadow(Window window) {
		super(window);
	}
	
	Color top = new Color(183,183,183);
	/**
	 * Alpha 0 makes the gradient end invisibly at the bottom of the 10-pixel band.
	 */
	Color bg = new Color(0xEE, 0xEE, 0xEE, 0);
	
	@Override
	public void paintComponent(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;

		g2.getClipBounds();
		
		GradientPaint gradient = new GradientPaint(0, 0, top, 0, 10, bg);
		g2.setPaint(gradient);
		g2.fillRect(0, 0, getWidth(), 10);

		g2.setColor(new Color(100,100,100));

	}

}
