/*
 * A Swing line that pairs an editable input pane with a read-only output pane inside a parent
 * View. A result list, with the value at index 0 and an optional label at index 1, is formatted by
 * toString through the parent's number, array and matrix formatters. setOutput then decodes that
 * text with Bridge.decode and shows it as HTML or plain text. The layout and preferred size follow
 * the parent's view mode (0 side by side, 1 stacked), and resetSize recomputes them after content,
 * font, mode or parent size changes. save and load use a fixed object order, and print measures
 * copies of the panes before painting the live ones.
 */
package uicomponents;

import editing.SolTextPane;
import editing.SolView;

import gui.Solution;
import gui.Utils;
import gui.View;

import interfaces.ChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseWheelEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import math.Bridge;

/**
 * This class represents a calculation line in a Solution,
 * consisting of an input pane and an output pane.
 */
public class CalcLine extends JPanel implements Line, DocumentListener, ChangeListener {

    /**
     * Back reference to view, initialized by view of caller
     */
    View parent;

    /**
     * Strip on the west edge; initColors, focus, setHidden, entered and exited all forward to it,
     * so it must exist before any of them runs.
     */
    Handle handle;

    /**
     * Formatted output as last set, possibly still holding the "__outputColor" placeholder;
     * refreshOutput substitutes the current color each time, so theme changes can reapply it.
     */
    private String outputText = "";
    private boolean readOnly = false;

    /**
     * Construct new CalcLine
     * @param _parent parent view
     * @param al action listener (unused)
     */
    public CalcLine(View _parent, ActionListener al) {
        // Assigned first because initUI, resetSize and updateViewMode all read the parent's theme,
        // view mode or size.
        parent = _parent;

        initComponents();
        output.setEditable(false);

        initUI();

        resetSize();

        // Lets propertyChange reformat the output when the parent's "mode" or "digits" property
        // changes.
        parent.addPropertyChangeListener(this);

        // Moves the panes into the layout for the current view mode and resizes; the generated
        // layout from initComponents is only a starting point.
        updateViewMode();
    }

    private void initUI() {
        input.addMouseWheelListener(Utils.wheelListener);
        output.addMouseWheelListener(Utils.wheelListener);
        addMouseWheelListener(Utils.wheelListener);

        // Created before initColors runs at the end of initUI, because initColors calls
        // handle.initColors.
        handle = new Handle(this);
        add(handle, BorderLayout.WEST);

        // In mode 0 resetSize derives the preferred width from getWidth, so the line is resized
        // whenever the parent is.
        parent.addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                resetSize();
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }
        });

        input.getDocument().addDocumentListener(this);
        setOpaque(false);

        Utils.addTab(output);

        input.requestFocusInWindow();

        initColors();
        Utils.addTextPopupMenu(input);
        Utils.addTextPopupMenu(output);

        lkl = new LineKeyListener(this);
    }

    public void addUndoManager(UndoManager um) {
        Utils.addUndoManager(um, input);
    }

    /** Re-Init the colors and fonts of the input and output panes */
    public void initColors() {
        input.setOpaque(false);
        output.setOpaque(false);

        // Preference key "FONT" with default "Menlo" at size 14 overrides the font set in
        // initComponents.
        input.setFont(new java.awt.Font(Solution.prefs_2.get("FONT", "Menlo"), Font.PLAIN, 14));

        setBorder(null);
        input.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
        output.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));

        input.setForeground(parent.theme.input);
        output.setForeground(parent.theme.output);
        // Re-rendered so an HTML output picks up the new output foreground through the
        // placeholder.
        refreshOutput();
        handle.initColors();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The panel is not opaque, so the theme paints the whole background and decoration.
        parent.theme.paintComponent(this, (Graphics2D) g);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        panelCont = new javax.swing.JPanel();
        input = new SolTextPane();
        output = new javax.swing.JEditorPane();

        // Initial bounds only; resetSize later replaces the preferred size from the panes'
        // content.
        setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 100));
        setPreferredSize(new java.awt.Dimension(100, 85));
        setLayout(new java.awt.BorderLayout());

        panelCont.setOpaque(false);
        panelCont.setLayout(new java.awt.GridLayout(1, 0));

        input.setFont(new java.awt.Font("Lucida Grande", 0, 14)); // NOI18N
        // Gaining focus marks this line active in the parent and scrolls it into view.
        input.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                inputFocusGained(evt);
            }
        });
        panelCont.add(input);

        output.setFont(new java.awt.Font("Menlo", 0, 14)); // NOI18N
        panelCont.add(output);

        add(panelCont, java.awt.BorderLayout.CENTER);
    }// </editor-fold>                        

    private void inputFocusGained(java.awt.event.FocusEvent evt) {                                  
        parent.notifyLineActivation(this);
        Solution.instance.ensureVisible(this);
    }                                 
    private boolean simulated = false;
    private int trials = 0;
    // Variables declaration - do not modify                     
    private SolTextPane input;
    private javax.swing.JEditorPane output;
    private javax.swing.JPanel panelCont;
    private LineKeyListener lkl;

    // End of variables declaration                   
    @Override
    protected void processMouseWheelEvent(MouseWheelEvent e) {
        super.processMouseWheelEvent(e);
    }

    /**
     * @return parent view of this calculation line
     */
    @Override
    public View getParent() {
        return parent;
    }

    /**
     * Focus this line's input component
     */
    @Override
    public void focus() {
        // Moves the caret to the start with no selection. ensureVisible is skipped while no
        // Solution instance exists.
        input.requestFocusInWindow();
        input.setSelectionStart(0);
        input.setSelectionEnd(0);
        if (Solution.instance != null) {
            Solution.instance.ensureVisible(this);
        }
        handle.updateHandle();
    }

    @Override
    public boolean isActive() {
        // Either pane counts; save uses this to tag the active line with "*".
        return input.isFocusOwner() || output.isFocusOwner();
    }

    /**
     * Execute this line
     *
     * Calls execution on parent
     */
    @Override
    public void exec() {
        parent.exec(this, true);
        System.out.println("Called!");
    }

    /**
     * Sets this line to a read only line
     *
     * *Not implemented
     * @param ro true sets line to read only
     */
    @Override
    public void setReadOnly(boolean ro) {
    }

    /**
     * Sets this line hidden or visible
     *
     * @param hidden true sets this hidden, false makes it visible
     */
    public void setHidden(boolean hidden) {
        // Visibility of the input pane doubles as the hidden flag read by isHidden.
        input.setVisible(!hidden);
        output.setVisible(!hidden);

        if (hidden) {
            // Collapses to 10 pixels tall and keeps the width. resetSize returns early while
            // hidden, so this height holds until the line is shown again.
            setPreferredSize(new Dimension(getPreferredSize().width, 10));
            parent.invalidate();
            parent.validate();
        } else {
            // Input is visible again by now, so resetSize no longer returns early.
            resetSize();
        }

        handle.updateHandle();
    }

    public boolean isHidden() {
        return !input.isVisible();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public JTextComponent getInputComponent() {
        return input;
    }

    @Override
    public String getInput() {
        return input.getText().trim();
    }

    private void refreshOutput() {
        // Example: with a black foreground the placeholder in the HTML body style becomes the HTML
        // form of black. Plain text without the placeholder passes unchanged.
        output.setText(outputText.replaceAll("__outputColor", Utils.colorToHTML(output.getForeground())));
    }
    /**
     * Index 0 holds the value (String, Double, double[] or double[][]) and index 1 an optional
     * label String; toString reads both indices.
     */
    private ArrayList result = null;

    public ArrayList getResult() {
        return result;
    }

    public void setResult(ArrayList result) {
        this.result = result;
        // A null list or null value is stored but leaves the previous output text on screen.
        if (result == null) {
            return;
        }
        if (result.get(0) == null) {
            return;
        }

        setOutput(toString());
    }

    /**
     * @return the result text as string
     */
    @Override
    public String toString() {
        String prefix = "";
        if (result == null) {
            return "";
        }
        // A null or empty label gives no prefix; otherwise the label and a left arrow precede the
        // value, so ["x" label, 2.5] shows "x ← " followed by fmtNumber(2.5).
        if (result.get(1) == null || ((String) result.get(1)).equals("")) {
            prefix = "";
        } else {
            prefix = result.get(1) + " \u2190 ";
        }
        Object value = result.get(0);
        if (value instanceof String) {
            return prefix + value;
        }

        if (value instanceof Double) {
            return prefix + parent.fmtNumber((Double) value);
        }

        if (value instanceof double[]) {
            return prefix + parent.fmtArray((double[]) value);
        }

        if (value instanceof double[][]) {
            return prefix + parent.fmtMatrix((double[][]) value);
        }
        // Any other value type yields an empty string.
        return "";
    }

    /**
     * Set output text of this line
     * @param out String containing new output
     */
    public void setOutput(String out) {
        // Text is trimmed before decoding, and every later branch works on the decoded form.
        outputText = Bridge.decode(out.trim());

        // All "<html>" markers are removed and one wrapper is prepended with the color
        // placeholder, 11px size and the input font's family, so refreshOutput can recolor it
        // later.
        if (outputText.contains("<html>")) {
            outputText = outputText.replaceAll("<html>", "");
            output.setContentType("text/html");
            outputText = "<html><body style=\"color:__outputColor; font-size:11px; font-family:'" +
                    getLineFont().getFamily()+
                    "'\">" + outputText;
        } else {
            output.setContentType("text/plain");
        }

        // Refreshes before resizing so the preferred heights reflect the new text.
        refreshOutput();
        resetSize();
    }

    /**
     * Estimates wrapped rows at about 8 pixels per character after a 50-pixel margin, with at
     * least 10 characters per row, plus one row per newline. Example: width 450 gives 50 per row,
     * so "abc\ndef" counts 7/50 = 0, plus 1, plus 1 newline = 2.
     */
    protected static int estRows(String str, int width) {
        double xsize = Math.max((width - 50) / 8., 10);
        int count = (int) (str.length() / xsize) + 1;
        int i = -1;
        while (str.indexOf('\n', i + 1) >= 0) {
            count++;
            i = str.indexOf('\n', i + 1);
            if (i == -1) {
                break;
            }
        }
        return count;
    }

    /**
     * Lays out input and output according to the view mode:
     * 0 places them side by side, 1 stacks them vertically.
     */
    public void updateViewMode() {
        // Adding a pane that is already in panelCont moves it rather than duplicating it, so
        // switching modes just rearranges the same two panes. Other mode values leave the layout
        // unchanged.
        if (parent.getViewMode() == 0) {
            panelCont.setLayout(new GridLayout(1, 2));

            panelCont.add(input);
            panelCont.add(output);
        } else if (parent.getViewMode() == 1) {
            panelCont.setLayout(new BorderLayout());

            panelCont.add(input, BorderLayout.NORTH);
            panelCont.add(output, BorderLayout.CENTER);
        }

        resetSize();
    }

    /**
     * Resets size of this line
     */
    public void resetSize() {
        // Hidden lines keep the collapsed height set by setHidden.
        if (isHidden()) {
            return;
        }

        // Clearing the preferred sizes makes the panes report sizes computed from their current
        // content.
        input.setPreferredSize(null);
        output.setPreferredSize(null);

        if (parent.getViewMode() == 0) {
            // Side by side, the taller pane sets the height. Example: input 40 and output 60 at
            // width 600 gives size 600x60 and preferred and minimum 300x60.
            int height = Math.max(input.getPreferredSize().height, output.getPreferredSize().height);

            int width = getWidth() / 2;

            setSize(getWidth(), height);
            setPreferredSize(new Dimension(width, height));
            setMinimumSize(new Dimension(width, height));

            parent.validate();
        } else if (parent.getViewMode() == 1) {
            // Stacked, the height is the sum of both panes' heights.
            setPreferredSize(new Dimension(
                    getWidth(),
                    input.getPreferredSize().height + output.getPreferredSize().height));
            parent.validate();
        }
    }

    /**
     * Returns the stored text, including any HTML wrapper and the unreplaced color placeholder.
     */
    public String getOutput() {
        return outputText;
    }

    @Override
    public void save(ObjectOutputStream xenc) throws IOException {
        // Record order is the tag "Calc" or "Calc*", the trimmed input, the result list, the
        // hidden Boolean, then ten empty strings. load starts at the input, so it does not consume
        // the tag.
        xenc.writeObject("Calc" + (isActive() ? "*" : ""));
        xenc.writeObject(getInput());
        xenc.writeObject(result);
        xenc.writeObject(isHidden());
        // Ten filler objects; load skips exactly ten, so both counts must change together.
        for(int i=0; i<10; i++)
            xenc.writeObject("");
    }

    @Override
    public String load(ObjectInputStream xenc) throws IOException, ClassNotFoundException {
        // Input comes first and the result next; setResult re-renders the output, and setHidden
        // runs last so resetSize is skipped for a collapsed line.
        input.setText(((String) xenc.readObject()).trim());
        Object arr = xenc.readObject();
        System.out.println(arr);
        setResult((ArrayList) arr);
        setHidden((Boolean) xenc.readObject());
        for(int i=0; i<10; i++)
            xenc.readObject();
        return input.getText();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }
    
    /**
     * Both panes share the font, and their preferred heights depend on it, so the line is resized.
     */
    public void setLineFont(java.awt.Font font) {
        output.setFont(font);
        input.setFont(font);

        resetSize();
    }

    /**
     * The input font also supplies the family named in the HTML output wrapper.
     */
    public java.awt.Font getLineFont() {
        return input.getFont();
    }
    
    public void entered() {
        handle.entered();
    }

    public void exited() {
        handle.exited();
    }

    private QuickLook ql = null;

    public void view() {
        if (result != null) {
            // Opens the QuickLook window for the stored value and label.
            QuickLook.getInstance(result.get(0), (String) result.get(1)).setVisible(true);
        }
    }

    /**
     * Called if View property was changed
     */
    @Override
    public void propertyChange(Object source, String property, Object oldValue, Object newValue) {
        // Re-running toString applies the parent's current formatting. With no result, toString
        // returns "" and the output is cleared.
        if (property.equals("mode") || property.equals("digits")) {
            setOutput(toString());
        }
    }
    
    /**
     * Add to print job
     * @param f frame used to lay out the printed components
     * @param g2 graphics to paint on
     * @param pf printable area
     * @return height used on the page
     */
    @Override
    public int print(JFrame f, Graphics g2, Rectangle pf) {
        // Copies of both panes are laid out in the frame f at page width only to measure heights;
        // the live panes are what get painted.
        JPanel pan = new JPanel();
        f.getContentPane().removeAll();
        f.getContentPane().setLayout(new BorderLayout());
        f.getContentPane().add(pan, BorderLayout.CENTER);

        if (parent.getViewMode() == 0) {
            // BoxLayout ignores the NORTH and SOUTH constraints used below, so these only matter
            // in the stacked mode.
            pan.setLayout(new BoxLayout(pan, BoxLayout.LINE_AXIS));
        } else {
            pan.setLayout(new BorderLayout());
        }

        SolTextPane pan1 = new SolTextPane();
        pan1.setText(input.getText());
        pan1.setFont(input.getFont());
        pan1.setDoubleBuffered(false);        
        pan1.setPreferredSize(null);
        pan.add(pan1, BorderLayout.NORTH);

        JEditorPane pan2 = new JEditorPane();
        pan2.setContentType("text/html");
        pan2.setText(output.getText());
        pan2.setFont(output.getFont());
        pan2.setDoubleBuffered(false);        
        pan2.setPreferredSize(null);
        pan.add(pan2, BorderLayout.SOUTH);
        
        if (parent.getViewMode() == 0) {
            // Side by side, each copy is held to half the printable width.
            pan1.setMinimumSize(new Dimension((int)(.5*pf.getWidth()), 0));
            pan1.setMaximumSize(new Dimension((int)(.5*pf.getWidth()), 10000));
            pan2.setMinimumSize(new Dimension((int)(.5*pf.getWidth()), 0));
            pan2.setMaximumSize(new Dimension((int)(.5*pf.getWidth()), 10000));
        }

        pan.setMinimumSize(new Dimension((int) pf.getWidth(), 0));
        pan.setMaximumSize(new Dimension((int) pf.getWidth() + 1, 10000));

        f.setMinimumSize(new Dimension((int) pf.getWidth(), 0));
        f.setMaximumSize(new Dimension((int) pf.getWidth() + 1, 10000));
        
        // pack computes the copies' sizes within the page-width limits set above.
        f.pack();
        pan.setDoubleBuffered(false);
        pan.doLayout();

        // Mirrors resetSize: the taller copy in mode 0, the sum of both in mode 1.
        int height = Math.max(pan1.getPreferredSize().height, pan2.getPreferredSize().height);
        if (parent.getViewMode() == 1) {
            height = pan1.getPreferredSize().height + pan2.getPreferredSize().height;
        }
        
        // Carets, borders and the selection are removed so the printed page shows only text;
        // initColors restores the borders afterwards.
        input.getCaret().setVisible(false);
        output.getCaret().setVisible(false);

        input.setBorder(null);
        output.setBorder(null);
        input.setSelectionStart(input.getSelectionEnd());

        // Printing without color turns syntax highlighting off and makes the output black.
        // refreshOutput re-renders so HTML output uses black through the placeholder.
        if (!Solution.prefs_2.getBoolean("PRINTCOLORED", true)) {
            SolView.syntaxHighlight = false;
            output.setForeground(Color.BLACK);
            refreshOutput();
        }
        
        if (parent.getViewMode() == 0) {
            // The live panes are painted at the copies' sizes with extra padding; in mode 0 the
            // output starts 10 pixels right of the input, and in mode 1 it starts below it.
            SwingUtilities.paintComponent(g2, input, panelCont, 0, 0, pan1.getWidth(), pan1.getHeight()+20);
            SwingUtilities.paintComponent(g2, output, panelCont, pan1.getWidth()+10, 0, pan2.getWidth(), pan2.getHeight()+10);
        } else if(parent.getViewMode() == 1) {
            SwingUtilities.paintComponent(g2, input, panelCont, 0, 0, pan1.getWidth(), pan1.getHeight()+20);
            SwingUtilities.paintComponent(g2, output, panelCont, 0, pan1.getHeight()+10, pan2.getWidth(), pan2.getHeight()+10);
        }

        // Re-adds the panes in input-then-output order, since painting through panelCont can
        // disturb them; the NORTH and CENTER constraints only apply when panelCont uses
        // BorderLayout.
        panelCont.removeAll();
        panelCont.add(input, BorderLayout.NORTH);
        panelCont.add(output, BorderLayout.CENTER);

        // Carets come back only on the parent's active line.
        if (parent.getActive() == this) {
            input.getCaret().setVisible(true);
            output.getCaret().setVisible(true);
        }

        // Highlighting is switched back on unconditionally, and initColors restores the fonts,
        // borders and theme colors changed for printing.
        SolView.syntaxHighlight = true;
        initColors();

        // The page height used is the measured panel's preferred height plus 20 pixels of spacing.
        return pan.getPreferredSize().height+20;
    }
}
