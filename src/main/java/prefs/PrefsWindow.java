package prefs;

import gui.Solution;

import javax.swing.JFrame;

// TEMPORARY SKELETON: to be written for real.
public class PrefsWindow extends JFrame {
	public static PrefsWindow instance;

	public static PrefsWindow getInstance(Solution parent) {
		if (instance == null) instance = new PrefsWindow();
		return instance;
	}
}
