/*
 * Builds the Preferences window once and reuses it. Its pages sit in a CardLayout keyed by page
 * name and are switched by toggle buttons in a ButtonGroup. Each control takes its first value
 * from Solution.prefs_2, writes the new value when changed, applies it where needed
 * (View.resetColors, SolView fields, repainting every open view) and flushes the preferences.
 */
package prefs;

import controls.JTextAttrPane;

import editing.SolView;
import editing.TextAttr;

import gui.Solution;
import gui.View;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.BackingStoreException;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import resources.Icons;

/**
 * The Preferences window: General, Packages and Fonts & Colours pages, switched by the icons of its
 * toolbar. Each change is written to Solution.prefs_2 at once and applied where the program reads it.
 */
public class PrefsWindow extends JFrame {

	public static PrefsWindow instance;

	private Solution parent;
	private CardLayout cards = new CardLayout();
	private JPanel pages = new JPanel(cards);
	private JToolBar bar = new JToolBar();
	private ButtonGroup group = new ButtonGroup();

	public static PrefsWindow getInstance(Solution parent) {
		// Only the first call's parent is kept; later calls return the same window whatever parent
		// they pass.
		if (instance == null) instance = new PrefsWindow(parent);
		return instance;
	}

	private PrefsWindow(Solution parent) {
		super("Preferences");
		this.parent = parent;
		bar.setFloatable(false);
		addPage("General", Icons.Prefs_Generic, generalPage());
		addPage("Packages", Icons.Prefs_Packages, new PrefsPackages());
		addPage("Fonts & Colours", Icons.Prefs_FontColors, fontsPage());
		getContentPane().add(bar, BorderLayout.NORTH);
		getContentPane().add(pages, BorderLayout.CENTER);
		((JToggleButton) bar.getComponent(0)).setSelected(true);
		// Closing only hides the window, so the single instance and its controls survive for the
		// next getInstance.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setResizable(false);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * The page name is both the button text and the CardLayout key, so names must differ. The
	 * first card added is the one shown at first, matching the first button the constructor
	 * selects.
	 */
	private void addPage(final String name, ImageIcon icon, JComponent page) {
		JToggleButton b = new JToggleButton(name, icon);
		b.setVerticalTextPosition(SwingConstants.BOTTOM);
		b.setHorizontalTextPosition(SwingConstants.CENTER);
		b.setFocusable(false);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cards.show(pages, name);
			}
		});
		group.add(b);
		bar.add(b);
		JPanel holder = new JPanel(new BorderLayout());
		holder.setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
		// Placing the page at NORTH keeps it at its preferred height instead of stretching it over
		// the holder.
		holder.add(page, BorderLayout.NORTH);
		pages.add(holder, name);
	}

	private JPanel generalPage() {
		JPanel p = new JPanel(new GridLayout(0, 1, 0, 4));
		// These three boxes pass no apply step, so toggling them only stores the key; code
		// elsewhere reads it.
		p.add(check("Check for updates at startup", "CHECKATSTARTUP", null));
		p.add(check("New scratchpads calculate angles in degrees", "USEDEGREES", null));
		p.add(check("Print scratchpads in colour", "PRINTCOLORED", null));
		final JComboBox viewMode = new JComboBox(new String[] { "Split vertically", "Split horizontally" });
		// Any stored value other than 1, including a missing key, selects "Split vertically"
		// (index 0).
		viewMode.setSelectedIndex(Solution.prefs_2.getInt("VIEWMODE", 0) == 1 ? 1 : 0);
		viewMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stores 0 for vertical and 1 for horizontal, matching the order of the combo's
				// items.
				Solution.prefs_2.putInt("VIEWMODE", viewMode.getSelectedIndex());
				store();
			}
		});
		JPanel row = new JPanel(new BorderLayout(8, 0));
		row.add(new JLabel("Expressions in new scratchpads:"), BorderLayout.WEST);
		row.add(viewMode, BorderLayout.CENTER);
		p.add(row);
		return p;
	}

	private JPanel fontsPage() {
		JPanel p = new JPanel(new GridLayout(0, 2, 8, 2));
		final JComboBox font = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		String current = Solution.prefs_2.get("FONT", "Menlo");
		font.setSelectedItem(current);
		// setSelectedItem leaves the selection unchanged when the name is not among the installed
		// families, as with the default "Menlo" on a system without it. The name is then inserted
		// at the top so the combo still shows the stored font.
		if (!current.equals(font.getSelectedItem())) {
			font.insertItemAt(current, 0);
			font.setSelectedIndex(0);
		}
		font.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Solution.prefs_2.put("FONT", (String) font.getSelectedItem());
				// CalcLine reads FONT when its colours and fonts are set, so open lines take it now.
				for (View v : parent.getViews()) v.resetColors();
				store();
			}
		});
		p.add(new JLabel("Expression font:"));
		p.add(font);
		p.add(new JLabel("Syntax colouring:"));
		p.add(check("Colour expressions", "TA", new Runnable() {
			public void run() {
				SolView.syntaxHighlight = Solution.prefs_2.getBoolean("TA", true);
			}
		}));
		String[] labels = { "Strings:", "Numbers:", "Keywords and functions:", "Operators:", "Comments:" };
		String[] keys = { "TASTRING", "TANUMBER", "TAFUNCTION", "TAOP", "TACOMMENT" };
		TextAttr[] attrs = { SolView.taString, SolView.taNumber, SolView.taFunction, SolView.taOp, SolView.taComment };
		for (int i = 0; i < keys.length; i++) {
			final String key = keys[i];
			final TextAttr attr = attrs[i];
			final JTextAttrPane pane = new JTextAttrPane();
			pane.setTextAttr(attr);
			for (Component c : pane.getComponents())
				if (c instanceof AbstractButton) ((AbstractButton) c).setMargin(new Insets(0, 0, 0, 0));
			pane.setActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// SolView's patterns hold these very objects, so changing them recolours open lines.
					attr.set(pane.getTextAttr());
					// The stored text is the attribute's toString form, saved under its own key
					// such as TASTRING.
					Solution.prefs_2.put(key, attr.toString());
					repaintViews();
					store();
				}
			});
			p.add(new JLabel(labels[i]));
			p.add(pane);
		}
		return p;
	}

	private JCheckBox check(String text, final String key, final Runnable apply) {
		// A key that was never stored shows as checked.
		final JCheckBox c = new JCheckBox(text, Solution.prefs_2.getBoolean(key, true));
		c.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Solution.prefs_2.putBoolean(key, c.isSelected());
				// Only boxes with an apply step repaint the views, since only they change what the
				// views draw.
				if (apply != null) {
					apply.run();
					repaintViews();
				}
				store();
			}
		});
		return c;
	}

	private void repaintViews() {
		for (View v : parent.getViews()) v.repaint();
	}

	/**
	 * Flushing writes the change to the backing store at once; a failure is only printed, and the
	 * value still holds in the preferences for this run.
	 */
	private void store() {
		try {
			Solution.prefs_2.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}
}
