/*
 * Shows an editable title in one large text field as a line of a View's sheet, taking part in the
 * line protocol of focus, save and load, exec, hiding and printing without holding a calculation.
 * The constructor builds the field, then initUI moves it into an inner panel beside a disabled
 * handle and makes every edit to the text update the whole view. save writes a marker followed by
 * the text, while load reads a single string as the text. exec moves focus to the next line, or
 * adds an empty calc line when there is none.
 */
package uicomponents;

import gui.Solution;
import gui.Utils;
import gui.View;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A title line is a special line type that displays a title.
 * 
 * It has only an "output" area. A TitleLine can be set to be hidden, in which
 * case its height becomes minimal.
 * getInput() always returns "" and load() restores no calculation results.
 */
public class TitleLine extends javax.swing.JPanel
    implements Line
{

    
    /**
     * The owning view, which supplies the theme, the active-line tracking and the next-line
     * lookup.
     */
    View parent;
    Handle handle;
    private LineKeyListener lkl;

    /**
     * Stays null until setLineFont gets a font; while it is null, initColors resets the field to
     * the theme's annotation font at size 36.
     */
    private Font lineFont = null;

    public TitleLine(View win, ActionListener al)
    {
        parent = win;
        initComponents();
        // other setup
        initUI();
    }

    private void initUI() {
        // Set up component graphical options
        handle = new Handle(this);
        handle.setEnabled(false);
        add(handle, BorderLayout.WEST);

        JPanel pan = new JPanel();
        pan.setOpaque(false);
        pan.setLayout(new BorderLayout());
        add(pan, BorderLayout.CENTER);

        // A component has only one parent, so this add takes the field out of this panel's CENTER,
        // where initComponents put it, and puts it in the inner panel's SOUTH.
        pan.add(output, BorderLayout.SOUTH);
        output.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        // Every insert, removal or attribute change in the title text updates the whole view.
        output.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                Solution.instance.updateView();
            }

            public void removeUpdate(DocumentEvent e) {
                Solution.instance.updateView();
            }

            public void changedUpdate(DocumentEvent e) {
                Solution.instance.updateView();
            }
        });
        
        output.setOpaque(false);
        Utils.addTab(output);

        initColors();

        // key listener
        lkl = new LineKeyListener(this);
    }

    public void initColors() {
        handle.initColors();
        this.setBackground(parent.theme.background);
        output.setForeground(parent.theme.titleLabel);
        setBorder(null);
        // The font is reset only when none was chosen, so a font set through setLineFont survives
        // a theme change.
        if (lineFont == null) output.setFont(parent.theme.defaultAnnotationFont.deriveFont(36.0f));
    }


    public void paintComponent(Graphics g) {
        parent.theme.paintComponent(this, (Graphics2D)g);
    }

    public boolean isActive() {
        // The line counts as active while its field has keyboard focus; save records this with a
        // trailing "*".
        return output.isFocusOwner();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        output = new JTextField();

        // The height is capped at 100 pixels; the preferred height of 55 applies while the title is
        // not hidden.
        setMaximumSize(new Dimension(Integer.MAX_VALUE, 100));
        setPreferredSize(new Dimension(100, 55));
        addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent evt) {
                formMouseExited(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        setLayout(new BorderLayout());

        // initColors later replaces this font with the theme font whenever no line font has been
        // set.
        output.setFont(new Font("American Typewriter", Font.PLAIN, 36));
        // Placeholder text; setOutput and load replace it.
        output.setText("Test");
        output.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                outputFocusGained(evt);
            }
        });
        output.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                outputKeyReleased(evt);
            }
        });
        add(output, BorderLayout.CENTER);

    }

    

    private void formMouseEntered(MouseEvent evt) {
    }

    private void formMouseExited(MouseEvent evt) {
    }

    

    private void outputKeyReleased(KeyEvent evt) {
    }

    private void outputFocusGained(FocusEvent evt) {
        // Focus on the field reports this line to the view as the active one.
        parent.notifyLineActivation(this);
    }
    

    private boolean simulated = false;
    private int trials = 0;

    public void focus() {
        output.requestFocusInWindow();
        output.requestFocus();
        // The guard allows focus() to be called when no Solution instance exists; the line is
        // scrolled into view only when one does.
        if (Solution.instance!=null) Solution.instance.ensureVisible(this);
    }

    public JComponent getComponent() {
        return this;
    }

    public View getParent() {
        return parent;
    }

    public JTextComponent getInputComponent() {
        return output;
    }

    /** Nothing. */
    public String getInput() {
        return "";
    }

    public void setOutput(String out) {
        output.setText(out);
    }

    public String getOutput() {
        return output.getText();
    }

    /** Save title line info to object out*/
    public void save(ObjectOutputStream out) throws IOException {
        // The marker is "Title", or "Title*" while the line is active, and the text follows as a
        // second object.
        out.writeObject("Title"+(isActive()?"*":""));
        out.writeObject(getOutput());
    }

    public String load(ObjectInputStream in) throws IOException, ClassNotFoundException {

        // Reads exactly one object as the title text.
        setOutput((String)in.readObject());

        return ""; // no calc results
    }

    /**
     * Works like pressing Enter: the next line takes focus, or when this is the last line a new
     * empty calc line is appended.
     */
    public void exec() {
        if (parent.next(this)!=null)
        {
            parent.next(this).focus();
        }
        else
        {
            parent.addCalcLine("");
        }
    }

    public void setHidden(boolean hidden) {
        // Hidden state is the field's visibility alone; isHidden reads the same flag, so there is
        // no separate field to keep in step.
        output.setVisible(!hidden);
        if (hidden) {
            // Hiding shrinks the preferred height to 10 pixels; un-hiding gives back the 55.
            setPreferredSize(new Dimension(getPreferredSize().width, 10));
            setBackground(Utils.darkYellow);
            // The view is invalidated so that its layout picks up the new preferred height.
            parent.invalidate();
        } else {
            setPreferredSize(new Dimension(getPreferredSize().width, 55));
            setBackground(Utils.yellow);
            parent.invalidate();
        }
    }

    public boolean isHidden() {
        return !output.isVisible();
    }

    public void setReadOnly(boolean ro) {
        output.setEditable(!ro);
    }

    public void setLineFont(Font font) {
        if (font!=null) {
            lineFont = font;
            output.setFont(font);
        }
    }

    public Font getLineFont() {
        // When no font has been set, the field's current font is reported.
        return lineFont==null?output.getFont():lineFont;
    }

    public void entered() {
    }
    public void exited() {
    }

    /** Does nothing. */
    public void resetSize() {
    }

    /**
     * Measures the title with a temporary field laid out in the given frame, paints the live field
     * into g, and returns the measured height plus 20 pixels of spacing.
     */
    public int print(JFrame frame, Graphics g, Rectangle pf) {

        JPanel pan = new JPanel();

        frame.getContentPane().removeAll();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(pan);

        JTextField pan1 = new JTextField();
        pan1.setText(output.getText());
        pan1.setFont(output.getFont());
        pan1.setDoubleBuffered(false);
        pan1.setPreferredSize(null);
        pan.add(pan1, BorderLayout.CENTER);

        int hh = pan1.getPreferredSize().height;
        frame.pack();

        // The caret is hidden and the selection collapsed so that neither appears in the printed
        // output.
        output.getCaret().setVisible(false);
        output.setSelectionStart(output.getSelectionEnd());
        // The preference defaults to true; when it is false the text prints black, and initColors
        // below brings back the theme color.
        if (!Solution.prefs_2.getBoolean("PRINTCOLORED", true)) {
            output.setForeground(Color.BLACK);
        }
        java.awt.Container box = output.getParent();
        SwingUtilities.paintComponent(g, output, this, 0, 0, 
                pan1.getWidth(), pan1.getHeight()+20);

        // The caret is shown again only if this line is still the view's active line.
        if (parent.getActive() == this) {
            output.getCaret().setVisible(true);
        }

        // Painting through SwingUtilities moves output into another parent, so it is added back
        // to its panel here, and initColors() restores its color.
        box.add(output, BorderLayout.SOUTH);
        initColors();
        System.out.println("Printing titleLine...");
        // The 20 pixels added here match the extra height given to the painted area above.
        return pan.getPreferredSize().height+20;
    }


    private JTextField output;

}
