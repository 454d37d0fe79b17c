/*
 * A scratchpad line that draws one or more functions of a single variable, or point data, in a
 * FoldPlot beneath an editable caption. Either the full constructor fills it from Function
 * objects, or the empty constructor is followed by load() and then calc(). Per function it keeps
 * parallel arrays of name, body and data; an entry with data is drawn as points, and otherwise the
 * matching Function is sampled by draw(). load reads the fields save wrote, in the same order,
 * starting after the kind tag that save writes first.
 */
package uicomponents;

import gui.Solution;
import gui.Utils;
import gui.View;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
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
import javax.swing.text.JTextComponent;

import math.Bridge;
import math.Function;

import plotting.CurveProp;
import plotting.DataProp;
import plotting.FoldPlot;

/**
 * A line of the scratchpad that plots functions of one variable over an interval with a FoldPlot.
 * Functions that give data are drawn as points. The caption names the functions; saving keeps each
 * function's body so that calc() can rebuild the functions through the Lua runtime after a load.
 */
public class PlotterLine extends JPanel implements Line {
    /**
     * The height in pixels of the plot area; resetSize adds the caption's height to it.
     */
    private static final int PLOT_HEIGHT = 300;
    /**
     * The number of steps across the interval, giving 501 samples; over -10 to 10 each step is
     * 0.04.
     */
    private static final int SAMPLES = 500;

    View parent;
    Handle handle;
    private LineKeyListener lkl;
    private Font lineFont = null;

    private JPanel content;
    private JTextField title;
    private FoldPlot plotter;

    /**
     * Null after load() until calc() rebuilds it, and entries stay null for data entries and for
     * bodies that could not be evaluated.
     */
    private Function[] functions;
    /**
     * names, bodies and data are indexed alike, one entry per function, and draw() walks them by
     * the length of names.
     */
    private String[] names = new String[0];
    private String[] bodies = new String[0];
    private double[][][] data = new double[0][][];
    /**
     * Only draw() reads the plotted range, as {from, to}.
     */
    private double[] interval = { -10, 10 };
    private String var = "x";

    /** An empty plot line; load() and calc() fill it. */
    public PlotterLine(View v) {
        parent = v;
        initUI();
    }

    /** Plots f over interval; called on the thread that runs the Lua line, so f is evaluated here. */
    public PlotterLine(View v, Function[] f, double[] interval, String var) {
        parent = v;
        initUI();
        this.functions = f;
        this.interval = interval;
        this.var = var;
        names = new String[f.length];
        bodies = new String[f.length];
        data = new double[f.length][][];
        // The caption shows the body of each function that has no data and a non-empty body, and
        // the name of every other entry, joined by ", ".
        String caption = "";
        for (int i = 0; i < f.length; i++) {
            names[i] = f[i].name();
            bodies[i] = f[i].body();
            data[i] = f[i].data();
            String shown = (data[i] == null && bodies[i] != null && !bodies[i].equals("")) ? bodies[i] : names[i];
            caption += (i > 0 ? ", " : "") + shown;
        }
        setOutput(Bridge.decode(caption));
        // Samples every function at once, on the calling thread.
        draw();
    }

    private void initUI() {
        setLayout(new BorderLayout());
        setOpaque(false);
        handle = new Handle(this);
        add(handle, BorderLayout.WEST);

        title = new JTextField();
        title.setOpaque(false);
        title.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        plotter = new FoldPlot();
        plotter.setPreferredSize(new Dimension(400, PLOT_HEIGHT));
        // Its toolbar would be laid out over the top of the plot while the scroll bars are hidden.
        plotter.setToolbar(false);
        // A click on the plot makes this the active line, just as focusing the caption does.
        plotter.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                focus();
            }
        });

        content = new JPanel(new BorderLayout());
        content.setOpaque(false);
        content.add(title, BorderLayout.NORTH);
        content.add(plotter, BorderLayout.CENTER);
        add(content, BorderLayout.CENTER);

        new LineFocusListener(this, title);
        Utils.addTab(title);
        Utils.addTextPopupMenu(title);
        addMouseWheelListener(Utils.wheelListener);
        plotter.addMouseWheelListener(Utils.wheelListener);
        // When the scratchpad resizes, the line recomputes its height from the caption font.
        parent.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                resetSize();
            }
        });
        lkl = new LineKeyListener(this);
        initColors();
        // Colours, and with them the caption font, are set before resetSize, because the caption's
        // preferred height depends on its font.
        resetSize();
    }

    /** Rebuilds the functions from their saved bodies in the scratchpad's Lua runtime and redraws. */
    public void calc() {
        functions = new Function[bodies.length];
        for (int i = 0; i < bodies.length; i++) {
            // Data entries need no function, and an entry without a body has nothing to rebuild.
            if (data[i] != null || bodies[i] == null) continue;
            try {
                // The body is placed in a Lua level-2 long bracket, so quotes and single brackets
                // inside it need no escaping, and var is passed as a quoted string.
                functions[i] = (Function) parent.getKernel().vm.eval("return __function([==[" + bodies[i] + "]==], \"" + var + "\")");
            } catch (Exception ex) {
                // A failed body leaves its entry null, so that function is left out while the
                // others are still drawn.
                ex.printStackTrace();
            }
        }
        try {
            // A failure while drawing is caught so that the handle below is still updated.
            draw();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        // View adds a loaded line to its lines only after load(), so the number is shown now.
        handle.updateHandle();
    }

    /** Samples each function over the interval (points where it is not finite are left out). */
    private void draw() {
        plotter.clear();
        boolean curves = false;
        for (int i = 0; i < names.length; i++) {
            Color c = Utils.getColor(i);
            if (data[i] != null) {
                DataProp p = new DataProp(names[i]);
                p.color = c;
                plotter.addData(data[i], p);
            } else if (functions != null && functions[i] != null) {
                // pts is sized for every sample and n counts the finite ones. For 1/x over -10 to
                // 10, j = 250 gives x = 0 and an infinite y, so 500 points remain.
                double[][] pts = new double[SAMPLES + 1][];
                int n = 0;
                for (int j = 0; j <= SAMPLES; j++) {
                    // j = 0 gives interval[0] and j = SAMPLES gives interval[1], in equal steps
                    // between them.
                    double x = interval[0] + (interval[1] - interval[0]) * j / SAMPLES;
                    double y = functions[i].f(x);
                    if (!Double.isNaN(y) && !Double.isInfinite(y)) pts[n++] = new double[] { x, y };
                }
                double[][] curve = new double[n][];
                System.arraycopy(pts, 0, curve, 0, n);
                plotter.addCurve(curve, new CurveProp(names[i], c, null, 1.5f, CurveProp.SOLID));
                curves = true;
            }
        }
        // Function curves span the interval; data alone keeps its own extent.
        plotter.setXRange(curves ? new double[] { interval[0], interval[1] } : null);
        plotter.setXLabel(Bridge.decode(var));
        plotter.requestUpdate();
        plotter.repaint();
    }

    public FoldPlot getPlotter() {
        return plotter;
    }

    public void initColors() {
        setBorder(null);
        setBackground(parent.theme.background);
        title.setForeground(parent.theme.label);
        // With no font of its own, the caption uses the theme's annotation font at 16 points.
        title.setFont(lineFont != null ? lineFont : parent.theme.defaultAnnotationFont.deriveFont(16f));
        plotter.setBoxColor(parent.theme.input);
        handle.initColors();
        plotter.repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        parent.theme.paintComponent(this, (Graphics2D) g);
    }

    public JComponent getComponent() {
        return this;
    }

    public void focus() {
        // The view is told which line is active before focus moves to the caption, and the handle
        // is then updated and the line scrolled into view.
        parent.notifyLineActivation(this);
        title.requestFocusInWindow();
        handle.updateHandle();
        if (Solution.instance != null)
            Solution.instance.ensureVisible(this);
    }

    public boolean isActive() {
        // The line counts as active only while its caption has focus.
        return title.isFocusOwner();
    }

    public String getInput() {
        return "";
    }

    public String getOutput() {
        return title.getText();
    }

    public void exec() {
        // Enter moves to the next line, or adds an empty calculation line when this is the last
        // one.
        if (parent.next(this) != null) parent.next(this).focus();
        else parent.addCalcLine("");
    }

    @Override
    public View getParent() {
        return parent;
    }

    public JTextComponent getInputComponent() {
        return title;
    }

    public void setOutput(String out) {
        title.setText(out);
    }

    public void save(ObjectOutputStream out) throws IOException {
        // A trailing "*" in the tag records that this line was active when saved.
        out.writeObject("Plot" + (isActive() ? "*" : ""));
        out.writeObject(getOutput());
        out.writeObject(lineFont);
        out.writeObject(names);
        out.writeObject(bodies);
        out.writeObject(data);
        out.writeObject(interval);
        out.writeObject(var);
        out.writeObject(isHidden());
    }

    public String load(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads the fields in the order save writes them after its tag; the functions themselves
        // are left for calc().
        setOutput((String) in.readObject());
        setLineFont((Font) in.readObject());
        names = (String[]) in.readObject();
        bodies = (String[]) in.readObject();
        data = (double[][][]) in.readObject();
        interval = (double[]) in.readObject();
        var = (String) in.readObject();
        setHidden((Boolean) in.readObject());
        return "";
    }

    public void setHidden(boolean hidden) {
        content.setVisible(!hidden);
        if (hidden) {
            // A hidden line collapses to a strip 10 pixels high, and the view is laid out again at
            // once.
            setPreferredSize(new Dimension(getPreferredSize().width, 10));
            setMaximumSize(new Dimension(50000, 10));
            parent.invalidate();
            parent.validate();
        } else {
            resetSize();
        }
        handle.updateHandle();
    }

    public boolean isHidden() {
        return !content.isVisible();
    }

    public void setLineFont(Font font) {
        // A null font, as saved for a line that never had one, keeps the theme's default.
        if (font == null) return;
        lineFont = font;
        title.setFont(font);
        resetSize();
    }

    public Font getLineFont() {
        // Without a font of its own, the line reports the theme's annotation font at its own size,
        // not the 16-point size initColors gives the caption.
        return lineFont == null ? parent.theme.defaultAnnotationFont : lineFont;
    }

    public void entered() {
        handle.entered();
    }

    public void exited() {
        handle.exited();
    }

    public void resetSize() {
        // A hidden line keeps its 10-pixel strip; setHidden(false) calls resetSize once the
        // content is visible.
        if (isHidden()) return;
        int height = title.getPreferredSize().height + PLOT_HEIGHT;
        setPreferredSize(new Dimension(getPreferredSize().width, height));
        setMinimumSize(new Dimension(getMinimumSize().width, height));
        setMaximumSize(new Dimension(50000, height));
        parent.validate();
    }

    /** Prints the caption and, below it, the plot as wide as the page in its on-screen proportions. */
    public int print(JFrame f, Graphics g2, Rectangle pf) {
        int w = (int) pf.getWidth();
        // The plot keeps its on-screen proportions: 400 by 300 on a page 500 wide gives a height
        // of 375; a plot never laid out, with width 0, uses 3/5 of the page width.
        int h = plotter.getWidth() > 0 ? w * plotter.getHeight() / plotter.getWidth() : w * 3 / 5;
        g2.setFont(title.getFont());
        // Printing in colour is on unless the PRINTCOLORED preference is false, and then the
        // caption is printed in black.
        g2.setColor(Solution.prefs_2.getBoolean("PRINTCOLORED", true) ? title.getForeground() : Color.BLACK);
        FontMetrics fm = g2.getFontMetrics();
        g2.drawString(getOutput(), 6, fm.getAscent() + 6);
        int top = fm.getHeight() + 12;
        // gp is translated and clipped to the plot's area below the caption.
        Graphics gp = g2.create(0, top, w, h);
        plotter.requestUpdate();
        plotter.paintComponent(gp, new Dimension(w, h));
        gp.dispose();
        // The curves were laid out for the page; the screen gets its own again.
        plotter.requestUpdate();
        plotter.repaint();
        // Returns the height used on the page: caption, plot and a 20-pixel gap.
        return top + h + 20;
    }

    public void setReadOnly(boolean ro) {
        // Read-only mode affects only the caption; the plot stays interactive.
        title.setEditable(!ro);
    }
}
