package controls;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * The gray bar along the bottom of a window, drawn as a vertical gradient with a dark top line.
 */
public class BottomBarPanel extends JPanel {

	private static final Color TOP = new Color(0xCB, 0xCB, 0xCB);
	private static final Color BOTTOM = new Color(0xA7, 0xA7, 0xA7);
	private static final Color LINE = new Color(0x51, 0x51, 0x51);

	public BottomBarPanel() {
		setOpaque(true);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(new GradientPaint(0, 0, TOP, 0, getHeight(), BOTTOM));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setColor(LINE);
		g2.drawLine(0, 0, getWidth(), 0);
	}
}
