/*
 * Builds the strip at the left of a Line. It holds a drag grip, a gray label showing the line's
 * index in its container, and a gear button whose popup menu removes or folds the line. The gear
 * has no icon until the pointer enters; entered() and exited() swap it and refresh the index. A
 * folded line shows the left-right icon instead. Title lines get only an empty spacer.
 */
package uicomponents;

import controls.JDragger;

import gui.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;

import resources.Icons;

public class Handle extends JPanel {
	private Line parent;
	private JButton gear;
	private JPopupMenu pm;
	/**
	 * icon is the gear image entered() restores; the hover listener flips it between Gear and
	 * Gear_Hover.
	 */
	private ImageIcon icon, viewIcon;
	private JLabel lineLabel;

	private Handle() {
	}

	/**
	 * The line must already belong to its container, because updateLabel, JDragger and initColors
	 * all dereference parent.getParent() here.
	 */
	public Handle(final Line parent) {
		this.parent = parent;
		this.setLayout(new BorderLayout());

		gear = new JButton();
		gear.setBorder(new EmptyBorder(0, 0, 0, 0));
		gear.setFocusable(false);
		icon = Icons.Gear;
		viewIcon = Icons.Ql;

		lineLabel = new JLabel();
		lineLabel.setForeground(Color.GRAY);
		updateLabel();
		lineLabel.setPreferredSize(new Dimension(30, 26));
		JPanel cont = new JPanel();
		cont.setLayout(new BoxLayout(cont, BoxLayout.LINE_AXIS));

		JDragger drag = new JDragger(parent, parent.getParent(), 0);
		drag.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		JPanel pan = new JPanel();
		pan.setOpaque(false);
		// The panel is not laid out yet, so getHeight() is 0 and only the 60-pixel width takes
		// effect.
		pan.setPreferredSize(new Dimension(60, this.getHeight()));
		cont.add(pan);

		if (!(parent instanceof TitleLine)) {
			cont.add(drag);
			cont.add(lineLabel);
			cont.add(gear);
		}
		cont.setOpaque(false);
		this.setOpaque(false);
		this.add(cont, BorderLayout.WEST);
		// Add contextual menu
		pm = new JPopupMenu();
		JMenuItem mi = new JMenuItem("Remove row");
		mi.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				parent.getParent().remove(parent);
			}
		});
		pm.add(mi);

		pm.addSeparator();
		mi = new JMenuItem("Fold/Unfold");
		mi.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The new state is read back after toggling: folded shows LeftRight, unfolded
				// clears the icon.
				parent.setHidden(!parent.isHidden());
				if (parent.isHidden()) {
					gear.setIcon(Icons.LeftRight);
				} else {
					gear.setIcon(null);
				}
			}
		});
		gear.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				if (!parent.isHidden()) {
					icon = Icons.Gear_Hover;
					gear.setIcon(Icons.Gear_Hover);
				} else {
					gear.setIcon(Icons.LeftRight);
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				// When folded, the LeftRight icon is left in place on exit.
				if (!parent.isHidden()) {
					icon = Icons.Gear;
					gear.setIcon(Icons.Gear);
				}
			}
		});
		// mi now refers to Fold/Unfold, so the menu reads Remove row, separator, Fold/Unfold.
		pm.add(mi);
		gear.setIcon(null);

		Utils.addPopupMenu(gear, pm);
		this.setOpaque(false);
		this.setPreferredSize(new Dimension(150, 0));
		initColors();
	}

	public void entered() {
		updateLabel();
		if (!parent.isHidden()) {
			gear.setIcon(icon);
		} else {
			gear.setIcon(Icons.LeftRight);
		}
		parent.getParent().repaint();
	}

	private void updateLabel() {
		if (parent instanceof TitleLine) {
			return;
		}
		// Zero-based: the third line shows " 2 ", and a line missing from the list shows " -1 ".
		lineLabel.setText(" "+parent.getParent().getLines().indexOf(parent)+" ");
	}

	public void exited() {
		updateLabel();
		gear.setIcon(null);
		parent.getParent().repaint();
	}

	public JPopupMenu getPopupMenu() {
		return pm;
	}

	public void updateHandle() {
		if (parent.isHidden()) {
			gear.setIcon(Icons.LeftRight);
		} else {
			gear.setIcon(null);
		}
		// Unlike updateLabel, this adds no trailing space and has no TitleLine check.
		lineLabel.setText(" "+parent.getParent().getLines().indexOf(parent));
	}

	public void initColors() {
		// When accent equals background, the divider rules would be invisible, so no border is
		// set.
		if (parent.getParent().theme.accent
				.equals(parent.getParent().theme.background)) {
			setBorder(null);
		} else {
			// Two 1-pixel accent rules on the right edge, with 5 and 10 pixels of empty padding.
			setBorder(Utils.compoundBorders(
					BorderFactory.createMatteBorder(0, 0, 0, 1,
							parent.getParent().theme.accent),
					BorderFactory.createEmptyBorder(0, 0, 0, 5),
					BorderFactory.createMatteBorder(0, 0, 0, 1,
							parent.getParent().theme.accent),
					BorderFactory.createEmptyBorder(0, 0, 0, 10)));
		}
	}

	public void setActive(boolean act) {
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		gear.setEnabled(enabled);
		// The gear is shown only while the handle is enabled.
		if (!gear.isEnabled()) {
			gear.setVisible(false);
		} else {
			gear.setVisible(true);
		}
	}
}
