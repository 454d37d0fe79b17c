/*
 * Returns the same label for every list cell, only changing its text, so the list paints each row
 * number with it in turn. Colours and font are copied once from the table header at construction
 * and are not followed afterwards.
 */
package controls;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

/**
 * Draws a row number of a RowHeader the way the table draws its column headers.
 */
public class RowHeaderRenderer extends JLabel implements ListCellRenderer {

	public RowHeaderRenderer(JTable table) {
		JTableHeader header = table.getTableHeader();
		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setHorizontalAlignment(CENTER);
		setForeground(header.getForeground());
		setBackground(header.getBackground());
		setFont(header.getFont());
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// A null value shows an empty header cell.
		setText(value == null ? "" : value.toString());
		return this;
	}
}
