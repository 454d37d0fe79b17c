package controls;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * A JButton that carries the Mac look's button style as client properties: the button type
 * ("textured", "roundRect", "segmentedTextured"), the segment position and the small size variant.
 * A selected button is drawn darker, as a selected segment.
 */
public class JMacButton extends JButton {

	private static final String[] SEGMENTS = { "first", "middle", "last" };

	public JMacButton() {
		super();
	}

	public JMacButton(String text) {
		super(text);
	}

	public void setButtonType(String type) {
		putClientProperty("JButton.buttonType", type);
	}

	/**
	 * 0 is the first segment, 1 a middle one, 2 the last; any other value (-1) is a lone button.
	 */
	public void setSegmentPosition(int pos) {
		putClientProperty("JButton.segmentPosition", pos >= 0 && pos < SEGMENTS.length ? SEGMENTS[pos] : "only");
	}

	public void setSmall(boolean small) {
		putClientProperty("JComponent.sizeVariant", small ? "small" : "regular");
		setFont(getFont().deriveFont(small ? 11f : 13f));
		setMargin(small ? new Insets(0, 6, 0, 6) : null);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (isSelected()) {
			g.setColor(new Color(0, 0, 0, 50));
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
}
