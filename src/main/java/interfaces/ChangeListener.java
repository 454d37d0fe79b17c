/*
 * Declares a listener told of a named property change, with its old and new values.
 */
package interfaces;

public interface ChangeListener {
	public void propertyChange(Object target, String id, Object oldvalue, Object newvalue);

}
