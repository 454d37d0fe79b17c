/*
 * Paints twelve spokes around the centre, each fainter the further it trails the current step. An
 * 80 ms timer advances the step and repaints; addNotify and removeNotify start and stop it, so it
 * only ticks while the component is displayable.
 */
package controls;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A spinning progress indicator of twelve spokes, turning while the component is visible.
 */
public class JProgressCircular extends JComponent {

	private static final int SPOKES = 12;
	private int step = 0;
	private final Timer timer;

	public JProgressCircular() {
		setPreferredSize(new Dimension(16, 16));
		setOpaque(false);
		timer = new Timer(80, e -> {
			step = (step + 1) % SPOKES;
			repaint();
		});
	}

	@Override
	public void addNotify() {
		super.addNotify();
		timer.start();
	}

	@Override
	public void removeNotify() {
		timer.stop();
		super.removeNotify();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int size = Math.min(getWidth(), getHeight());
		g2.translate(getWidth() / 2.0, getHeight() / 2.0);
		g2.setStroke(new BasicStroke(Math.max(1f, size / 10f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		for (int i = 0; i < SPOKES; i++) {
			// Age 0 is the leading spoke at alpha 255; age 11 gets 255 − 11·200/12 = 255 − 183 =
			// 72 in integer arithmetic.
			int age = (step - i + SPOKES) % SPOKES;
			g2.setColor(new Color(0, 0, 0, 255 - age * 200 / SPOKES));
			g2.drawLine(0, -size / 4, 0, -size / 2 + 1);
			// Rotating after each line means spoke i is drawn i twelfths of a turn clockwise from
			// straight up.
			g2.rotate(2 * Math.PI / SPOKES);
		}
		g2.dispose();
	}
}
