/*
 * Holds a curve's drawing settings; getStroke builds a new BasicStroke from the width and type on
 * each call. The copy constructor carries over every field, including visibility and scaling,
 * sharing the Color objects.
 */
package plotting;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * How one curve of a FoldPlot is drawn: its name, colour, stroke and vertical scaling.
 */
public class CurveProp {

	public static final int SOLID = 0;
	public static final int DASHED = 1;
	public static final int DOTTED = 2;
	private static final String[] STROKE_NAMES = { "SOLID", "DASHED", "DOTTED" };

	public boolean visible = true;
	private String name;
	private Color color;
	private Color cycleTo;
	private float strokeWidth;
	private int strokeType;
	private double scaling = 1.0;

	public CurveProp(String name, Color color, Color cycleTo, float strokeWidth, int strokeType) {
		// A null name is kept as an empty string.
		this.name = name == null ? "" : name;
		this.color = color;
		this.cycleTo = cycleTo;
		this.strokeWidth = strokeWidth;
		this.strokeType = strokeType;
	}

	public CurveProp(CurveProp other) {
		this(other.name, other.color, other.cycleTo, other.strokeWidth, other.strokeType);
		this.visible = other.visible;
		this.scaling = other.scaling;
	}

	public String getName() {
		return name;
	}

	/**
	 * null draws the curve in the plot's default colour.
	 */
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	/**
	 * Takes a stroke type by name (SOLID, DASHED, DOTTED) or by number.
	 */
	public void setStrokeType(String type) {
		// " dashed " matches DASHED after trimming and gives 1; "2" matches no name and is parsed
		// as a number, while other text throws NumberFormatException.
		for (int i = 0; i < STROKE_NAMES.length; i++) {
			if (STROKE_NAMES[i].equalsIgnoreCase(type.trim())) {
				strokeType = i;
				return;
			}
		}
		strokeType = Integer.valueOf(type.trim());
	}

	public Stroke getStroke() {
		if (strokeType == DASHED) {
			// The dash pattern scales with the width: width 2 gives 12 units drawn, 8 skipped.
			return new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f,
					new float[] { 6 * strokeWidth, 4 * strokeWidth }, 0f);
		} else if (strokeType == DOTTED) {
			// Width 2 gives 2 drawn, 6 skipped; the round caps turn each short segment into a dot.
			return new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f,
					new float[] { strokeWidth, 3 * strokeWidth }, 0f);
		}
		// Any other type value, including unknown numbers, is drawn solid.
		return new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	}

	public double getScaling() {
		return scaling;
	}

	public void setScaling(double scaling) {
		this.scaling = scaling;
	}
}
