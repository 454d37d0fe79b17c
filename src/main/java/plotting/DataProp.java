package plotting;

import java.awt.Color;

/**
 * How one data series of a FoldPlot is drawn: its name, point colour and size, and vertical shift.
 */
public class DataProp {

	public String name;
	public Color color = Color.BLACK;
	public int size = 4;
	public double vshift = 0;

	public DataProp(String name) {
		this.name = name == null ? "" : name;
	}

	public DataProp(DataProp other) {
		this.name = other.name;
		this.color = other.color;
		this.size = other.size;
		this.vshift = other.vshift;
	}
}
