/*
 * Builds a fresh menu bar for a window with File, Edit, View, Insert and Help menus. Document
 * commands in File, Insert and Edit go to the listener passed in. Printing, sharing, view settings
 * and help go to CommonActions.actionListener, so both listeners must handle the command strings
 * used here. setEnabled later switches items on or off by command, walking submenus recursively.
 */
package gui;

import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class CommonMenuBar {

	public JMenuBar mb;
	
	public static CommonMenuBar getInstance(ActionListener who) {
		// Returns a new bar on every call, because a Swing component can sit in only one window.
		return new CommonMenuBar(who);
	}
	
	/**
	 * An empty what array affects every item; otherwise only items whose action command equals one
	 * of the names are changed. The JMenu check comes first because JMenu extends JMenuItem;
	 * without it a submenu would be treated as one item and its children never visited. Separators
	 * are neither type and are skipped, and menus themselves are never enabled or disabled.
	 */
	private void setEnabled(JMenu where, boolean en, String[] what) {
		
		for (int j = 0; j < where.getMenuComponentCount(); j++) {
			
			if (where.getMenuComponent(j) instanceof JMenu) {
				setEnabled((JMenu) where.getMenuComponent(j), en, what);
				continue;
			}
			if (where.getMenuComponent(j) instanceof JMenuItem) {
				if (what.length == 0) {
					where.getMenuComponent(j).setEnabled(en);
					continue;
				}
				JMenuItem mi = (JMenuItem) where.getMenuComponent(j);
				
				for (int k = 0; k < what.length; k++) {
					// An item built from an Action with no command key reports its label as its
					// command, so such an item matches by its current text.
					if (mi.getActionCommand().equals(what[k])) {
						mi.setEnabled(en);
					}

				}
			}
		}

	}
	
	/**
	 * Example: setEnabled(false) disables every item in every menu, while setEnabled(false,
	 * "print", "page") disables only those two.
	 */
	public void setEnabled(boolean en, String... what) {
		
		for (int i = 0; i < mb.getMenuCount(); i++) {
			
			setEnabled(mb.getMenu(i), en, what);
			
		}
		
	}
	 
	
	private CommonMenuBar(ActionListener who) {
						
		mb = new JMenuBar();	
		
		JMenu file = new JMenu("File");
		
		file.add(Utils.createMenuItem("New scratchpad", who, "new", "meta N"));
		file.addSeparator();
		file.add(Utils.createMenuItem("Close", who, "close", "meta W"));
		file.add(Utils.createMenuItem("Close All", who, "closeall", "meta ctrl W"));		
		file.addSeparator();
		file.add(Utils.createMenuItem("Import...", who, "open", "meta O"));
		file.add(Utils.createMenuItem("Export...", who, "saveas", "meta S"));
		file.addSeparator();
		// These three go to CommonActions, not to who, so the window's own listener never receives
		// them.
		file.add(Utils.createMenuItem("Share...", CommonActions.actionListener, "share", "meta alt S"));
		file.add(Utils.createMenuItem("Page Setup...", CommonActions.actionListener, "page", "meta shift P"));
		file.add(Utils.createMenuItem("Print...", CommonActions.actionListener, "print", "meta P"));
		
		JMenu insert = new JMenu("Insert");
		
		insert.add(Utils.createMenuItem("Expression", who, "expression", "meta 1"));
		insert.add(Utils.createMenuItem("Annotation", who, "label", "meta 2"));
		insert.addSeparator();
		insert.add(Utils.createMenuItem("Variable...", who, "var", "meta ctrl V"));
		insert.add(Utils.createMenuItem("Function...", who, "function", "meta ctrl F"));
		insert.addSeparator();
		insert.add(Utils.createMenuItem("Solve Equation...", who, "solve", "meta E"));
		insert.add(Utils.createMenuItem("Plot Equation...", who, "plot", "meta shift E"));
		insert.addSeparator();
		insert.add(Utils.createMenuItem("Load Package...", who, "packages", "meta K"));
		insert.addSeparator();
		insert.add(Utils.createMenuItem("Clear", who, "clear", "meta 0"));
		insert.add(Utils.createMenuItem("Reset", who, "reset", "meta alt BACK_SPACE"));
		
		JMenu edit = new JMenu("Edit");
		
		edit.add(Utils.createMenuItem("Undo", who, "undo", "meta Z"));
		edit.add(Utils.createMenuItem("Redo", who, "redo", "meta shift Z"));
		edit.addSeparator();
		edit.add(Utils.createMenuItem("Cut", who, "cut", "meta X"));
		edit.add(Utils.createMenuItem("Copy", who, "copy", "meta C"));
		edit.add(Utils.createMenuItem("Paste", who, "paste", "meta V"));
		edit.add(Utils.createMenuItem("Delete", who, "delete", ""));
		edit.add(Utils.createMenuItem("Select All", who, "selectall", "meta A"));
		edit.addSeparator();
		edit.add(Utils.createMenuItem("Remove row", who, "deleterow", "meta BACK_SPACE"));
		edit.addSeparator();
		edit.add(Utils.createMenuItem("Go to Line...", who, "gotoline", "meta L"));
		edit.addSeparator();
		edit.add(Utils.createMenuItem("Special Characters...", who, "special", "meta alt T"));
		
		JMenu view = new JMenu("View");
		
		JMenu viewMode = new JMenu("Number format");
		
		viewMode.add(Utils.createMenuItem("Default", CommonActions.actionListener, "mode_default", ""));
		viewMode.add(Utils.createMenuItem("Decimal", CommonActions.actionListener, "mode_decimal", ""));
		viewMode.add(Utils.createMenuItem("Engineering", CommonActions.actionListener, "mode_eng", ""));
		
		view.add(viewMode);
		
		viewMode = new JMenu("Decimal places");
		
		// Creates ten items, dec_0 to dec_9. CommonActions reads only the last character, so an
		// eleventh item, dec_10, would set 0 digits.
		for (int i = 0; i < 10; i++) 
			viewMode.add(Utils.createMenuItem(Integer.toString(i), CommonActions.actionListener, "dec_"+Integer.toString(i), ""));

		view.add(viewMode);
		
		
		viewMode = new JMenu("Expressions");
		
		viewMode.add(Utils.createMenuItem("Split vertically", CommonActions.actionListener, "vm_ver", ""));
		viewMode.add(Utils.createMenuItem("Split horizontally", CommonActions.actionListener, "vm_hor", ""));
		
		view.add(viewMode);
	

		view.addSeparator();
		view.add(Utils.createMenuItem("Workspace", CommonActions.actionListener, "workspace", "meta shift W"));
		view.add(Utils.createMenuItem("Reference", CommonActions.actionListener, "reference", "meta R"));
		
		view.addSeparator();
		
		// Both items are bound to shared Actions, so their handler follows CommonActions in every
		// window's bar. The wide-view checkbox takes its checked state from the Action's selected
		// key.
		JMenuItem toggleToolbar = new JMenuItem(CommonActions.toolbarAction);
		JCheckBoxMenuItem toggleWide = new JCheckBoxMenuItem(CommonActions.wideAction);

		toggleWide.setSelected(false);
		
		
		view.add(toggleToolbar);
		view.addSeparator();
		view.add(toggleWide);
		
		JMenu help = new JMenu("Help");
		
		help.add(Utils.createMenuItem("Send Feedback...", CommonActions.actionListener, "feedback", null));
		help.add(Utils.createMenuItem("Check for updates...", CommonActions.actionListener, "update", null));
		help.addSeparator();
		
		help.add(Utils.createMenuItem("Show Examples", CommonActions.actionListener, "examples", null));
		
		// Menus appear in this order, not the order they were built, so Insert comes after View.
		mb.add(file);
		mb.add(edit);
		mb.add(view);
		mb.add(insert);
		mb.add(help);
		
	  }
	
	
}
