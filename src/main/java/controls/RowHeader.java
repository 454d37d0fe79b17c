/*
 * A list used as a row header beside a JTable. It shows 1-based row numbers at the table's row
 * height, drawn by a RowHeaderRenderer.
 */
package controls;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class RowHeader extends JList {

	private ListModel lm;
	private String[] headers;
	private TableModel tm;

	public RowHeader(JTable table) {

		ListModel lm = new AbstractListModel() {
			public int getSize() {
				// The row count is read from the table model on each call rather than copied.
				return tm.getRowCount();
			}

			public Object getElementAt(int index) {
				// Rows are numbered from one, so index 0 shows "1".
				return Integer.toString(index+1);
			}
		};

		// tm has to be assigned before setModel, because the list may ask the model for its size
		// as soon as it is installed.
		tm = table.getModel();

		setModel(lm);
		setFixedCellWidth(50);
		setFixedCellHeight(table.getRowHeight());

		setCellRenderer(new RowHeaderRenderer(table));
	}

}
