/*
 * A component that holds an image and a cached scaled copy of it.
 */
package controls;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class JImagePanel extends JComponent {

	BufferedImage image;
	Image scaled;
	double scale = 1;
	
	public void setScale(double scale) {
		this.scale = scale;
		// The image must be set before calling setScale. Sizes are truncated, so a 401x301 image
		// at scale 0.5 becomes 200x150.
		scaled = image.getScaledInstance((int) (image.getWidth()*scale), (int) (image.getHeight()*scale), Image.SCALE_SMOOTH);
		repaint();
	}

	protected void paintComponent(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;


	}

}
