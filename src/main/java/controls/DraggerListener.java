package controls;

/**
 * Told where a JDragger's component was dragged to: the y coordinate for a vertical dragger, the
 * x coordinate for a horizontal one.
 */
public interface DraggerListener {
	public void draggedTo(JDragger dragger, Object comp, int coord);
}
