package controls;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A see-through glass pane that lets every mouse event through to the components below it, and
 * hands each mouse event of its window to mouseEvent() once it is registered as an AWT event
 * listener.
 */
public class BetterGlassPane extends JComponent implements AWTEventListener {

	private final Window window;

	public BetterGlassPane(Window window) {
		this.window = window;
		setOpaque(false);
	}

	@Override
	public void eventDispatched(AWTEvent event) {
		if (!(event instanceof MouseEvent) || event.getSource() == this) {
			return;
		}
		MouseEvent me = (MouseEvent) event;
		Component source = me.getComponent();
		if (source == null || SwingUtilities.getWindowAncestor(source) != window && source != window) {
			return;
		}
		mouseEvent(me);
	}

	/**
	 * Called for every mouse event in the window; does nothing unless overridden.
	 */
	public void mouseEvent(MouseEvent me) {
	}

	/**
	 * The pane never takes the pointer, so the components below it get every event.
	 */
	@Override
	public boolean contains(int x, int y) {
		return false;
	}
}
