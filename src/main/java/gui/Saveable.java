/*
 * Contract for objects that write their state into a Preferences node.
 */
package gui;

import java.util.prefs.Preferences;

public interface Saveable {

	public void save(Preferences p);
	
}
