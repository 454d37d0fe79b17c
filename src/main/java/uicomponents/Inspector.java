/*
 * A palette dialog, made once on demand and owned by the main window, that selects the current
 * scratchpad's theme and edits the font of one line. Callers push state in through updateFromView
 * or updateFromCell, which set the controls while the updating flag is raised so that the
 * listeners do not write those values back. User changes go the other way: a theme row goes to
 * Solution.selectStyle, and the font controls go to applyFont, which sets the line's font and
 * marks its scratchpad unsaved. The screen position is read from prefs_2 when the dialog is built,
 * and save writes it back only once the dialog has been placed.
 */
package uicomponents;

import gui.Solution;
import gui.View;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import valsadex.Theme;

/**
 * Palette for the current scratchpad and line: picks the scratchpad's theme (Solution.selectStyle)
 * and shows and changes the font of the current line.
 */
public class Inspector extends JDialog {

	/**
	 * The single palette; getInstance creates it on its first call, and no shown code resets it.
	 */
	private static Inspector instance;
	/** Names of the themes, in the order Solution.loadState builds them. */
	private static final String[] THEMES = { "Classic", "Paper", "Sky", "Blank", "Notebook", "Mocha", "Black" };

	private View view;
	/**
	 * The line whose font the controls show and change; updateFromView keeps it only while it
	 * still belongs to the view being shown.
	 */
	private Line line;
	/**
	 * Raised while code sets the controls itself, so that applyFont and the theme listener ignore
	 * the events those calls fire.
	 */
	private boolean updating = false;
	/**
	 * True once a location has been set, either from prefs_2 or beside the main window; until then
	 * save stores nothing.
	 */
	private boolean placed = false;
	private JLabel viewName = new JLabel(" ");
	private JList themeList = new JList(THEMES);
	private JLabel lineKind = new JLabel("No line selected");
	private JComboBox family = new JComboBox();
	/**
	 * Sizes run from 6 to 96 in steps of 1, and showLine clamps a line's size into that range
	 * before showing it.
	 */
	private JSpinner size = new JSpinner(new SpinnerNumberModel(14, 6, 96, 1));
	private JToggleButton bold = new JToggleButton("B");
	private JToggleButton italic = new JToggleButton("I");

	/**
	 * Solution.instance must exist by the first call, because it becomes the dialog's owner.
	 */
	public static Inspector getInstance() {
		if (instance == null) instance = new Inspector();
		return instance;
	}

	private Inspector() {
		super(Solution.instance, "Inspector", false);
		setType(Type.UTILITY);
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		themeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		themeList.setVisibleRowCount(THEMES.length);
		themeList.setCellRenderer(new ThemeCell());
		themeList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// A cleared selection gives index -1, so clearSelection in updateFromView reaches
				// no theme; drag-adjusting events are skipped as well.
				if (!updating && !e.getValueIsAdjusting() && themeList.getSelectedIndex() >= 0)
					Solution.instance.selectStyle(themeList.getSelectedIndex());
			}
		});

		// A single listener is shared by the family box and both style toggles, so a change to any
		// of them rebuilds the whole font.
		ActionListener apply = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyFont();
			}
		};
		family.addActionListener(apply);
		bold.addActionListener(apply);
		italic.addActionListener(apply);
		bold.setFont(bold.getFont().deriveFont(Font.BOLD));
		italic.setFont(italic.getFont().deriveFont(Font.ITALIC));
		size.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				applyFont();
			}
		});

		viewName.setFont(viewName.getFont().deriveFont(Font.BOLD));
		JPanel themes = new JPanel(new BorderLayout(0, 4));
		themes.add(viewName, BorderLayout.NORTH);
		themes.add(new JScrollPane(themeList), BorderLayout.CENTER);
		JPanel style = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		style.add(size);
		style.add(bold);
		style.add(italic);
		JPanel font = new JPanel(new BorderLayout(0, 4));
		font.add(lineKind, BorderLayout.NORTH);
		font.add(family, BorderLayout.CENTER);
		font.add(style, BorderLayout.SOUTH);
		JPanel all = new JPanel(new BorderLayout(0, 12));
		all.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		all.add(themes, BorderLayout.CENTER);
		all.add(font, BorderLayout.SOUTH);
		setContentPane(all);
		// The font controls stay disabled until showLine has a line to show.
		setFontControls(false);

		// -1 as the default marks a position that was never saved; a palette with no stored X is
		// placed later, in showDialog.
		if (Solution.prefs_2 != null && Solution.prefs_2.getInt("INSPECTOR.X", -1) != -1) {
			setLocation(Solution.prefs_2.getInt("INSPECTOR.X", 0), Solution.prefs_2.getInt("INSPECTOR.Y", 0));
			placed = true;
		}
	}

	/** Shows the palette, or hides it when it is showing (the toolbar button views or hides it). */
	public void showDialog() {
		if (isVisible()) {
			setVisible(false);
			return;
		}
		// An empty family box means the font list has not been loaded; updating is raised because
		// adding the first item to an empty box selects it and fires an action event, which would
		// otherwise set that font on the line.
		if (family.getItemCount() == 0) {
			// The font list is built on first use, so constructing the palette at startup stays cheap.
			updating = true;
			for (String name : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
				family.addItem(name);
			updating = false;
			// Now that the families exist, this selects the line's own family, which showLine
			// skips while the box is empty.
			showLine();
		}
		pack();
		// On a first showing with no stored position, the palette is placed to the right of the
		// main window with a 4-pixel gap, level with its top.
		if (!placed && Solution.instance != null) {
			setLocation(Solution.instance.getX() + Solution.instance.getWidth() + 4, Solution.instance.getY());
			placed = true;
		}
		setVisible(true);
	}

	public void updateFromView(View v) {
		view = v;
		if (line == null || !v.getLines().contains(line)) line = v.getActive(true);
		viewName.setText(v.getViewName());
		int sel = -1;
		List<Theme> themes = Solution.instance == null ? null : Solution.instance.getThemes();
		// The first theme with the same class, background and accent is selected; with no match,
		// or no main window, sel stays -1 and the list is cleared.
		for (int i = 0; themes != null && i < themes.size() && sel < 0; i++) {
			Theme t = themes.get(i);
			if (t.getClass() == v.theme.getClass() && t.background.equals(v.theme.background) && t.accent.equals(v.theme.accent))
				sel = i;
		}
		updating = true;
		if (sel < 0) themeList.clearSelection();
		else themeList.setSelectedIndex(sel);
		updating = false;
		showLine();
	}

	public void updateFromCell(View v, Line l) {
		// Setting line first lets updateFromView keep this line rather than replace it with the
		// view's active line, provided the line is in that view.
		line = l;
		updateFromView(v);
	}

	/** Keeps the palette's place on screen, read back when it is built at the next start. */
	public void save(Preferences p) {
		if (!placed) return;
		p.putInt("INSPECTOR.X", getX());
		p.putInt("INSPECTOR.Y", getY());
	}

	private void showLine() {
		setFontControls(line != null);
		if (line == null) {
			lineKind.setText("No line selected");
			return;
		}
		// Annotation, title and plot lines are named by their class, and every other line is shown
		// as an expression.
		lineKind.setText(line instanceof OutLine ? "Annotation" : line instanceof TitleLine ? "Title"
				: line instanceof PlotterLine ? "Plot" : "Expression");
		Font f = line.getLineFont();
		updating = true;
		if (family.getItemCount() > 0) {
			family.setSelectedItem(f.getFamily());
			// A family not installed on this system leaves the selection unchanged, so its name is
			// inserted at the top and selected; a later visit finds that entry and adds no second
			// copy.
			if (!f.getFamily().equals(family.getSelectedItem())) {
				family.insertItemAt(f.getFamily(), 0);
				family.setSelectedIndex(0);
			}
		}
		// A 120-point font shows as 96, and any later change to a font control writes 96 back to
		// the line.
		size.setValue(Math.max(6, Math.min(96, f.getSize())));
		bold.setSelected(f.isBold());
		italic.setSelected(f.isItalic());
		updating = false;
	}

	private void setFontControls(boolean enabled) {
		family.setEnabled(enabled);
		size.setEnabled(enabled);
		bold.setEnabled(enabled);
		italic.setEnabled(enabled);
	}

	private void applyFont() {
		// Skips events fired while the controls are being set, with no line, or before any family
		// has been selected.
		if (updating || line == null || family.getSelectedItem() == null) return;
		// The flags are combined, so bold and italic together give Font.BOLD | Font.ITALIC, which
		// is 3.
		int style = (bold.isSelected() ? Font.BOLD : 0) | (italic.isSelected() ? Font.ITALIC : 0);
		line.setLineFont(new Font((String) family.getSelectedItem(), style, (Integer) size.getValue()));
		View v = line.getParent();
		v.revalidate();
		v.repaint();
		// The scratchpad is marked unsaved, and the relaid line can change its height.
		v.setSaved(false);
	}

	/** Draws a theme as a small line: its background and accent, its name, an input and its output. */
	private static class ThemeCell extends JComponent implements ListCellRenderer {
		private Theme theme;
		private String name;
		private boolean selected;

		ThemeCell() {
			setPreferredSize(new Dimension(170, 30));
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
			List<Theme> themes = Solution.instance.getThemes();
			// A row beyond the themes the main window holds is drawn with a default Theme.
			theme = index < themes.size() ? themes.get(index) : new Theme();
			name = (String) value;
			selected = isSelected;
			// One component serves every row; its fields hold the data for the row being painted
			// until the next call.
			return this;
		}

		protected void paintComponent(Graphics g) {
			int w = getWidth(), h = getHeight();
			g.setColor(theme.background);
			g.fillRect(0, 0, w, h);
			g.setColor(theme.accent);
			// A 6-pixel strip at the left edge shows the accent colour, and the grid colour gives
			// a one-pixel line along the bottom.
			g.fillRect(0, 0, 6, h);
			g.setColor(theme.grid);
			g.drawLine(0, h - 1, w, h - 1);
			g.setColor(theme.label);
			g.setFont(theme.defaultAnnotationFont.deriveFont(13f));
			g.drawString(name, 12, h / 2 + 5);
			g.setFont(new Font("Monospaced", Font.PLAIN, 12));
			g.setColor(theme.input);
			g.drawString("2+3", w - 70, h / 2 + 4);
			g.setColor(theme.output);
			g.drawString("5", w - 24, h / 2 + 4);
			// The selection is drawn as a two-pixel blue frame, because paintComponent covers the
			// whole cell with the theme background.
			if (selected) {
				g.setColor(new Color(56, 117, 215));
				g.drawRect(1, 1, w - 3, h - 3);
				g.drawRect(2, 2, w - 5, h - 5);
			}
		}
	}
}
