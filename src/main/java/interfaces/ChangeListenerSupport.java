package interfaces;

import java.util.ArrayList;

/**
 * Keeps ChangeListeners and tells each of them of a property change of the source.
 */
public class ChangeListenerSupport {

	private final Object source;
	private final ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public ChangeListenerSupport(Object source) {
		this.source = source;
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void firePropertyChange(String id, Object oldValue, Object newValue) {
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
			l.propertyChange(source, id, oldValue, newValue);
		}
	}
}
