package plotting;

import java.awt.Color;
import java.awt.Font;

/**
 * A text drawn on a FoldPlot, at a position such as NORTH, SOUTHWEST or NORTHEAST, or at "x:y".
 */
public class LabelProp {

	public static String NORTH = "NORTH";
	public static String SOUTH = "SOUTH";

	private final String text;
	private final String position;
	private Color color = Color.BLACK;
	private final Font font = new Font("SansSerif", Font.PLAIN, 11);
	private final float pad = 14f;

	public LabelProp(String text, String position) {
		this.text = text;
		this.position = position;
	}

	public LabelProp(String text, double x, double y) {
		this(text, x + ":" + y);
	}

	public String getText() {
		return text;
	}

	public String getPosition() {
		return position;
	}

	public Font getFont() {
		return font;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public float getPad() {
		return pad;
	}
}
