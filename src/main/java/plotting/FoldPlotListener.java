package plotting;

/**
 * Told when a FoldPlot's folding period or phase has been changed.
 */
public interface FoldPlotListener {
	public void foldUpdated();

	public void phaseUpdated();
}
