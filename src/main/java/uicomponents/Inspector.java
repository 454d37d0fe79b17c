package uicomponents;

import gui.View;

import java.util.prefs.Preferences;

import javax.swing.JDialog;

// TEMPORARY SKELETON: to be written for real.
public class Inspector extends JDialog {
	private static Inspector instance;

	public static Inspector getInstance() {
		if (instance == null) instance = new Inspector();
		return instance;
	}

	public void updateFromView(View v) {
	}

	public void updateFromCell(View v, Line l) {
	}

	public void showDialog() {
		setVisible(true);
	}

	public void save(Preferences p) {
	}
}
