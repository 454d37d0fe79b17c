/*
 * A Swing panel that shows one editable text line in a View, with a JTextEditor in the center, a
 * Handle on the west and an optional ImagePanel on the east. The constructor builds the children,
 * wires focus, key and parent-resize listeners, and then sizes the panel. resetSize derives the
 * panel height from the editor and the visible image, and it is rerun after key input, font, image
 * or visibility changes. save and load move a fixed sequence of objects that must stay in the same
 * order. print paints the editor onto a printer Graphics and then puts it back in this panel.
 */
package uicomponents;

import controls.ImagePanel;
import controls.JTextEditor;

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
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class OutLine extends JPanel implements Line {
    /**
     * The owning View, which supplies the theme, the line list, neighbour navigation and
     * activation tracking.
     */
    View parent;
    Handle handle;

    boolean dynamic;
    LineKeyListener lkl;

    /**
     * A null value means the theme's default annotation font at 16 points, and both initColors and
     * getLineFont fall back to it.
     */
    Font lineFont = null;

    JTextEditor output;


    /**
     * Creates new form Line
     */
    public OutLine(View parent, ActionListener al, boolean dynamic) {
        // parent must be set before initUI runs, because initUI reads parent.theme and adds a
        // listener to parent.
        this.parent = parent;
        initComponents();


        output = new JTextEditor();
        add(output, BorderLayout.CENTER);
        // The image panel starts hidden at 100 by 100, which matches the default of the size
        // field.
        add(imPanel, BorderLayout.EAST);
        imPanel.setVisible(false);
        imPanel.setPreferredSize(new Dimension(100, 100));


        // Focus on the editor, rather than on the panel, is what reports this line as active.
        new LineFocusListener(this, output);

        initUI();
        this.dynamic = dynamic;

        // Sizing runs last, after the editor, image panel and font are in place, so the first
        // height reflects real content.
        resetSize();
    }


    private void initUI() {
        handle = new Handle(this);
        add(handle, BorderLayout.WEST);

        output.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
            }

            public void removeUpdate(DocumentEvent e) {
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });


        // The View's resize triggers a new height calculation for this line.
        parent.addComponentListener(new ComponentListener() {

            public void componentResized(ComponentEvent e) {
                // A line removed from the view lets go of it here.
                if (!parent.getLines().contains(OutLine.this)) {
                    parent.removeComponentListener(this);
                    return;
                }
                resetSize();
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }
        });

        Utils.addTab(output);
        Utils.addTextPopupMenu(output);

        setOpaque(false);

        // LineKeyListener attaches itself to the editor returned by getInputComponent, so output
        // must already exist at this point.
        lkl = new LineKeyListener(this);

        initColors();
    }

    /**
     * This is rerun after print, which may switch the text to black, and it restores the theme
     * foreground and the chosen or default font.
     */
    public void initColors() {
        setBorder(null);
        output.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        output.setForeground(parent.theme.label);
        setBackground(parent.theme.background);
        output.setOpaque(false);
        handle.initColors();

        if (lineFont != null)
            output.setFont(lineFont);
        else
            output.setFont(parent.theme.defaultAnnotationFont.deriveFont(16f));
    }

    @Override
    public void paintComponent(Graphics g) {
        // The theme paints the panel background instead of the default Swing fill.
        parent.theme.paintComponent(this, (Graphics2D) g);
    }


    public boolean isActive() {
        return output.isFocusOwner();
    }


    /**
     * imPanel is created here so that the constructor can configure it. The maximum and preferred
     * sizes set here are replaced by resetSize.
     */
    private void initComponents() {
        imPanel = new ImagePanel();
        setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 100));
        setPreferredSize(new java.awt.Dimension(100, 85));
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                formMouseExited(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                formMouseEntered(evt);
            }
        });
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });

        setLayout(new java.awt.BorderLayout());

        imPanel.setOpaque(false);
        add(imPanel, java.awt.BorderLayout.LINE_END);

    }

    private void formMouseEntered(java.awt.event.MouseEvent evt) {
    }

    private void formMouseExited(java.awt.event.MouseEvent evt) {
    }

    private void formFocusGained(java.awt.event.FocusEvent evt) {
    }

    private boolean simulated = false;
    private int trials = 0;
    private ImagePanel imPanel;


    /**
     * The View is told about the new active line before focus is requested. The scroll happens
     * only when a Solution instance exists.
     */
    public void focus() {
        parent.notifyLineActivation(this);
        output.requestFocusInWindow();

        handle.updateHandle();

        if (Solution.instance != null)
            Solution.instance.ensureVisible(this);


    }

    public JComponent getComponent() {
        return this;
    }

    @Override
    public View getParent() {
        return parent;
    }

    public JTextComponent getInputComponent() {
        return output;
    }

    /**
     * A label line has no separate input, so its text is exposed through getOutput.
     */
    public String getInput() {
        return "";
    }

    public void setOutput(String out) {
        output.setText(out);
    }

    public String getOutput() {
        return output.getText();
    }


    /**
     * Resets the size of this label so that it may fit its entire contents.
     * This method should be called after an action that affects the
     * contents.
     */
    public final void resetSize() {
        // A hidden line keeps the fixed 10 pixel height that setHidden gave it.
        if (isHidden()) return;

        // Clearing the editor's preferred size makes it report a height computed from its current
        // text and font.
        output.setPreferredSize(null);
        // For example, an editor needing 40 pixels next to a visible 100 pixel image gives 100. A
        // hidden image contributes -1, so the editor's height wins.
        int height = Math.max(output.getPreferredSize().height, imPanel.isVisible() ? imPanel.getPreferredSize().height : -1);
        setSize(getWidth(), height);
        setPreferredSize(new Dimension(getPreferredSize().width, height));
        setMinimumSize(new Dimension(getMinimumSize().width, height));
        // The large maximum width lets the line stretch horizontally, while every size pins the
        // same height.
        setMaximumSize(new Dimension(50000, height));
    }

    /**
     * The record is a type tag ("Label", with "*" when the line is active), then the text, font,
     * image size, image bytes and image visibility, then seven empty placeholders. load reads
     * everything after the tag in the same order.
     */
    public void save(ObjectOutputStream out) throws IOException {
        out.writeObject("Label" + (isActive() ? "*" : ""));

        out.writeObject(getOutput());
        out.writeObject(getLineFont());

        out.writeObject(size);
        out.writeObject(imPanel.toBytes());

        out.writeObject(imPanel.isVisible());

        // These seven fillers keep the record length fixed, and load skips exactly seven objects.
        for (int i = 0; i < 7; i++) out.writeObject("");
    }

    /**
     * Each field is type-checked, so a value of the wrong type leaves the default size of 100 or
     * the current image and visibility unchanged. setImageSize runs after the image bytes are
     * loaded so that its aspect calculation sees the loaded image.
     */
    public String load(ObjectInputStream in) throws IOException, ClassNotFoundException {
        setOutput((String) in.readObject());
        setLineFont((Font) in.readObject());

        Object read = in.readObject();

        int size = 100;
        if (read instanceof Integer)
            size = (Integer) read;
        read = in.readObject();
        if (read instanceof byte[])
            imPanel.fromBytes((byte[]) read);

        read = in.readObject();
        if (read instanceof Boolean)
            imPanel.setVisible((Boolean) read);

        for (int i = 0; i < 7; i++) in.readObject();

        setImageSize(size);

        resetSize();

        return "";
    }

    public void setImageVisible(boolean visible) {
        imPanel.setVisible(visible);
        resetSize();
    }

    public boolean isImageVisible() {
        return imPanel.isVisible();
    }

    private int size = 100;

    /**
     * Sets the size of the image
     *
     * @param size Size of the image
     */
    public void setImageSize(int size) {
        // Without an image the panel is square. Otherwise the width follows the aspect ratio: size
        // 100 with a 400 by 200 image gives 100*400/200 = 200, so the panel is 200 by 100.
        // Multiplying before dividing keeps integer precision.
        if (imPanel.getImage() == null)
            imPanel.setPreferredSize(new Dimension(size, size));
        else {
            int w = size * imPanel.getImage().getWidth(null) / imPanel.getImage().getHeight(null);
            imPanel.setPreferredSize(new Dimension(w, size));
            imPanel.setMinimumSize(imPanel.getPreferredSize());
            imPanel.setMaximumSize(imPanel.getPreferredSize());
        }
        this.size = size;
        resetSize();
    }

    public int getImageSize() {
        return size;
    }


    public void exec() {
        // Enter on a label moves focus to the next line, or calls parent.addCalcLine with empty
        // text when this is the last one.
        if (parent.next(this) != null) parent.next(this).focus();
        else {
            parent.addCalcLine("");
        }
    }

    public void setHidden(boolean hidden) {
        // isHidden is derived from the editor's visibility, so showing the editor first lets
        // resetSize below proceed past its hidden check.
        output.setVisible(!hidden);
        if (hidden) {
            // Hiding collapses the line to a 10 pixel strip on a dark yellow background and
            // invalidates the View so that it lays out again.
            setPreferredSize(new Dimension(getPreferredSize().width, 10));
            setBackground(Utils.darkYellow);
            parent.invalidate();
        } else {
            setBackground(Utils.yellow);
            resetSize();
        }

    }

    public boolean isHidden() {
        return !output.isVisible();
    }

    public void setReadOnly(boolean ro) {
        output.setEditable(!ro);
    }

    public void setLineFont(Font font) {
        // A null font is ignored, which keeps the previous font when a stream holds none.
        if (font == null) return;
        this.lineFont = font;
        output.setFont(font);
        resetSize();
    }

    public Font getLineFont() {
        return lineFont == null ? parent.theme.defaultAnnotationFont.deriveFont(16f) : lineFont;
    }

    public void entered() {
        handle.entered();
    }

    public void exited() {
        handle.exited();
    }

    /**
     * A copy of the text in a fresh JTextEditor is laid out inside frame f to measure it. The real
     * editor is then painted into g2 at that width and height plus 20 pixels.
     */
    public int print(JFrame f, Graphics g2, Rectangle pf) {

        JPanel pan = new JPanel();

        pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));

        // f serves only as a scratch container, and its previous contents are discarded.
        f.getContentPane().removeAll();
        f.getContentPane().setLayout(new BorderLayout());
        f.getContentPane().add(pan);

        JTextEditor pan1 = new JTextEditor();
        pan1.setText(this.output.getText());
        pan1.setFont(this.output.getFont());
        pan1.setDoubleBuffered(false);
        pan1.setPreferredSize(null);

        pan.add(pan1, BorderLayout.NORTH);

        int height = pan1.getPreferredSize().height;
        pan.setPreferredSize(new Dimension((int) pf.getWidth(), height));

        // Packing realizes the copy, so its width and height used for painting below are non-zero.
        f.pack();

        // Hiding the caret and collapsing the selection keep the cursor and any highlight out of
        // the printed output.
        output.getCaret().setVisible(false);

        output.setSelectionStart(output.getSelectionEnd());
        // When the PRINTCOLORED preference is off, the text is printed in black; initColors below
        // restores the theme color.
        if (!Solution.prefs_2.getBoolean("PRINTCOLORED", true))
            output.setForeground(Color.BLACK);

        SwingUtilities.paintComponent(g2, output, this, 0, 0, pan1.getWidth(), pan1.getHeight() + 20);

        // Painting through SwingUtilities reparents the editor, so it is added back
        if (parent.getActive() == this)
            output.getCaret().setVisible(true);
        add(output, BorderLayout.CENTER);
        initColors();

        return pan.getPreferredSize().height + 20;
    }


}
