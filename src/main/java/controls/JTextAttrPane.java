package controls;

import editing.TextAttr;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class JTextAttrPane extends JPanel {

	private ColorButton cb;
	private JToggleButton b;
	private JToggleButton it;
	private ActionListener al;

	public JTextAttrPane() {

		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));

		cb = new ColorButton();
		b = new JToggleButton("B");
		it = new JToggleButton("I");

		cb.setPreferredSize(new Dimension(20, 20) );
		b.setPreferredSize(new Dimension(20, 20));
		it.setPreferredSize(new Dimension(20, 20));

		add(cb);
		add(new JLabel(" "));
		add(b);
		add(it);

	}

	/**
	 * The listener is added to each control, not swapped in, so calling this twice makes every
	 * change notify both listeners.
	 */
	public void setActionListener(ActionListener al) {
		cb.addActionListener(al);
		b.addActionListener(al);
		it.addActionListener(al);
	}

	public void setColor(Color c) {
		cb.setColor(c);
	}

	public Color getColor() {
		return cb.getColor();
	}

	/**
	 * With Font.BOLD=1 and Font.ITALIC=2, a style of 3 selects both toggles. Any value other than
	 * 1, 2 or 3 clears both.
	 */
	public void setFontStyle(int f) {
		b.setSelected(f == Font.BOLD);
		it.setSelected(f == Font.ITALIC);
		if(f == Font.ITALIC + Font.BOLD) {
			b.setSelected(true);
			it.setSelected(true);
		}
	}

	/**
	 * The toggles add up to a Font style: bold and italic give 0+1+2=3, which is
	 * Font.BOLD|Font.ITALIC.
	 */
	public int getFontStyle() {
		int style = Font.PLAIN;
		if(b.isSelected())style++;
		if(it.isSelected())style+=2;
		return style;
	}

	public void setTextAttr(TextAttr t) {
		setFontStyle(t.style);
		setColor(t.color);
	}

	public TextAttr getTextAttr() {
		return new TextAttr(getColor(), getFontStyle());
	}

}
