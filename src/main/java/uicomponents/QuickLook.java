/*
 * Shows one workspace value in its own window, as editable text for a String or Double or as an
 * editable table for a double[] or double[][], and can copy it, export it to a file or load it
 * back into the kernel. getInstance builds the window through the private constructor, fills it
 * with init(), and returns null after a beep when the value has none of those types. init()
 * records the chosen kind in the type field and the shown component in display. Menu and toolbar
 * commands reach actionPerformed, which dispatches to copy, export or load(). For tables, the data
 * and columns vectors back the model directly, so the row and column buttons resize them in place
 * and then fire model updates.
 */
package uicomponents;

import com.explodingpixels.macwidgets.MacWidgetFactory;
import com.explodingpixels.widgets.WindowDragger;

import controls.JMacButton;
import controls.RowHeader;

import gui.CommonMenuBar;
import gui.Solution;
import gui.Utils;
import gui.View;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import math.Bridge;
import math.Kernel;

/**
 * This class is a component used for the display and inspection of variables. It
 * may take two forms:
 * <ul>
 *  <li> A large text display area (used for strings and numbers)
 *  <li> A table display area (used for arrays)
 *  </ul>
 */
public class QuickLook extends JFrame implements ActionListener {
    /**
     * init() replaces a 1-d array with a one-row double[][], and Export replaces any table value
     * with the table's current cells, so after either step it holds a double[][].
     */
    private Object value; // may be a 2-d array, 1-d array, String or Number
    private String varName;
    private JLabel status;
    /**
     * Set once in init() and read by load() to choose how the shown component is turned back into
     * kernel commands.
     */
    private String type; // may be "vector", "matrix", "number" or "string"
    /**
     * Taken from the current view at creation; it supplies the kernel for load() and the number
     * formatting shared by init, load and Export.
     */
    private View view;
    /**
     * load(), Copy and Export cast this according to the value's kind, so it must stay in step
     * with type.
     */
    private JComponent display; // may be a JTextArea or a JTable

    /**
     * The fields are set before init() runs because init() reads value and view; a null return
     * means the value's type cannot be shown here.
     */
    public static QuickLook getInstance(Object value, String varName) {
        QuickLook instance = new QuickLook();
        instance.view = Solution.instance.getCurrentView();
        instance.value = value;
        instance.varName = varName;
        if (!instance.init()) {
            Toolkit.getDefaultToolkit().beep();
            return null;
        }
        return instance;
    }

    private QuickLook() {
        getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);
        initComponents();
        setLocationRelativeTo(null);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // set the menu bar
        CommonMenuBar cmb = CommonMenuBar.getInstance(this);
        // All menu items are disabled, then only close, copy and saveas are turned back on;
        // actionPerformed handles exactly those command names.
        cmb.setEnabled(false);
        cmb.setEnabled(true, "close");
        cmb.setEnabled(true, "copy");
        cmb.setEnabled(true, "saveas");
        // The Export button sends the same saveas command as the menu item, so both go through one
        // branch of actionPerformed.
        btnExport.addActionListener(this);
        btnExport.setActionCommand("saveas");
        btnLoad.addActionListener(this);
        btnLoad.setActionCommand("load");

        setJMenuBar(cmb.mb);
        // add some drag controls
        new WindowDragger(this, toolbar);
        new WindowDragger(this, bottomBar);
        // The status label must exist before init() runs, because init() sets its text;
        // getInstance guarantees this by running the constructor first.
        status = MacWidgetFactory.createEmphasizedLabel("");
        bottomBar.add(status);
    }

    /** Set up the viewer with the variable's value displayed */
    private boolean init() {
        // Clearing the viewport and hiding the size panel resets the window, so a text value shows
        // no row or column controls.
        scrollPane.setViewportView(null);
        pnlArrays.setVisible(false);

        // Only String and Double take the text view; any other Number, such as an Integer, matches
        // no branch and makes init() return false.
        if (value instanceof String || value instanceof Double) {
            // text display
            String txt;
            if (value instanceof Double) {
                type = "number";
                // value keeps the Double for Load and Export; the text area shows its formatted text.
                txt = view.fmtNumberRaw((Double)value); // create a representation of the number
                setTitle("Number");
            } else {
                type = "string";
                txt = (String)value;
                setTitle("String");
            }
            // The text area gets no fixed size of its own, while the scroll pane is fixed at
            // 300x300, so long text scrolls instead of growing the window.
            JTextArea pan = new JTextArea();
            pan.setText(txt);
            pan.setPreferredSize(null);
            pan.setFont(new Font("Menlo", Font.PLAIN, 13));
            scrollPane.setPreferredSize(new Dimension(300,300));
            scrollPane.setViewportView(pan);
            display = pan;
            pan.requestFocusInWindow();
            status.setText(" ");
        } else if (value instanceof double[][] || value instanceof double[]) {
            pnlArrays.setVisible(true);
            String type=null;
            JTable table = new JTable();
            // This local only feeds the title; the type field is set separately in each branch
            // below.
            type = value instanceof double[] ?  "vector" : "matrix";
            if (value instanceof double[]) {
                // A vector is wrapped as a one-row matrix, so the table code and Export treat both
                // kinds alike: {1,2,3} becomes {{1,2,3}} and the title reads "vector [1x3]". Its
                // rows button is hidden because a vector keeps one row.
                value = new double[][]{(double[])value};
                setTitle(type);
                this.type = "vector";
                btnRows.setVisible(false);
            } else {
                this.type = "matrix";
                setTitle(type);
            }
            // At least one row is needed, since the column count is read from tab[0]; a 2x3 matrix
            // gives the title "matrix [2x3]".
            double tab[][]=(double[][])value;
            setTitle(getTitle()+" ["+tab.length+"x"+tab[0].length+"]");

            // populate table with data:
            data = new Vector<Vector>();
            int len = tab[0].length;
            columns = new Vector();
            for (int i=0; i<tab.length; i++) {
                Vector dataRow = new Vector();
                for(int j=0; j<tab[i].length; j++) {
                    dataRow.add(tab[i][j]);
                    if (i==0) columns.add(j);
                }
                data.add(dataRow);
            }
            // The model keeps the data and columns vectors it is given, so the resize handlers can
            // edit those vectors and then only need to fire an update.
            model = new DefaultTableModel(data, columns) {
                public boolean isCellEditable(int r, int c) { return true; }
            };
            table.setModel(model);
            display = table;
            // With auto-resize off and 150-pixel columns, a wide matrix scrolls sideways instead
            // of squeezing its columns.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            
            TableColumn column = null;
            for (int i = 0; i < len; i++) {
                column = table.getColumnModel().getColumn(i);
                column.setPreferredWidth(150);
                // Headers show 1-based numbers, although the identifiers in columns start at 0.
                column.setHeaderValue(Integer.toString(i+1));
            }
            
            table.setRowHeight(24);
            table.setFont(new Font("Menlo", Font.PLAIN, 13));
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.setCellSelectionEnabled(true);
            scrollPane.setPreferredSize(null);
            scrollPane.setViewportView(table);
            // The row header is built for the current row count and is rebuilt whenever the row
            // count changes.
            scrollPane.setRowHeaderView(getRows());
            
            table.requestFocusInWindow();

            // The size buttons show the size, for example "2 rows" and "3 columns", and clicking
            // them opens the resize prompts.
            btnRows.setText(data.size()+" rows");
            btnCols.setText(data.get(0).size()+" columns");            
        } else {
            return false;
        }
        
        // The decoded variable name prefixes the title, so a name that decodes to x gives "x -
        // matrix [2x3]".
        if (varName != null && !varName.equals("")) {
            setTitle(Bridge.decode(varName)+" - "+getTitle());
        }
        display.requestFocusInWindow();
        // Packing after the content is chosen sizes the window to the text's fixed 300x300 pane or
        // to the table's preferred size.
        pack();
        return true;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        scrollPane = new JScrollPane();
        toolbar = new JToolBar();
        btnLoad = new JMacButton();
        btnExport = new JMacButton();
        bottomBar = new JPanel();
        pnlArrays = new JPanel();
        jLabel1 = new JLabel();
        btnRows = new JMacButton();
        btnCols = new JMacButton();

        // Both scroll bars are always shown; the toolbar goes at the top and the status label and
        // size panel at the bottom.
        scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setFocusable(false);
        getContentPane().add(scrollPane, java.awt.BorderLayout.CENTER);

        toolbar.setFloatable(false);
        toolbar.setRollover(true);
        btnLoad.setText("Load into workspace");
        btnLoad.setButtonType("textured");
        btnLoad.setFocusable(false);
        btnLoad.setHorizontalTextPosition(SwingConstants.CENTER);
        btnLoad.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbar.add(btnLoad);

        btnExport.setText("Export...");
        btnExport.setButtonType("textured");
        btnExport.setFocusable(false);
        btnExport.setHorizontalTextPosition(SwingConstants.CENTER);
        btnExport.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbar.add(btnExport);

        getContentPane().add(toolbar, java.awt.BorderLayout.PAGE_START);

        bottomBar.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        pnlArrays.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));

        jLabel1.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        jLabel1.setText("Size:");
        pnlArrays.add(jLabel1);

        // Placeholder text; init() replaces it with the row count.
        btnRows.setText("jMacButton1");
        btnRows.setButtonType("roundRect");
        btnRows.setFont(new Font("Lucida Grande", Font.BOLD, 11));
        btnRows.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRowsActionPerformed(evt);
            }
        });
        pnlArrays.add(btnRows);

        btnCols.setText("jMacButton1");
        btnCols.setButtonType("roundRect");
        btnCols.setFont(new Font("Lucida Grande", Font.BOLD, 11));
        btnCols.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnColsActionPerformed(evt);
            }
        });
        pnlArrays.add(btnCols);

        bottomBar.add(pnlArrays);

        getContentPane().add(bottomBar, java.awt.BorderLayout.PAGE_END);

        pack();
    }

    /**
     * Resizes the table's rows in place: a smaller number drops the trailing rows, and a larger
     * one appends rows of "0.0" cells as wide as the first row, so going from 2 rows to 4 adds two
     * such rows.
     */
    private void btnRowsActionPerformed(ActionEvent evt) {
        String input = JOptionPane.showInputDialog("Change number of rows to:", data.size());
        if (input != null) {
            int rows;
            try {
                rows = Integer.valueOf(input);
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(this, "The string you typed is not a valid whole number.", "Format error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            int cols = data.get(0).size();
            if (rows < data.size()) {
                // Clearing the subList view removes those rows from data itself, which the model
                // shares.
                data.subList(rows, data.size()).clear(); // clear the rows that come after the row size
            } else {
                for (int i=data.size(); i<rows; i++) {
                    Vector dataRow = new Vector();
                    for(int j=0; j<cols; j++) {
                        // New cells are filled with the text "0.0", as new columns are.
                        dataRow.add("0.0");
                    }
                    data.add(dataRow);
                }
            }
            // The row header is rebuilt so its numbering matches the new row count.
            scrollPane.setRowHeaderView(getRows());
            btnRows.setText(rows+" rows");
            // The table rereads every cell from the shared data vector.
            model.fireTableDataChanged();
        }
    }

    /**
     * Resizes every row to the new width, trimming trailing cells or padding with "0.0" cells,
     * then rebuilds the identifiers as "1" to cols; for example, 3 columns to 5 adds two cells to
     * each row.
     */
    private void btnColsActionPerformed(ActionEvent evt) {
        String input = JOptionPane.showInputDialog("Change number of columns to:", data.get(0).size());
        if (input != null) {
            int cols;
            try {
                cols = Integer.valueOf(input);
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(this, "The string you typed is not a valid whole number.", "Format error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            int rows = data.size();
            if (cols < data.get(0).size()) {
                for (int i=0; i<data.size(); i++) {
                    data.get(i).subList(cols, data.get(i).size()).clear(); // clear the cols that come after the col size
                }
            } else {
                for (int i=0; i<data.size(); i++) {
                    for (int j = data.get(i).size(); j<cols; j++) {
                        data.get(i).add("0.0");
                    }
                }
            }
            columns.clear();
            for (int i=0; i<cols; i++) {
                columns.add(Integer.toString(i+1));
            }
            btnCols.setText(cols+" columns");
            model.fireTableDataChanged();

            // Setting the identifiers rebuilds the table's columns from the model, so the header
            // and the column count follow the new width.
            model.setColumnIdentifiers(columns);
        }
    }


    /**
     * Casts display to a table, so it is called only when a table is shown.
     */
    private RowHeader getRows() {
        return new RowHeader((JTable)display);
    }

    /**
     * Execute variable load into kernel.
     */
    private void load() {
        // Turns the shown value into assignment statements for varName; each kind reads its own
        // component, and a parse or kernel failure ends in an error dialog instead.
        Kernel kernel = view.getKernel();
        System.out.println(type);
        if (type.equals("number")) {
            JTextArea pan = (JTextArea)display;
            String text = pan.getText(); // check number format
            try {
                // Unchanged text loads the exact value back rather than its rounded display.
                double d = text.equals(view.fmtNumberRaw((Double)value)) ? (Double)value : Double.valueOf(text);
                // The assignment is sent as text, for example "x = 2.5".
                kernel.execRaw(varName+" = "+d);
                kernel.listvars();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "The string you typed is not a valid number.", "Format error", JOptionPane.ERROR_MESSAGE);
            }
        } else if (type.equals("string")) {
            JTextArea pan = (JTextArea)display;
            String text = pan.getText();
            try {
                // The text is sent as a quoted string with backslashes, quotes, line breaks and
                // brackets escaped, so no text can end it early.
                kernel.setError(false, "");
                kernel.execRaw(varName+" = \""+text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("[", "\\091").replace("]", "\\093")+"\"");
                // execRaw's failures are read back through the error flag cleared just before the
                // call, and are rethrown so the dialog shows the kernel's message.
                if (kernel.getError()) throw new Exception(kernel.getErrorMsg());
                kernel.listvars();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Load error", JOptionPane.ERROR_MESSAGE);
            }
        } else if (type.equals("vector")) {
            JTable tab = (JTable)display;
            TableModel tm = tab.getModel();
            int cols = tm.getColumnCount();
            // transmit to kernel the vector
            try {
                // Every cell is checked before the kernel receives anything.
                double v[] = cells(tab)[0];
                // The variable is first reset to an empty table and then filled with 1-based
                // indexes, so the vector {4,5} sends x = {}, x[1] = 4.0 and x[2] = 5.0.
                kernel.execRaw(varName+" = {}");
                for (int i=0; i<cols; i++) {
                    kernel.execRaw(varName+"["+(i+1)+"] = "+v[i]);
                }
                kernel.listvars();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "A cell holds text that is not a valid number.", "Format error", JOptionPane.ERROR_MESSAGE);
            }
        } else if (type.equals("matrix")) {
            JTable tab = (JTable)display;
            TableModel tm = tab.getModel();
            int cols = tm.getColumnCount();
            int rows = tm.getRowCount();
            try {
                // Every cell is checked before the kernel receives anything.
                double m[][] = cells(tab);
                // Each row is created as an empty table before its cells are set, for example x[1]
                // = {} and then x[1][1] = 4.0.
                kernel.execRaw(varName+" = {}");
                for (int i=0; i<rows; i++) {
                    kernel.execRaw(varName+"["+(i+1)+"] = {}");
                    for (int j=0; j<cols; j++) {
                        kernel.execRaw(varName+"["+(i+1)+"]["+(j+1)+"] = "+m[i][j]);
                    }
                }
                kernel.listvars();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "A cell holds text that is not a valid number.", "Format error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /** The table's cells as numbers, as shown; a cell that is not a number throws. */
    private static double[][] cells(JTable tab) {
        // Each cell is read through String.valueOf, so both the original Doubles and the "0.0"
        // strings added by resizing parse; an empty or non-numeric cell throws
        // NumberFormatException.
        double m[][] = new double[tab.getRowCount()][tab.getColumnCount()];
        for (int i=0; i<m.length; i++) {
            for (int j=0; j<m[i].length; j++) {
                m[i][j] = Double.valueOf(String.valueOf(tab.getValueAt(i, j))); // check number format
            }
        }
        return m;
    }

    public void actionPerformed(ActionEvent e) {
        // A cell still being typed in is committed first, so Copy, Export and Load see it.
        if (display instanceof JTable && ((JTable)display).isEditing()) ((JTable)display).getCellEditor().stopCellEditing();
        // Close disposes the window; each inspection opens a new one.
        if (e.getActionCommand().equals("close")) {
            // close the stuff
            dispose();
        } else if (e.getActionCommand().equals("copy")) {
            if (display instanceof JTextComponent) {
                ((JTextComponent)display).copy();
            } else if (display instanceof JTable && ((JTable)display).getSelectedRow() >= 0 && ((JTable)display).getSelectedColumn() >= 0) {
                // The table allows a single selection, so this copies exactly one cell's value as
                // text; nothing is copied while no cell is selected.
                String text = String.valueOf(((JTable)display).getValueAt(((JTable)display).getSelectedRow(), ((JTable)display).getSelectedColumn()));
                Utils.copyToClipboard(text);
            }
        } else if (e.getActionCommand().equals("saveas")) {
            // The dialog is modal; getFile() is null when the user cancels, and then nothing is
            // written.
            FileDialog fd = new FileDialog(this, "Export...", FileDialog.SAVE);
            fd.setVisible(true);
            if (fd.getFile() != null) {
                String fn = fd.getDirectory()+File.separator+fd.getFile();
                try {
                    if (display instanceof JTable) {
                        // The table as it is now is exported, edits and added rows or columns included.
                        value = cells((JTable)display);
                    }
                    // save as...
                    if (value instanceof double[][]) {
                        java.io.PrintStream ps = new java.io.PrintStream(fn);
                        // Each cell is passed to printTable with the "%.10e " pattern, which gives
                        // ten digits after the point in scientific form.
                        utils.Utils.printTable(ps, (double[][])value, "%.10e ");
                        ps.flush();
                        ps.close();
                    } else if (value instanceof double[]) {
                        java.io.PrintStream ps = new java.io.PrintStream(fn);
                        utils.Utils.printTable(ps, (double[])value, "%.10e ");
                        ps.flush();
                        ps.close();
                    } else if (value instanceof Double) {
                        java.io.PrintWriter pw = new java.io.PrintWriter(fn);
                        String shown = ((JTextArea)display).getText();
                        pw.print(shown.equals(view.fmtNumberRaw((Double)value)) ? String.valueOf(value) : shown); /* exact value unless edited */
                        pw.flush();
                        pw.close();
                    } else {
                        // string, as shown and edited
                        java.io.PrintWriter pw = new java.io.PrintWriter(fn);
                        pw.print(((JTextArea)display).getText());
                        pw.flush();
                        pw.close();
                    }
                } catch (Exception ex) {
                    // Any exception from the block above, including a cell that is not a number,
                    // shows this message.
                    javax.swing.JOptionPane.showMessageDialog(this, "<html><strong>The document \""+fd.getFile()+"\" could not be saved.</strong><br>Check that you have permission to write to that file.", "Error", JOptionPane.ERROR_MESSAGE);
                }
            }

        } else if (e.getActionCommand().equals("load")) {
            // load command
            load();
        }
    }

    // variables for 2D tables
    private Vector<Vector> data;
    private Vector columns; // column identifiers of the table
    /**
     * Created in init() only for tables; the resize handlers fire it after editing data and
     * columns.
     */
    private DefaultTableModel model;
    
    private JPanel bottomBar;
    private JMacButton btnCols;
    private JMacButton btnExport;
    private JMacButton btnLoad;
    private JMacButton btnRows;
    private JLabel jLabel1;
    private JPanel pnlArrays;
    private JScrollPane scrollPane;
    private JToolBar toolbar;

}
