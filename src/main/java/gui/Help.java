/*
 * Implements a help browser panel: a search field and a category list filter a sorted list of
 * entry names, and picking a name renders that entry as HTML in the editor pane. Entries live in
 * the static help table, filled by initHelp, which evaluates Lua help scripts whose last step
 * hands their global help table to setHelp. setHelp stores the table and calls refresh, which
 * rebuilds the categories and, through the selection listener, reruns listf. The panel is reached
 * through getInstance, which builds it once and then loads the help files, whose entry names also
 * become editor keywords.
 */
package gui;

import com.explodingpixels.macwidgets.plaf.EmphasizedLabelUI;

import editing.SolView;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class Help extends javax.swing.JPanel {
    /**
     * One row per entry, read by column: 0 name, 1 newline-separated categories, 2 package, 3
     * newline-separated syntax lines, 4 description, 5 examples, 6 details; select reads column 6,
     * so every row needs at least seven columns.
     */
    static String[][] help;
    /**
     * Distinct category names in the order they first appear in the help table.
     */
    private Vector<String> categories;
    /**
     * Assigned before initHelp runs, so the getInstance call made from setHelp during loading
     * returns this panel instead of building another.
     */
    private static Help instance;
    
    public Help() {
        initComponents();
        this.search.putClientProperty( "JTextField.variant", "search" );
        this.search.putClientProperty( "JTextField.Search.Prompt", "Search" );
        // Every edit of the search text reruns listf, so the function list follows the filter as
        // it is typed.
        this.search.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent dc) {
                listf(); 
            }

                    public void removeUpdate(DocumentEvent dc) {
                            listf();
                    }

                    public void changedUpdate(DocumentEvent dc) {
                            listf();
                    }
        });
        lblTitle.setText(" ");
        lblTitle.setUI(new EmphasizedLabelUI());
        display.setEditable(false);
        display.setContentType("text/html");
        // Links in a help page name another help entry
        display.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                System.out.print("HELLO!");
                if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    // The link's href text as written is looked up by select as an exact entry
                    // name.
                    String url = e.getDescription();
                    select(url);
                }
            }
        });
        com.explodingpixels.macwidgets.IAppWidgetFactory.makeIAppScrollPane(scrollCategories);
        com.explodingpixels.macwidgets.IAppWidgetFactory.makeIAppScrollPane(scrollFunctions);
        com.explodingpixels.macwidgets.IAppWidgetFactory.makeIAppScrollPane(scrollDisplay);
        scrollCategories.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.gray));
        scrollFunctions.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.gray));
        scrollDisplay.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.BLACK));
        Utils.addTextPopupMenu(search);
        Utils.addTextPopupMenu(display);
    }
    
    
    /**
     * Collects each distinct category with a linear scan of those already found, e.g. rows with
     * "Math\nString" and "String" give Math, String. setModel clears the selection, so selecting
     * row 0 afterwards fires the category listener, which calls listf and refills the function
     * list.
     */
    private void refresh() {
        categories = new Vector<String>();
        for(int i=0; i<help.length; i++) {
            String[] cats = help[i][1].split("\n");
            for(int k=0; k<cats.length; k++) {
                boolean found = false;
                for(int j=0; j<categories.size(); j++) {
                    if(categories.get(j).equals(cats[k])) {
                        found = true;
                        break;
                    }
                }
                if(found == false) {
                    categories.add(cats[k]);
                }
            }
        }
        DefaultListModel model = new DefaultListModel();
        model.addElement("All Topics");
        for(int i=0; i<categories.size(); i++) {
            model.addElement(categories.get(i));
        }
        listCategories.setModel(model);
        listCategories.setSelectedIndex(0);
    }
    
    public void listf() {
        ArrayList<String> list = new ArrayList<String>();
        String cat = "";
        String search = this.search.getText();
        cat = (String)listCategories.getSelectedValue();
        // Row 0 is "All Topics", given as the empty category, which matches every entry.
        if(listCategories.getSelectedIndex() == 0) cat = "";
        // No selected row, e.g. just after a model swap; selecting row 0 fires the listener, which
        // calls listf again, so returning here loses nothing.
        if(cat == null) {
            listCategories.setSelectedIndex(0);
            return;
        }
        for(int i=0; i<help.length; i++) {
            String name = help[i][0];
            String cati = help[i][1];
            // The name match ignores case. The category must equal one line of the entry's
            // newline-joined category text; the empty category matches every entry.
            if((name.toUpperCase().contains(search.toUpperCase()) && (cat.isEmpty() || ("\n" + cati + "\n").contains("\n" + cat + "\n")))) {
                list.add(name);
            }
        }
        Collections.sort(list);
        DefaultListModel model = new DefaultListModel();
        for(int i=0; i<list.size(); i++) {
            model.addElement(list.get(i));
        }
        listFunctions.setModel(model);
        // A single match is selected at once, which fires the function listener and shows that
        // entry without a click.
        if(list.size() == 1) {
            listFunctions.setSelectedIndex(0);
        }
    }
    
    /**
     * Builds the page as one HTML string: package only when non-empty, each syntax line as a
     * bullet, the description, then details (column 6) before examples (column 5). When no name
     * matches exactly, idx stays 0 and entry 0's body is shown under the requested title.
     */
    public void select(String fnc) {
        if(fnc == null) return;
        StringBuffer buf = new StringBuffer();
        buf.append("<html><body style=\"font-family:'Lucida Grande'\">");
        // The title shows the trimmed name, but the lookup below compares the untrimmed one.
        lblTitle.setText(fnc.trim());
        int idx = 0;
        for(int i=0; i<help.length; i++) {
            if(help[i][0].equals(fnc)) {
                idx = i; break;
            }
        }
        String pack = help[idx][2];
        String[] syn = help[idx][3].split("\n");
        if(!pack.equals("")) {
            buf.append("<h3>Package</h3>" + pack);
        }
        buf.append("<h3>Syntax</h3>");
        for(int i=0; i<syn.length; i++) {
            buf.append("<tt>&bull; " + syn[i] + "</tt><br>");
        }
        buf.append("<h3>Description</h3>");
        buf.append(help[idx][4]);
        if(!help[idx][6].equals("")) {
            buf.append("<h3>Details</h3>" + help[idx][6]);
        }
        if(!help[idx][5].equals("")) {
            buf.append("<h3>Examples</h3>" + help[idx][5]);
        }
        display.setText(buf.toString());
        // Moves the caret to the start so each new page is shown from its top.
        display.setCaretPosition(0);
    }
    
    public void defaultFocus() {
        search.requestFocusInWindow();
    }
    
    /**
     * mkdir does nothing if the directory exists; the two bundled help files are rewritten there
     * on each call, then every file in the directory is evaluated in the order listFiles returns.
     * Any exception is printed and the remaining steps are skipped, so help may stay unset.
     */
    public static void initHelp() {
        new File(Solution.appHelpDir).mkdir();
        try {
            Utils.put_contents(Solution.appHelpDir + "base.help", Utils.get_contents(Utils.class.getResourceAsStream("/lua/base.help")));
            Utils.put_contents(Solution.appHelpDir + "logo.help", Utils.get_contents(Utils.class.getResourceAsStream("/lua/logo.help")));
            ScriptEngineManager mgr = new ScriptEngineManager();
            ScriptEngine vm = mgr.getEngineByExtension(".lua");
            File[] f = new File(Solution.appHelpDir).listFiles();
            for(int i=0; i<f.length; i++) {
                vm.eval(Utils.get_contents(f[i].getPath()));
            }
            // Passes the scripts' global help value to the static setHelp, which stores it and
            // refreshes the panel's lists.
            vm.eval("luajava.bindClass('gui.Help'):setHelp(help)");
            ArrayList<String> arr = new ArrayList<String>();
            for(int i=0; i<help.length; i++) {
                arr.add(help[i][0]);
            }
            // Orders names by length alone, e.g. "pi" before "print"; Collections.sort is stable,
            // so names of equal length keep their table order.
            Collections.sort(arr, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return Integer.compare(o1.length(), o2.length());
                }
            });
            for(int i=0; i<arr.size(); i++) {
                System.out.println(arr.get(i));
                SolView.addKeyword(arr.get(i));
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Replaces the whole table; the categories and function list are rebuilt from it.
     */
    public static void setHelp(String[][] help) {
        Help.help = help;
        getInstance().refresh();
    }
    
    /**
     * The first call builds the panel and loads the help; later calls return the same panel
     * without reloading.
     */
    public static Help getInstance() {
        if(instance == null) {
            instance = new Help();
            initHelp();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Layout: a vertical split with the HTML display on top and the category and function
        // lists side by side below, under a gradient header holding the title and, at its line
        // end, the search field. The list models set here are replaced once refresh and listf run.
        jSplitPane1 = new javax.swing.JSplitPane();
        jPanel2 = new javax.swing.JPanel();
        scrollDisplay = new javax.swing.JScrollPane();
        display = new javax.swing.JEditorPane();
        jPanel1 = new javax.swing.JPanel();
        scrollCategories = new javax.swing.JScrollPane();
        listCategories = new javax.swing.JList();
        scrollFunctions = new javax.swing.JScrollPane();
        listFunctions = new javax.swing.JList();
        gradientPane2 = new controls.GradientPane();
        lblTitle = new javax.swing.JLabel();
        search = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();

        setBackground(new java.awt.Color(239, 238, 238));
        setLayout(new java.awt.BorderLayout());

        jSplitPane1.setBackground(new java.awt.Color(204, 204, 204));
        jSplitPane1.setBorder(null);
        jSplitPane1.setDividerLocation(150);
        jSplitPane1.setDividerSize(3);
        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // Divider starts 150 pixels down, and extra height is shared equally between the two
        // halves.
        jSplitPane1.setResizeWeight(0.5);
        jSplitPane1.setContinuousLayout(true);

        jPanel2.setLayout(new java.awt.BorderLayout());

        scrollDisplay.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(0, 0, 0)));

        display.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        display.setAutoscrolls(false);
        scrollDisplay.setViewportView(display);

        jPanel2.add(scrollDisplay, java.awt.BorderLayout.CENTER);

        jSplitPane1.setTopComponent(jPanel2);

        jPanel1.setLayout(new java.awt.GridLayout(1, 0));

        scrollCategories.setBorder(null);
        scrollCategories.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollCategories.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        listCategories.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        listCategories.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                listCategoriesValueChanged(evt);
            }
        });
        scrollCategories.setViewportView(listCategories);

        jPanel1.add(scrollCategories);

        scrollFunctions.setBorder(null);
        scrollFunctions.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollFunctions.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        listFunctions.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        listFunctions.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                listFunctionsValueChanged(evt);
            }
        });
        scrollFunctions.setViewportView(listFunctions);

        jPanel1.add(scrollFunctions);

        jSplitPane1.setRightComponent(jPanel1);

        add(jSplitPane1, java.awt.BorderLayout.CENTER);

        gradientPane2.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(153, 153, 153)), javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(255, 255, 255))));
        gradientPane2.setColor1(new java.awt.Color(205, 205, 205));
        gradientPane2.setColor2(new java.awt.Color(138, 152, 169));
        gradientPane2.setLayout(new java.awt.BorderLayout());

        lblTitle.setFont(new java.awt.Font("Lucida Grande", 1, 13));
        lblTitle.setText("jLabel2");
        gradientPane2.add(lblTitle, java.awt.BorderLayout.CENTER);

        search.setColumns(6);
        search.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                searchKeyReleased(evt);
            }
        });
        gradientPane2.add(search, java.awt.BorderLayout.LINE_END);

        jLabel1.setText("  ");
        gradientPane2.add(jLabel1, java.awt.BorderLayout.LINE_START);

        add(gradientPane2, java.awt.BorderLayout.PAGE_START);
    }// </editor-fold>//GEN-END:initComponents

    private void listFunctionsValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_listFunctionsValueChanged
        // A cleared selection gives null, which select ignores, so the last page stays shown.
        select((String)listFunctions.getSelectedValue());
    }//GEN-LAST:event_listFunctionsValueChanged

    private void listCategoriesValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_listCategoriesValueChanged
        // Any category change, including the row 0 selection made by refresh, refilters the
        // function list.
        listf();
    }//GEN-LAST:event_listCategoriesValueChanged

    /**
     * Up and Down in the search field move the function selection without leaving the field. Down
     * is clamped to the last row, e.g. with nothing selected (-1) it selects row 0, and with 3
     * rows at row 2 it stays at 2; Up is clamped to row 0.
     */
    private void searchKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_searchKeyReleased
        if(evt.getKeyCode() == KeyEvent.VK_DOWN) {
            listFunctions.setSelectedIndex(Math.min(listFunctions.getModel().getSize()-1, (listFunctions.getSelectedIndex() + 1)));
        }
        if(evt.getKeyCode() == KeyEvent.VK_UP) {
            listFunctions.setSelectedIndex(Math.max(0, (listFunctions.getSelectedIndex() - 1)));
        }
        // Scrolls the list so the row just chosen by the keys stays in view.
        listFunctions.ensureIndexIsVisible(listFunctions.getSelectedIndex());
    }//GEN-LAST:event_searchKeyReleased


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JEditorPane display;
    private controls.GradientPane gradientPane2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JLabel lblTitle;
    private javax.swing.JList listCategories;
    private javax.swing.JList listFunctions;
    private javax.swing.JScrollPane scrollCategories;
    private javax.swing.JScrollPane scrollDisplay;
    private javax.swing.JScrollPane scrollFunctions;
    private javax.swing.JTextField search;
    // End of variables declaration//GEN-END:variables

}
