/*
 * Renders point series and line curves in a Swing component, can fold their x values by a period
 * into a 0 to 100 phase scale, and exports the same drawing to image files, PDF or a printer. Raw
 * series go into plotData with a DataProp at the same index; updateBuf copies them into data, fold
 * rewrites data's x and y, and findBounds derives xBounds and yBounds from data and curves. An
 * unlocked paint computes the pixel box x1..x2, y1..y2 and, from the scroll bars, the visible data
 * window xx1..xx2, yy1..yy2, then draws points, curves, the box with ticks, and labels. Curve
 * pixel points in xyCurves depend on that geometry, so anything that moves the view sets
 * doUpdateCurves and the next drawCurves rebuilds them. beginUpdate and endUpdate bracket batches
 * of changes, because paintComponent draws nothing while locked.
 */
package plotting;

import com.explodingpixels.macwidgets.plaf.IAppScrollBarUI;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import utils.Utils;

/**
 * Registers itself as the Printable for startPrint and as its own ComponentListener, so resizes
 * and moves mark curve pixels as stale.
 */
public class FoldPlot extends JComponent implements ActionListener,Printable, ComponentListener {
    /**
     * Pixel corners of the plot box, recomputed by every unlocked paintComponent call; x1,y1 is
     * top-left and x2,y2 bottom-right.
     */
    int x1,x2,y1,y2;
    /**
     * Series exactly as added; index i here matches props index i and data index i, and fold
     * always reads from here so repeated folds do not compound.
     */
    ArrayList<double[][]> plotData;
    /**
     * Working copy of plotData with three columns (x, y, error) built by updateBuf and rewritten
     * by fold; drawing and bounds use this list, not plotData.
     */
    ArrayList<double[][]> data;
    /**
     * Curves in data coordinates, parallel by index to xyCurvesProps and xyCurves.
     */
    ArrayList<double[][]> curves;
    ArrayList<DataProp> props;
    /**
     * Per curve, the points converted to pixels for the current view; a NaN y marks a point
     * outside the visible window and breaks the drawn line.
     */
    ArrayList<ArrayList<double[]>> xyCurves;
    ArrayList<CurveProp> xyCurvesProps;
    ArrayList<double[]> xy;
    /**
     * Orders double[] points by their first element; getCurve uses it to sort folded curve points
     * left to right.
     */
    Comparator pointComparator;
    boolean printing=false; // enables print mode
    /**
     * Fraction of the y span added above and below, applied only when symmetric is set.
     */
    double ypad = 0.05;     // vertical padding fraction
    double[] xBounds;       // data horizontal bounds
    double[] yBounds;       // data vertical bounds
    /**
     * Optional fixed x bounds; a NaN element leaves that side to the automatic bounds from the
     * data.
     */
    double[] xRange;
    /**
     * Optional fixed y bounds with the same NaN rule as xRange.
     */
    double[] yRange;
    /**
     * Zoom factors; 1.0 shows the full bounds, 2.5 shows 40 percent of them.
     */
    double hzoom = 1.0,vzoom = 1.0;
    /**
     * hv is the visible share of the x bounds in percent, set to 100/hzoom by setHZoom.
     */
    double hv = 1.0,vv = 1.0;         // visible portions (in %)
    /**
     * Pixel insets between the box edge and the first drawable position, used by every
     * data-to-pixel mapping.
     */
    double xn = 10, yn = 10;          // absolute padding
    /**
     * Visible data window: xx1..xx2 left to right, yy1 is the top (larger) y and yy2 the bottom.
     */
    double xx1,xx2,yy1,yy2;
    
    
    /**
     * When non-zero, paint and export heights are width divided by this value.
     */
    double aspectRatio = 0; // 0 - full size, otherwise width/height
    
    boolean mousein;
    int xmouse,ymouse;
    String xlabel,ylabel;
    String warning;
    
    Font fontLabel;
    Font fontAxis;
    
    /**
     * Negative means unfolded; a positive value folds x into phase percent in fold and getCurve.
     */
    double foldPeriod;
    /**
     * A positive value makes findBounds use -customYScale..customYScale for y; -1 from init leaves
     * y automatic.
     */
    double customYScale;
    double customXScale;
    
    /**
     * 0 paints all series black, 1 gives each series its own palette colour; see setHighlight.
     */
    int highlight=0;
    /**
     * Number of major tick intervals across the full bounds at zoom 1; drawBox divides the span by
     * divisions times zoom.
     */
    int xdivs=5,ydivs=6;
    
    LayoutManager oldLayout;
    
    /**
     * Fold type codes; the only assignment shown sets FT_NONE when the period turns negative.
     */
    public static final int FT_NONE        = 0;
    public static final int FT_CUSTOM      = 1;
    public static final int FT_CONTROLLED  = 2;
    
    
    int foldType = FT_NONE;
    
    /**
     * Fraction of the data time span (0 at the earliest x, 1 at the latest) used as the fold
     * reference time.
     */
    double phase = 0;
    
    public boolean hideData;
    public boolean hideTransits;
    public boolean hideLine;
    
    FoldPlotListener listener;
    
    /**
     * While true, paintComponent returns at once; set by beginUpdate, cleared by endUpdate.
     */
    boolean locked;
    
    /**
     * Pixel width and height available for data inside the box, derived from x1..y2 and the
     * insets.
     */
    double drWidth,drHeight;
    /**
     * Scroll bar values (0 to 100) read at paint time.
     */
    double hpos,vpos;
    /**
     * Scroll bar visible amounts in percent of the full bounds.
     */
    double hs,vs;
    /**
     * Data-unit width and height of the visible window; the pixel scale factors are drWidth/dx and
     * drHeight/dy.
     */
    double dx,dy;
    
    
    Color background;
    Color boxColor;
    
    boolean symmetric=false;
    boolean showDate=false;
    boolean xlog = false;
    boolean ylog = false;
    boolean errorBars = true;
    
    /**
     * Another plot whose vertical beam follows this plot's cursor x; set only through this field.
     */
    FoldPlot synchronizeVertical;
    
    /**
     * Data x at which a dashed vertical line is drawn when the cursor is outside the box; -1 means
     * no line.
     */
    double beam = -1;
    
    ArrayList<Component> customMenu;
    
    
    JInternalFrame infoWindow;
    
    
    /**
     * Capability codes for setCaps; of these, only ZOOM is checked in the shown code, to show or
     * hide the zoom spinners.
     */
    public static Integer FOLD     = 0;
    public static Integer PRINT    = 1;
    public static Integer SCALE    = 2;
    public static Integer DATA     = 3;
    public static Integer ZOOM     = 4;
    
    
    private boolean zeroLine=true;
    /**
     * Current capability codes, replaced as a whole by setCaps.
     */
    ArrayList<Integer> caps;
    
    /**
     * Dirty flag: when true, xyCurves must be rebuilt from curves before drawing. Only drawCurves
     * clears it.
     */
    boolean doUpdateCurves = true;
    
    RenderingHints renderHints;
    
    public String plotClass;
    
    /**
     * Text of the cursor position in data units, written by drawBox and drawn by drawCurPos during
     * the same paint.
     */
    private String curPos;
    
    

    public FoldPlot() {
        
        init("default");
        
    }
    
    public FoldPlot(String pclass) {
        
        init(pclass);

    }
    
    
 
    
    /**
     * The order matters: the widgets come from initComponents, then setCaps touches zoomTabs and
     * setHZoom/setVZoom touch the scroll bars, so those calls must follow initComponents. The
     * lists they read (props, labels) must exist before the first repaint.
     */
    private void init(String pclass) {
        
        plotClass = pclass;
        
        plotData     = new ArrayList();
        
        // Sign of the difference in x, so points compare equal only when their x values are equal.
        pointComparator = new Comparator() {
        public final int compare(Object o1, Object o2) {
            return signum(((double[]) o1)[0] - ((double[]) o2)[0]);
        }
        public final int signum(double diff) {
            if (diff > 0){
                return 1;
            }
            else if (diff < 0){
                return -1;
            }
            else{
                return 0;
            }
        }
    };
        

        
        
        props = new ArrayList();
        xBounds = new double[2];
        yBounds = new double[2];

        
        initComponents();
        
        IAppScrollBarUI.createUI(hSb).installUI(hSb);
        IAppScrollBarUI.createUI(vSb).installUI(vSb);
        
        advTools.putClientProperty("JButton.buttonType", "gradient");
        
        // -1 disables folding and the custom scales; both are tested as "< 0" or "> 0" elsewhere.
        foldPeriod = -1;
        customYScale = -1;
        customXScale = -1;
        
        curves = new ArrayList();
        xyCurves = new ArrayList();
        xyCurvesProps = new ArrayList();
        labels = new ArrayList();
        
        caps = new ArrayList();
        // Enabling all five codes includes ZOOM, so the zoom spinners start visible.
        setCaps(FOLD, PRINT, SCALE, DATA, ZOOM);
        
        
        hideData = false;
        hideTransits = false;
        hideLine = false;
        
        
        xlabel = "";
        ylabel = "";
        
        locked = false;
        
        customMenu = new ArrayList();
        
        fontAxis  = new Font("Helvetica",Font.PLAIN, 11);
        fontLabel = new Font("Helvetica",Font.BOLD, 13);
        boxStroke     = new BasicStroke(2.0f);
        tickStroke    = new BasicStroke(1.0f);
        // Dashed stroke (1 px on, 1 px off) used for the cursor crosshair and the vertical beam.
        pointStroke   = new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL, 1.0f, new float[]{1.f,1.f},0.f);
        background    = Color.WHITE;
        boxColor      = Color.BLACK;
        
        // Antialiasing on, speed-oriented rendering and bilinear interpolation, applied to the
        // graphics at each paint.
        renderHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        renderHints.put(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_SPEED);
        renderHints.put(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        
        // A zoom of 1 hides both scroll bars and makes the visible amount 100, so the whole bounds
        // are shown.
        setHZoom(1);
        setVZoom(1);
        
        addComponentListener(this);
        
    }
    
    /**
     * Builds a separate plot of class "histogram" from binned values. Its rows are used as x,
     * count and a third column, because addHistogram reads three columns.
     */
    public static FoldPlot histogram(double[] data, int bins, double min, double max) {
        
                
        FoldPlot hist = new FoldPlot("histogram");
        
        Double minv = min;
        Double maxv = max;
        
        // Passing min greater than max means "no limits": null bounds are handed to Utils.bin.
        if (min > max) {
            minv = null;
            maxv = null;
        }
        
        double[][] curve  = Utils.bin(data,minv,maxv,bins,null,null);
        // The x range runs from the first bin's x to the last bin's x; addHistogram extends each
        // bin to x plus the bin width.
        hist.setXRange(curve[0][0],curve[curve.length-1][0]);

         hist.clearCurves();
         hist.addHistogram(curve);
        
        hist.setSymmetric(false);
        hist.updateCurves();


        hist.setWarning("");
        
        return hist;
        
        
    }
    
    
    public static FoldPlot xyplot(double[][] data) {
        
                
        return new FoldPlot();
    }
    
    /**
     * Affects only tick placement and labels in drawBox and the cursor readout: ticks sit at
     * integer exponents and are labelled with 10 raised to them. The data values themselves are
     * not transformed.
     */
    public void setXLog(boolean xl) {
        xlog = xl;
        doUpdateCurves = true;
        findBounds();
        repaint();
    }
    public boolean getXLog() {
        return xlog;
    }
    
    
    /**
     * Same as setXLog, for the y axis ticks and labels.
     */
    public void setYLog(boolean yl) {
        ylog = yl;
        doUpdateCurves = true;
        findBounds();
        repaint();

    }
    public boolean getYLog() {
        
        return ylog;
    }
    
    /**
     * When false, drawData draws only the point circles, without vertical error lines.
     */
    public void setErrorBars(boolean eb) {
        errorBars = eb;
        repaint();
    }
    
    
    
    public boolean getErrorBars() {
        return errorBars;
    }
    
    private boolean intX;
    
    
    public boolean isIntX() {
        return intX;
    }

    /**
     * When set, findBounds rounds x bounds outward to integers and drawBox rounds the tick step up
     * to a whole number with no decimals.
     */
    public void setIntX(boolean intX) {
        this.intX = intX;
        findBounds();
        updateCurves();
        updateBuf();
        repaint();

    }

    public boolean isIntY() {
        return intY;
    }

    /**
     * The y counterpart of setIntX.
     */
    public void setIntY(boolean intY) {
        this.intY = intY;
        findBounds();
        updateCurves();
        updateBuf();
        repaint();

    }
    private boolean intY;
    
    
     
    /**
     * With what == 0, thins curve idx to every fac-th point; for 10 points and fac 3 it keeps
     * indices 0, 3, 6 and 9. An idx past the end does nothing, as does any other value of what.
     * fac must be positive for the loop to advance.
     */
    public void reduce(int what,int idx,int fac) {
        
        if (what == 0) {
            
            if (curves == null) {
                return;
            }               
            if (idx >= curves.size()) {
                return;
            }   
            double[][] curve = curves.get(idx);
            ArrayList<double[]> redcurve = new ArrayList();

            for (int i=0; i<curve.length; i+=fac) {

                redcurve.add(curve[i]);

            }
            curves.set(idx,Utils.toMatrix(redcurve));           
            findBounds();
            updateCurves();
            updateBuf();
            repaint();
        }

    }
    
    /**
     * Only marks curve pixels stale; the next paint or findBounds rebuilds them.
     */
    public void requestUpdate() {
        doUpdateCurves = true;
    }
  
    /**
     * Restores fonts (12 and 14 point, one point larger than init's), colours, point sizes 6,
     * stroke width 1, no aspect ratio and no hidden layers, then re-applies the current highlight
     * so series colours match it again.
     */
    public void setToDefaultAppearance() {
        
        
        fontAxis  = new Font("Helvetica",Font.PLAIN, 12);
        fontLabel = new Font("Helvetica",Font.BOLD, 14);
        background    = Color.WHITE;
        boxColor      = Color.BLACK;
        for (int i=0; i<props.size(); i++) {
            props.get(i).size = 6;
        }
        for (int i=0; i<xyCurvesProps.size(); i++) {
            xyCurvesProps.get(i).setStrokeWidth(1);
        }
        
        aspectRatio = 0;
        hideLine = false;
        hideData = false;
        hideTransits = false;
        
        setHighlight(highlight);
        
        findBounds();
        updateCurves();
        
        
        repaint();
        
        
    }
    
    
    
    public void setAxisFont(Font f) {
        fontAxis = f;
    }
    
    public void setLabelFont(Font f) {
        fontLabel = f;
    }
    public Font getAxisFont() {
        return fontAxis;
    }
    
    public Font getLabelFont() {
        return fontLabel;
    }
    
    
    /**
     * Shows or hides the tools button in the toolbar.
     */
    public void setGear(boolean visible) {
        advTools.setVisible(visible);
    }
    
    /**
     * Replaces all capabilities; the zoom spinners are visible only if ZOOM is among the new
     * codes.
     */
    public void setCaps(Integer... gc) {
        caps.clear();
        for (int i=0; i<gc.length; i++) {
            caps.add(gc[i]);
        }
        
        if (caps.indexOf(FoldPlot.ZOOM) == -1) {
            zoomTabs.setVisible(false);
        } else {
            zoomTabs.setVisible(true);
        }
        
    }
    
    public void setToolbar(boolean visible) {
        toolbar.setVisible(visible);
    }
    /**
     * Takes effect at the next paint through drawBox; bounds are not recomputed.
     */
    public void setYTics(int tics) {
        ydivs = tics;
        doUpdateCurves = true;
        repaint();
        
    }
    public void setXTics(int tics) {
        xdivs = tics;
        doUpdateCurves = true;
        repaint();
        
    }
    public int getXTics() {
        return xdivs;
    }
    public int getYTics() {
        return ydivs;
    }
    public double getFoldPeriod() {
        return foldPeriod;
    }
    
    public ArrayList<Component> getCustomMenu() {
        return customMenu;
    }

    public ArrayList<DataProp> getDataProps() {
        return props;
    }

    public ArrayList<CurveProp> getCurvesProps() {
        return xyCurvesProps;
    }

    public void setDataProps(ArrayList<DataProp> pr) {
        props = pr;
    }

    
    public JPanel getToolbar() {
        return toolbarChild;
    }

    public void setSynchronizeVertical(FoldPlot sv) {
    }
    
    /**
     * Setting the same period again returns early without notifying the listener. A negative
     * period also resets foldType. fold rewrites data from plotData, and findBounds then switches
     * x between the data range and the fixed 0 to 100 phase range.
     */
    public void setFoldPeriod(double p) {
        if (p == foldPeriod) {
            return;
        }
        doUpdateCurves = true;
        findBounds();
        foldPeriod = p;
        if (foldPeriod < 0) {
            foldType = FT_NONE;
        }
        fold();
        findBounds();
        updateCurves();
        repaint();
        if (listener != null) {
            listener.foldUpdated();
        }
        
        
    }
    
    /**
     * The position string is read by drawLabels: a NORTH or SOUTH prefix, a WEST or EAST suffix,
     * or "x:y" pixel coordinates.
     */
    public LabelProp addLabel(String text, String position) {
        LabelProp l = new LabelProp(text,position);
        labels.add(l);
        findBounds();
        repaint();
        return l;
    }
    
    /**
     * With highlight, the label gets the palette colour for its own index in the label list.
     */
    public LabelProp addLabel(String text, String position, boolean highlight) {
        LabelProp l = new LabelProp(text,position);
        labels.add(l);
        if (highlight) {
            l.setColor(gui.Utils.getColor(labels.size()-1));
        }
        
        findBounds();
        repaint();
        return l;
    }
    
    /**
     * Builds a label from data coordinates; how LabelProp maps them into a position string is
     * decided in LabelProp.
     */
    public LabelProp addLabel(String text, double x, double y) {
        LabelProp l = new LabelProp(text,x,y);
        labels.add(l);
        findBounds();
        repaint();
        return l;
    }
    
    public LabelProp addLabel(String text, double x, double y, boolean highlight) {
        LabelProp l = new LabelProp(text,x,y);
        labels.add(l);
        if (highlight) {
            l.setColor(gui.Utils.getColor(labels.size()-1));
        }
        
        findBounds();
        repaint();
        return l;
    }
    
    
    /**
     * Removes all labels; series and curves are kept.
     */
    public void clearLabels() {
        labels.clear();
        findBounds();
        repaint();
    }
    
    
    
    
    /**
     * findBounds reads only customYScale: a positive value gives symmetric y bounds of plus and
     * minus that value, and a non-positive one restores automatic y bounds.
     */
    public void setCustomScale(double xscale, double yscale) {
        customXScale = xscale;
        customYScale = yscale;
        doUpdateCurves = true;
        findBounds();
        repaint();
        
    }
    
    /**
     * Changes only the y scale; see setCustomScale.
     */
    public void setCustomYScale(double yscale) {

        customYScale = yscale;
        doUpdateCurves = true;
        findBounds();
        repaint();

    }
    
    /**
     * Receives foldUpdated after a period change and phaseUpdated when the phase is set.
     */
    public void setListener(FoldPlotListener fpl) {
        listener = fpl;
    }
    
   
    /**
     * Builds the scroll bars, the toolbar row (zoom spinners, title, tools button) and a group
     * layout that puts the vertical bar on the right and the horizontal bar and toolbar along the
     * bottom. The paint code leaves room for these with its own margins.
     */
    private void initComponents()                         {
        vSb = new JScrollBar();
        hSb = new JScrollBar();
        toolbar = new JPanel();
        toolbarChild = new JPanel();
        zoomTabs = new JPanel();
        hZoom = new JSpinner();
        vZoom = new JSpinner();
        title = new JLabel();
        advTools = new JButton();

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                formMousePressed(evt);
            }
            public void mouseClicked(MouseEvent evt) {
                formMouseClicked(evt);
            }
            public void mouseExited(MouseEvent evt) {
                formMouseExited(evt);
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) {
                formMouseMoved(evt);
            }
        });
        vSb.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent evt) {
                vSbAdjustmentValueChanged(evt);
            }
        });
        hSb.setOrientation(JScrollBar.HORIZONTAL);
        hSb.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent evt) {
                hSbAdjustmentValueChanged(evt);
            }
        });


        toolbar.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.Y_AXIS));

        toolbarChild.setPreferredSize(new Dimension(618, 30));
        toolbarChild.setLayout(new GridBagLayout());

        zoomTabs.setPreferredSize(new Dimension(220, 28));
        zoomTabs.setLayout(new BoxLayout(zoomTabs, BoxLayout.LINE_AXIS));

        hZoom.setFont(hZoom.getFont().deriveFont(hZoom.getFont().getSize() - 3f));
        // Zoom is entered in percent, from 100 to 5000 in steps of 50; the handlers divide by 100.
        hZoom.setModel(new SpinnerNumberModel(100, 100, 5000, 50));
        hZoom.setToolTipText("Horizontal zoom");
        hZoom.setEditor(new JSpinner.NumberEditor(hZoom, ""));
        hZoom.setMinimumSize(new Dimension(60, 28));
        hZoom.setPreferredSize(new Dimension(60, 28));
        hZoom.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                hZoomStateChanged(evt);
            }
        });
        zoomTabs.add(hZoom);

        vZoom.setFont(vZoom.getFont().deriveFont(vZoom.getFont().getSize() - 3f));
        vZoom.setModel(new SpinnerNumberModel(100, 100, 5000, 50));
        vZoom.setToolTipText("Vertical zoom");
        vZoom.setMinimumSize(new Dimension(60, 28));
        vZoom.setPreferredSize(new Dimension(60, 28));
        vZoom.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                vZoomStateChanged(evt);
            }
        });
        zoomTabs.add(vZoom);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.3;
        toolbarChild.add(zoomTabs, gridBagConstraints);

        title.setFont(title.getFont().deriveFont(title.getFont().getStyle() | Font.BOLD, title.getFont().getSize()-1));
        title.setHorizontalTextPosition(JLabel.CENTER);
        title.setPreferredSize(new Dimension(200, 15));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        toolbarChild.add(title, gridBagConstraints);

        // The icon is loaded from the classpath; the tools button inherits the component's popup
        // menu.
        advTools.setIcon(new ImageIcon(getClass().getResource("/plotting/advancedpref.png"))); // NOI18N
        advTools.setToolTipText("Tools");
        advTools.setInheritsPopupMenu(true);
        advTools.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                advToolsActionPerformed(evt);
            }
        });

        toolbarChild.add(advTools, new GridBagConstraints());

        toolbar.add(toolbarChild);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(toolbar, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(hSb, GroupLayout.DEFAULT_SIZE, 639, Short.MAX_VALUE)
                .addContainerGap())
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(664, Short.MAX_VALUE)
                .add(vSb, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(vSb, GroupLayout.DEFAULT_SIZE, 272, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(hSb, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(1, 1, 1)
                .add(toolbar, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
        );
    }

    /**
     * Spinner value 250 becomes a zoom of 2.5, so the scroll bar shows 40 percent of the x bounds.
     */
    private void hZoomStateChanged(ChangeEvent evt) {
        setHZoom(((Integer)hZoom.getValue())/100.0);
        doUpdateCurves = true;
    }

    /**
     * Same conversion for vertical zoom; setVZoom also recentres the vertical bar.
     */
    private void vZoomStateChanged(ChangeEvent evt) {
        setVZoom(((Integer)vZoom.getValue())/100.0);
        doUpdateCurves = true;
    }

    /**
     * Scrolling moves the visible window, so curve pixel positions must be rebuilt before the next
     * draw.
     */
    private void hSbAdjustmentValueChanged(AdjustmentEvent evt) {
        doUpdateCurves = true;
        repaint();
    }

    private void vSbAdjustmentValueChanged(AdjustmentEvent evt) {
        doUpdateCurves = true;
        repaint();
    }

    private void formMouseMoved(MouseEvent evt) {

        xmouse = evt.getX();
        ymouse = evt.getY();
        // Remembering the previous state lets a final repaint remove the crosshair when the cursor
        // leaves the box.
        boolean wasIn = mousein;
        mousein = false;
        // The cursor counts as inside only within the box inset by xn and yn; a repaint is
        // requested while it is inside and when it leaves the box.
        if (xmouse >= x1 + xn && xmouse <= x2 - xn && ymouse >= y1 + yn && ymouse <= y2 -yn) {
            mousein = true;
        }
        if (mousein || wasIn) {
            repaint();
        }
    }

    /**
     * Leaving the component hides the crosshair and cursor readout at the next paint.
     */
    private void formMouseExited(MouseEvent evt) {
        mousein = false;
        repaint();
    }

   private JPopupMenu createGearPopupMenu() {
        
        return null;
    }

    /**
     * The popup opens just under the tools button when a menu is returned.
     */
    private void advToolsActionPerformed(ActionEvent evt) {
        JPopupMenu menu = createGearPopupMenu();
        if (menu != null) {
            menu.show(advTools,0,advTools.getHeight());
        }
    }

    double mouseClicked[] = {0,0};
    
    private void formMouseClicked(MouseEvent evt) {
    }

    private void formMousePressed(MouseEvent evt) {
    }
    
    
    public void actionPerformed(ActionEvent e) {
    }
    
    
    /**
     * Value 0 sets every series to black, 1 gives series i palette colour i; any other value
     * leaves the colours as they are.
     */
    public void setHighlight(int high) {
        highlight = high;
        if (highlight == 0) {
            for (int i=0; i<props.size(); i++) {
                props.get(i).color = Color.BLACK;
            }
             
        } else if (highlight == 1) {
            for (int i=0; i<props.size(); i++) {
                props.get(i).color = gui.Utils.getColor(i);
            }
            
        }
        doUpdateCurves = true;
        repaint();
    }
    
    
    
    
    public void setXLabel(String xl) {
        xlabel = xl;
        repaint();
    }
    
    public void setYLabel(String yl) {
        ylabel = yl;
        repaint();
    }
    public String getXLabel() {
        return xlabel;
    }
    public String getYLabel() {
        return ylabel;
    }
    
    /**
     * Suppresses all painting until endUpdate, so a batch of changes draws once at the end.
     */
    public void beginUpdate() {
        locked = true;
    }
    
    public boolean isUpdating() {
        return locked;
    }
      
    /**
     * Unlocks, marks curve pixels stale and repaints once.
     */
    public void endUpdate() {
        locked = false;
        doUpdateCurves = true;
        repaint();
    }
    
    
    
    /**
     * The scroll bar spans 0 to 100 percent of the x bounds, and the visible amount is 100/val.
     * For val 2.5 the amount is 40, so a value above 60 is pulled back to 60 to keep the window
     * inside the bounds. The bar is hidden only at exactly 1.0.
     */
    public void setHZoom(double val) {
        hSb.setVisible(val != 1.0);
        hzoom = val;
        hSb.setMinimum(0);
        hSb.setMaximum(100);

        if (hSb.getValue() + (int)(100/val) > 100) {
            hSb.setValue(100-(int)(100/val));
        }

        hSb.setVisibleAmount((int)(100/val));
        hv = 100/val;
        doUpdateCurves = true;
        repaint();
    }
    
    /**
     * Overrides the visibility set by the zoom setters until the next zoom change.
     */
    public void setScrollBars(boolean visible) {

        vSb.setVisible(visible);
        hSb.setVisible(visible);

    }
    
    /**
     * Recentres the vertical window: val 4 gives an amount of 25 and a value of 50 - 12 = 38. The
     * value is set twice because the scroll bar model limits value plus extent to the maximum:
     * with the old extent of 100 the first call is held to 0, and the second lands once the extent
     * has shrunk.
     */
    public void setVZoom(double val) {
        vSb.setVisible(val != 1.0);
        vzoom = val;
        vSb.setMinimum(0);
        vSb.setMaximum(100);
        
        if (symmetric) {
            vSb.setValue(50-(int)(100/val/2.0));
            vSb.setVisibleAmount((int)(100/val));
            vSb.setValue(50-(int)(100/val/2.0));
        } else {
            vSb.setValue(50-(int)(100/val/2.0));
            vSb.setVisibleAmount((int)(100/val));
            vSb.setValue(50-(int)(100/val/2.0));
        }
 
        doUpdateCurves = true;
        repaint();
    }
    
    public int getCurvesSize() {
        return curves.size();
    }
   
    
    /**
     * Removes every series and its properties and resets the trend; updateBuf then empties data.
     * Curves and labels stay.
     */
    public void clearData() {
        plotData.clear();
        trend = 0;
        props.clear();
        doUpdateCurves = true;
        updateBuf();
        repaint();
    }
    
    /**
     * No repaint is requested; the new ratio applies from the next paint or export.
     */
    public void setAspectRatio(double ar) {
        aspectRatio = ar;
    }
    
    public double getAspectRatio() {
        return aspectRatio;
    }
    
    
     /**
      * Returns the first property whose name matches, or null when none does.
      */
     public DataProp getDataProperty(String name) {
        for (int i=0; i<props.size(); i++) {
            if (props.get(i).name.equals(name)) {
                return props.get(i);
            }
        }
        return null;
    }
    
    
     /**
      * The shift is added to every y of that series in fold, so it also moves the bounds; unknown
      * names do nothing.
      */
     public void setVShift(String name, double vshift) {
        DataProp prop = getDataProperty(name);
        if (prop != null) {
            prop.vshift = vshift;
            fold();
            doUpdateCurves = true;
            findBounds();
            repaint();
        }
        
    }
     
    
    public double getPhase() {
        return phase;
        
    }
    
    /**
     * The listener is told before the fold runs, so it sees the new phase but not the refolded
     * data.
     */
    public void setPhase(double ph) {
        phase = ph;
        if (listener != null) {
            listener.phaseUpdated();
        }
        doUpdateCurves = true;
        fold();
        findBounds();
        repaint();
        
        
    }
    
    /**
     * A non-empty warning is drawn over the plot at each paint while data or curves exist; an
     * empty string hides it.
     */
    public void setWarning(String warn) {
        warning = warn;
        
    }
             
    private void resetZoom() {
         
    }
   
    /**
     * Builds a new plot of the same class and re-adds series and curves with new property objects.
     * Labels carry only text and position. Axis labels, ranges, symmetry, fold period, zero line,
     * x log and toolbar visibility are copied, and curve pixels are rebuilt at the end.
     */
    public FoldPlot clone() {
    
 
        FoldPlot plot = new FoldPlot(plotClass);

        if (data != null) {
            for (int i=0; i<data.size(); i++) {
                plot.addData(Utils.copy(plotData.get(i)),new DataProp(props.get(i)));

            }
        }
        if (curves != null) {
            for (int i=0; i<curves.size(); i++) {
                plot.addCurve(Utils.copy(curves.get(i)),new CurveProp(xyCurvesProps.get(i)));
            }
        }
        
        if (labels != null) {
            for (int i=0; i<labels.size(); i++) {
                plot.addLabel(labels.get(i).getText(),labels.get(i).getPosition());
            }
        }

        plot.setXLabel(xlabel);
        plot.setYLabel(ylabel);
        plot.setXRange(xRange);
        plot.setYRange(yRange);
        plot.setSymmetric(symmetric);
        plot.setFoldPeriod(foldPeriod);
        plot.setZeroLine(zeroLine);
        plot.setXLog(xlog);
        plot.setToolbar(toolbar.isVisible());
        
        plot.updateCurves();

        
        return plot;
    }
    

     
     
     public void configure() {
         
         
     }
     
     /**
      * printing stays true only during the export, so the paint uses print margins, and the
      * finally block resets it even when creation fails. Errors are printed, not passed on.
      */
     public void doPDF(String fn) {
         try {
             printing = true;
           
             createPDF(fn);
         } catch (Exception e) {
             e.printStackTrace();
         } finally {
             printing = false;
         }
         
     }

    /**
     * Renders into an ARGB image of the given pixel width. The height keeps the on-screen
     * proportions (an 800x400 component at width 1600 gives 800) unless aspectRatio is set (ratio
     * 2 gives 1600 / 2 = 800). A false result from ImageIO means no writer exists for the type and
     * becomes an IOException. The finally block repaints because the box geometry and curve pixels
     * were computed for the image size.
     */
    public void doFile(String fn, String type, int width) {

        try {
            printing = true;
            
            double w = width;
            double h = (w/getWidth())*getHeight();
            
            if (aspectRatio != 0) {
                h = (w / aspectRatio);
                
            }
            
            BufferedImage currentImage = new BufferedImage((int)w, (int)h, BufferedImage.TYPE_INT_ARGB);
            Graphics g = currentImage.createGraphics();         
            // Hides the crosshair and rebuilds bounds and curve pixels so the export shows no
            // cursor and uses fresh points.
            mousein = false;
            doUpdateCurves = true;
            findBounds();
            updateCurves();
            paintComponent(g, new Dimension((int)w, (int)h));
            if (!ImageIO.write(currentImage, type, new File(fn))) {
                throw new IOException("No image writer for " + type);
            }
            
            
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            printing = false;
            doUpdateCurves = true;
            repaint();
        }
        
        
    }
    
    /**
     * Creates a one-page PDF as wide as an A4 page, with the height taken from the aspect ratio
     * and zero margins. The component paints through a Graphics2D from the PDF library, so the
     * output is vector shapes. Double buffering is off while painting and restored in the finally
     * block. Any failure is printed and rethrown as IOException after the stream is closed.
     */
    private void createPDF(String fn) throws IOException {
        
        setDoubleBuffered(false);
        float w = PageSize.A4.getWidth();
        double thisAspectRatio = aspectRatio;
        
        if (aspectRatio == 0) {
            thisAspectRatio = (double)getWidth()/getHeight();
        }
        
        float h = (float)(w / thisAspectRatio);

        Document document = new Document(new Rectangle(0, 0, w, h), 0, 0, 0, 0);
        FileOutputStream out = null;
            
        try
        {
            
            
            out = new FileOutputStream(fn);
            PdfWriter writer = PdfWriter.getInstance(document, out);
            
            document.open();
            
            PdfContentByte cb = writer.getDirectContent();

            Graphics2D g2 = cb.createGraphicsShapes(w,h);
            
            mousein = false;
            doUpdateCurves = true;
            findBounds();
            updateCurves();
            paintComponent(g2,new Dimension((int)w, (int)h));

            // The graphics must be disposed before the document is closed so all drawn shapes are
            // written to the page.
            g2.dispose();

            cb.sanityCheck();
            
            document.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new IOException(e.toString());
        }
        finally
        {
            if (out != null) {
                out.close();
            }
            doUpdateCurves = true;
            setDoubleBuffered(true);
        }
        
    }
        
    
   
    /**
     * Shows the system print dialog and prints only if the user confirms; the drawing itself
     * happens in print.
     */
    public void startPrint() {
        
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
             
            
            job.setPrintable(this);

            doUpdateCurves = true;
            mousein = false;
            boolean doPrint = job.printDialog();
  
            if (doPrint) {
                job.print();
            }
            doUpdateCurves = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only page 0 exists. Drawing starts at the imageable origin, with the width set to the
     * imageable width and the height from the aspect ratio: for an imageable width of 468 and an
     * 800x400 component, 468x234.
     */
    public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        if (page > 0) {
            return NO_SUCH_PAGE;
        }
        setDoubleBuffered(false);
        double thisAspectRatio = aspectRatio;
        if (aspectRatio == 0) {
            thisAspectRatio = (double)getWidth()/getHeight();
        }
        Graphics2D g2d = (Graphics2D)g;
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        System.out.println((int)pf.getImageableWidth()+" "+(int)(pf.getImageableWidth()/thisAspectRatio));
        findBounds();
        updateCurves();
        paintComponent(g, new Dimension((int)pf.getImageableWidth(), (int)(pf.getImageableWidth()/thisAspectRatio)));
        setDoubleBuffered(true);
        return PAGE_EXISTS;
    }
    
    /**
     * Counts prepared series in data, which stays null until the first updateBuf.
     */
    public int getDataSize() {
        return data == null ? 0 : data.size();
    }
    
    
   
    private boolean zoom = true;  
    /**
     * Slope subtracted from y in fold, scaled by each point's distance in x from the earliest x of
     * all series.
     */
    private double trend;
    
    /**
     * Each widget below is created in initComponents.
     */
    private ArrayList[] curveBuffers;
    
    private JButton advTools;
    private JScrollBar hSb;
    private JSpinner hZoom;
    private JLabel title;
    private JPanel toolbar;
    private JPanel toolbarChild;
    private JScrollBar vSb;
    private JSpinner vZoom;
    private JPanel zoomTabs;
    
    
    
    /**
     * Stored and a repaint requested; the drawing code shown here does not read it.
     */
    public void setShowDate(boolean show) {
        showDate = show;
        repaint();
    }
    
    /**
     * Returns the stored raw array of the first series with that name, not a copy; null when the
     * name is unknown or the lists are missing.
     */
    public double[][] getData(String name) {
        if (props == null) {
            return null;
        }
        if (plotData == null) {
            return null;
        }

        for (int i=0; i<props.size(); i++) {
            if (props.get(i).name.equals(name)) {
                return plotData.get(i);
            }
        }
        return null;
    }

    /**
     * Index-based access to the raw array; the index must be inside plotData.
     */
    public double[][] getData(int index) {
        return plotData.get(index);
    }

    public final double[][] getCurve(int index) {
        return curves.get(index);
    }

    /**
     * Skips curves without properties; returns the first curve whose name matches, or null.
     */
    public final double[][] getCurve(String name) {
        if (xyCurvesProps == null) {
            return null;
        }
        for (int i=0; i<xyCurvesProps.size(); i++) {
            if (xyCurvesProps.get(i) != null) {
                
                if (xyCurvesProps.get(i).getName().equals(name)) {
                    return curves.get(i);
                }
            }
        }
        return null;
    }

    
    /**
     * Deep copy of the first matching raw series. The row width comes from the first row, so all
     * rows are expected to have that width. A null series gives null.
     */
    public double[][] copyData(String name) {
        for (int i=0; i<props.size(); i++) {
            if (props.get(i).name.equals(name)) {
                double[][] source = plotData.get(i);

                if (source == null) {
                    return null;
                }

                double[][] copy = new double[source.length][source[0].length];
                for (int j=0; j<source.length; j++) {
                    for (int k=0; k<source[j].length; k++) {
                        copy[j][k] = source[j][k];
                    }
                }
                return copy;
            }
        }
        return null;
    }
   
    /**
     * Null or empty input adds nothing and returns null. Each point is packed into a matrix row
     * whose width comes from the first point; a shorter point leaves zeros in its remaining
     * columns.
     */
    public DataProp addData(ArrayList<double[]> dataPoints, String name) {
        
        if (dataPoints == null || dataPoints.size() == 0) {
            return null;            
        }
        
        double[][] dataP = new double[dataPoints.size()][dataPoints.get(0).length];
        
        for (int i=0; i<dataPoints.size(); i++) {
            for (int j=0; j<dataPoints.get(i).length; j++) {
                dataP[i][j] = dataPoints.get(i)[j];
            }
        }

        DataProp prop = addData(dataP, name);
        
        
        doUpdateCurves = true;
            
                
        return prop;

        
    }

   

    /**
     * Adds the series with an empty name, which getData(String) can still look up.
     */
    public DataProp addData(double[][] dataPoints) {
    	return addData(dataPoints,"");
    }

    /**
     * updateBuf must run before fold, because fold writes into data by the same indices as
     * plotData and needs a row for the new series. findBounds runs again after folding so bounds
     * reflect the folded x and the shifted y. Returns the new property, or null if any step threw.
     */
    public DataProp addData(double[][] dataPoints, String name) {

        try {
             plotData.add(dataPoints);
           
            DataProp prop = new DataProp(name); 
            props.add(prop);
         
            updateBuf();
            findBounds();
            mousein = false;
            fold();            
            doUpdateCurves = true;
            findBounds();
            
            repaint();
            
            return prop;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same sequence as the named variant but keeps the caller's property object and lets
     * exceptions reach the caller.
     */
    public DataProp addData(double[][] dataPoints, DataProp prop) {
        
         plotData.add(dataPoints);
            
        props.add(prop);

            updateBuf();
            findBounds();
            mousein = false;
            
            fold();
            
            

            doUpdateCurves = true;
            
            
            findBounds();
            
            
            repaint();
            return prop;
         
    }

    /**
     * pars holds centre x, centre y, the two semi-axes and a rotation in radians. 1000 samples run
     * over 0 to 2π plus 0.01, so the outline slightly overlaps itself and closes. Each sample
     * rotates (a cos t, b sin t) by phi about the centre: for {0,0,2,1,0} and t = 0 the point is
     * (2,0). Null pars adds nothing.
     */
    public CurveProp addEllipse(double[] pars) {
                
        	if (pars == null) {
        		return null;
        	}
            final int points=1000;
            final double extra=0.01;
            final double tstep = (2*Math.PI+extra)/points;
            
            double[][] curve = new double[points][2];
            
            double xc = pars[0];
            double yc = pars[1];
            double a = pars[2];
            double b = pars[3];
            double phi = pars[4];
            
            int i = 0;
            for (double t=0; t<2*Math.PI+extra; t += tstep) {
                double x = a*Math.cos(t);
                double y = b*Math.sin(t);
                
                curve[i][0] = xc + x*Math.cos(phi) - y*Math.sin(phi);
                curve[i][1] = yc + x*Math.sin(phi) + y*Math.cos(phi);
                
                i++;
            }

        return addCurve(curve);
        
        
   
    }
    
    
    /**
     * Defaults: no name, automatic colour, width 1, solid stroke.
     */
    public CurveProp addCurve(double[][] curve) {
        return addCurve(curve,null,null,null,1f,CurveProp.SOLID);
    }
    
    public CurveProp addCurve(double[][] curve, String name) {
        return addCurve(curve,name,null,null,1f,CurveProp.SOLID);
    }
    
    
    public CurveProp addCurve(double[][] curve, String name, float width) {
        return addCurve(curve,name,null,null,width,CurveProp.SOLID);
    }
  
    
    public CurveProp addCurve(double[][] curve, String name, Color color) {
        return addCurve(curve,name,color,null,1f,CurveProp.SOLID);
    }
     
    
    
    public CurveProp addCurve(double[][] curve,String name,Color color,Color cycleTo, float strokeWidth,int strokeType) {
        
        return addCurve(curve,new CurveProp(name,color,cycleTo,strokeWidth,strokeType));
        
        
    }
    
  
    
    /**
     * The curve and its property are appended at the same index. As with addData, updateBuf and
     * fold run between two findBounds calls, so the bounds include the new curve's y, and its x
     * when unfolded.
     */
    public CurveProp addCurve(double[][] curve,CurveProp prop) {
        
          curves.add(Utils.copy(curve));
          xyCurvesProps.add(prop);
          
          doUpdateCurves=true;
          updateBuf();
          findBounds();
          
          resetZoom();
          
          
          mousein = false;
          fold();
          

          doUpdateCurves=true;
          findBounds();
          
          repaint();
          
          return prop;
          
          
    }
    

    public CurveProp addHistogram(double[][] curve) {

        
        return addHistogram(curve,null,null,null,1f,CurveProp.SOLID);
    }

    /**
     * Turns each bin into a flat step by emitting the bin start and start plus the bin width at
     * the same height. Bins at x 0 and 1 with heights 3 and 5 become (0,3), (1,3), (1,5), (2,5).
     * The width comes from the first two bins, so at least two rows are needed, and each row must
     * have three columns.
     */
    public CurveProp addHistogram(double[][] curve,String name,Color color,Color cycleTo, float strokeWidth,int strokeType) {

        double[][] curve2 = new double[curve.length*2][3];

        double binWidth = curve[1][0]-curve[0][0];

        for (int i=0; i<curve.length; i++) {

            curve2[i*2][0] = curve[i][0];
            curve2[i*2][1] = curve[i][1];
            curve2[i*2][2] = curve[i][2];
            curve2[i*2+1][0] = curve[i][0]+binWidth;
            curve2[i*2+1][1] = curve[i][1];
            curve2[i*2+1][2] = curve[i][2];

        }

        return addCurve(curve2,name,color,cycleTo,strokeWidth,strokeType);

    }

    /**
     * Removes curves, series and labels; settings such as ranges and fold period remain.
     */
    public void clear() {
            clearCurves();
            clearData();
            clearLabels();
    }

    /**
     * Also drops the vertical beam, since it belongs to the view of the removed curves.
     */
    public void clearCurves() {
        curves.clear();
        xyCurves.clear();          
        xyCurvesProps.clear();
        beam = -1;
        doUpdateCurves = true;
        repaint();
    }

    /**
     * Rebuilds the pixel points of every curve from the current window and box. The results
     * reflect the geometry stored by the most recent paint, so calls between paints use the last
     * drawn layout.
     */
    public void updateCurves() {
        
        
        xyCurves.clear();
        for (int i=0; i<curves.size(); i++) {
            
            xyCurves.add(getCurve(i, curves.get(i), xyCurvesProps.get(i)));
            
        }
        
    }
    
    /**
     * Copies x, y and, when present, a third error column into fresh three-column rows; series
     * without errors get 0. Copying raw values undoes any folding, so callers run fold afterwards.
     */
    public void updateBuf() {
        
        if (data == null) {
            data = new ArrayList();
        }
        data.clear();
        
        for (int i=0; i<plotData.size(); i++) {
        
            double[][] ds = new double[plotData.get(i).length][3];
            for (int j=0; j<plotData.get(i).length; j++) {
            
                ds[j][0] = plotData.get(i)[j][0];
                ds[j][1] = plotData.get(i)[j][1];
                if (plotData.get(i)[j].length > 2) {
                    ds[j][2] = plotData.get(i)[j][2];
                }
            
            }
            data.add(ds);
        
        }

        
        
    }
    
    
    /**
     * Keys and values are trimmed. Colours are six-digit hex without "#", so "FF0000" gives red.
     * Numeric parse errors are thrown to the caller. XRANGE and YRANGE are accepted but do not
     * change anything.
     */
    public void setProperty(String property, String value) {
        
        property = property.trim();
        value = value.trim();
        
        if (property.equals("XLABEL")) {
            setXLabel(value);    
        } else if (property.equals("YLABEL")) {
            setYLabel(value);    
        } else if (property.equals("FONTNAME")) {
            // Keeps the current sizes and changes only the family of both fonts.
            fontAxis  = new Font(value,Font.PLAIN,fontAxis.getSize());
            fontLabel = new Font(value, Font.BOLD,fontLabel.getSize());
        } else if (property.equals("XTICS")) {
            setXTics(Integer.valueOf(value));    
        } else if (property.equals("YTICS")) {
            setYTics(Integer.valueOf(value));
        } else if (property.equals("AXISFONT")) {
            int fontAxisSize = Integer.valueOf(value);
            fontAxis  = new Font(fontAxis.getFontName(),Font.PLAIN,fontAxisSize);
        } else if (property.equals("LABELFONT")) {
            int labelSize = Integer.valueOf(value);
            fontLabel = new Font(fontLabel.getFontName(), Font.BOLD, labelSize);
        } else if (property.equals("XRANGE")) {
            // ranges are not applied from parameters
        } else if (property.equals("YRANGE")) {
            // ranges are not applied from parameters
        } else if (property.equals("ASPECTRATIO")) {
            setAspectRatio(Double.valueOf(value));
        } else if (property.equals("BACKGROUND")) {
            setBackground(Color.decode("#"+value));
        } else if (property.equals("BOXCOLOR")) {
            setBoxColor(Color.decode("#"+value));
        } else if (property.equals("SYMMETRICY")) {
            setSymmetric(Boolean.valueOf(value));
        } else if (property.equals("ZEROLINE")) {
            setZeroLine(Boolean.valueOf(value));
        } else if (property.equals("XLOG")) {
            setXLog(Boolean.valueOf(value));
        }
        

        // Series keys look like DATA0.COLOR or DATA2.SIZE; the index is the series position, and
        // these checks run after the general keys whatever matched there.
        if (data != null) {
            for (int i=0; i<data.size(); i++) {    
                String name = "DATA"+i;
            
                if (property.equals(name+".COLOR")) {
                    props.get(i).color = Color.decode("#"+value);
                }
                if (property.equals(name+".SIZE")) {
                    props.get(i).size = Integer.valueOf(value);
                }
                
                System.out.println(getClassString());

            }
        }
        // Curve keys look like CURVE0.COLOR, .WIDTH, .STROKE or .YSCALE; YSCALE multiplies the
        // curve's y values in getCurve.
        if (xyCurvesProps != null) {
            for (int i=0; i<xyCurvesProps.size(); i++) {
                
                String name = "CURVE"+i;
                CurveProp cp = xyCurvesProps.get(i);
                      
                if (property.equals(name+".COLOR")) {
                    cp.setColor(Color.decode("#"+value));
                } else if (property.equals(name+".WIDTH")) {
                    cp.setStrokeWidth(Float.valueOf(value));
                } else if (property.equals(name+".STROKE")) {
                    cp.setStrokeType(value);
                } else if (property.equals(name+".YSCALE")) {
                    cp.setScaling(Double.valueOf(value));
                }

            }
        }
        
        
        
    }

    public String getClassString() {
        return plotClass;
    }
    
    public void setClassString(String pc) {
        plotClass = pc;
    }
    
    
    
    /**
     * Convenience overload taking a path string.
     */
    public void readParameters(String fn) throws FileNotFoundException, IOException {
        readParameters(new File(fn));
    }
    
    
    
    // the file holds alternating key and value lines
    public void readParameters(File f) throws FileNotFoundException, IOException {
        
        // A missing file is ignored without any message or change.
        if (!f.exists()) {
            return;
        }
        
        
        System.out.println(f.getName());
        
          BufferedReader br = new BufferedReader(new FileReader(f));

          String line;

          // Painting stays locked until endUpdate, so the settings are applied in one redraw.
          beginUpdate();
          
          HashMap<String,String> map = new HashMap();
          
          // Reads a key line and then a value line; a trailing key without a value is dropped, and
          // a repeated key keeps its last value.
          while ((line = br.readLine()) != null) {

                line = line.trim();
                String value = br.readLine();
                if (value == null) {
                    break;
                }
                value = value.trim();

                map.put(line, value);
          }
        br.close();
        
        
        try {
            // The map's iteration order is unspecified, so properties are not applied in file
            // order. An exception ends the loop, and the remaining keys are skipped.
            for (String key:map.keySet()) {
                setProperty(key,map.get(key));
                
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
       endUpdate();
          
       repaint();
          
        
    }



   /**
    * Refolds with the new slope and rebuilds curve pixels, but does not recompute the bounds.
    */
   public void setTrend(double trend) {
        this.trend = trend;
        updateBuf();
        fold();
        updateCurves();
            
        repaint();
        
    }
    
    public double getTrend() {
        return trend;
    }


    
    
    /**
     * Rewrites data from plotData. When unfolded, x is kept and y becomes raw y plus the series
     * shift minus trend times (x minus the earliest x). When folded, the reference time is min +
     * phase times (max - min): for period 2, x from 0 to 10 and phase 0.25 it is 2.5, so x = 1
     * gives (1 - 2.5) % 2 = -1.5, shifted to 0.5, and a phase of 25 percent. The error column is
     * left as updateBuf wrote it.
     */
    public void fold() {
        
        double tmin = 1e10;
        for (int i=0; i<plotData.size(); i++) {
            for (int j=0; j<plotData.get(i).length; j++) {
                tmin = Math.min(tmin,plotData.get(i)[j][0]);
            }
        }
        
        if (foldPeriod < 0) {
            for (int i=0; i<plotData.size(); i++) {
                for (int j=0; j<plotData.get(i).length; j++) {
                        double time = plotData.get(i)[j][0];
                        data.get(i)[j][0] = time;
                        data.get(i)[j][1] = plotData.get(i)[j][1] + props.get(i).vshift - trend*(time-tmin);
                }
            }
        } else {
        
            double minT = min(plotData);
            double maxT = max(plotData);
          
            for (int i=0; i<plotData.size(); i++) {
            
            
                for (int j=0; j<plotData.get(i).length; j++) {
                
                     double Tc = phase*(maxT-minT)+minT;
                     double t = (plotData.get(i)[j][0]-Tc) % foldPeriod;

                
                
                    // Java's % keeps the sign of the dividend, so negative remainders are moved
                    // into 0..period.
                    if(t<0){ t+=foldPeriod;}
                    else if(t>foldPeriod){ t-=foldPeriod;}
               
                    double time = plotData.get(i)[j][0];
                    data.get(i)[j][0] = t/foldPeriod*100;
                    data.get(i)[j][1] = plotData.get(i)[j][1] + props.get(i).vshift - trend*(time-tmin);
                }
            }
        }
    }
   
   
   /**
    * Shown in the toolbar row between the zoom spinners and the tools button.
    */
   public void setTitle(String tit) {
       title.setText(tit);
   }
    
    /**
     * Stores the colour used to fill the plot box; no repaint is requested.
     */
    public void setBackground(Color bg) {
        background = bg;
    }
    
    public Color getBackground() {
        return background;
    }

    public void setBoxColor(Color color) {
        boxColor = color;
    }

    public Color getBoxColor() {
        return boxColor;
    }

    /**
     * Screen painting uses the component's current size.
     */
    @Override
    public void paintComponent(Graphics g) {
        paintComponent(g,null);
    }

    /**
     * Shared by screen painting, image export, PDF and printing; d is the target size and is null
     * for the screen. With an aspect ratio, the height is derived from the width. Margins are
     * computed from font metrics before anything is drawn, then the window is taken from the
     * scroll bars.
     */
    public void paintComponent(Graphics g, Dimension d) {
        
        if (locked) {
            return;
        }
        if (doUpdateCurves) {
            updateCurves();
 
        }
        
        Graphics2D g2 = (Graphics2D)g;
        super.paintComponent(g);
            
        if (d == null) {
            d = getSize();
        }
        if (aspectRatio != 0) {
            d = new Dimension(d.width,(int)(d.width / aspectRatio));
        }
            
        g2.setColor(background);
        g2.fillRect(x1,y1,x2-x1,y2-y1);
            
            
            
        g2.setRenderingHints(renderHints);
        g2.setFont(fontAxis);    
         
        // The left margin fits eleven digits of axis-font text plus 15 px, leaving room for the y
        // tick labels and the rotated y label.
        x1 = g2.getFontMetrics().stringWidth("00000000000")+15;
       
        if (!printing) {
            // The right margin is 20 px on screen and 8 percent of the width when printing.
            x2 = d.width - 20;
        } else {
            x2 = d.width-(int)(0.08*d.width);
        }

        g2.setFont(fontLabel);
        y1 = 5;
        
        
        if (!printing) {
            // On screen, the bottom margin leaves two label-font lines, 30 px and the toolbar
            // height; when printing there is no toolbar, so three label-font lines are left.
            y2 = d.height-30-g2.getFontMetrics().getHeight()*2-toolbar.getHeight();
        } else {
            y2 = d.height-g2.getFontMetrics().getHeight()*3;
        }
            
        g2.setFont(fontAxis);

        
        // drWidth drops only the left inset while drHeight drops both, matching the mapping
        // formulas, which add xn once and subtract yn on the bottom edge.
        drWidth = x2-x1-xn;
        drHeight = y2-y1-2*yn;
            
          
            if (data != null && data.size() != 0 || curves != null && curves.size() != 0) {
            

                if (xBounds == null || yBounds == null) {
                    findBounds();
                }
                
                hpos = hSb.getValue();
                vpos = vSb.getValue();
                hs = hSb.getVisibleAmount();
                vs = vSb.getVisibleAmount();
                
                
                // Example: x bounds 0 to 200, scroll value 20 and visible amount 40 give dx 80 and
                // a window of 40 to 120. y is measured from the top, so vpos 0 and amount 100 with
                // bounds -1 to 1 give yy1 1 and yy2 -1.
                dx = (hs/100.0)*(xBounds[1]-xBounds[0]);
                dy = (vs/100.0)*(yBounds[1]-yBounds[0]);

                xx1  = (hpos/100.0)*(xBounds[1]-xBounds[0]) + xBounds[0];
                xx2  = ((hpos+hs)/100.0)*(xBounds[1]-xBounds[0]) + xBounds[0];
                yy1 = -(vpos/100.0)*(yBounds[1]-yBounds[0]) + yBounds[1];
                yy2 = -((vpos+vs)/100.0)*(yBounds[1]-yBounds[0]) + yBounds[1];
                
                
                // Points first, curves over them, then the box, ticks and labels on top.
                drawData(g2);
                drawCurves(g2);
                drawBox(g2);
                drawLabels(g2);
                

                if (mousein) {
                    drawCurPos(g2);
                }
                
                if (warning != null && !warning.equals("")) {
                    drawWarning(g2,warning);
                }
                
            }  else {
                // no data selected
                drawWarning(g2,"No data selected");
                
            }
            
        }

    /**
     * Shows the string prepared by drawBox earlier in the same paint, in red below the box.
     */
    public final void drawCurPos(Graphics2D g2) {
              g2.setColor(Color.RED);

              g2.drawString(curPos, 10, y2+30);
    }

    /**
     * Draws a half-transparent grey rounded box 50 px inside the left and right box edges, at half
     * the box height, then restores full opacity and writes the text in black bold.
     */
    public final void drawWarning(Graphics2D g2, String warning) {
        AlphaComposite ac2 = java.awt.AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f); // .5 is somewhat transparent
            g2.setComposite(ac2);

            g2.setColor(java.awt.Color.GRAY);
            
            
            
            g2.fillRoundRect(x1+50,(y2-y1)/2-10,x2-x1-100,50,10,10);
            g2.setColor(java.awt.Color.DARK_GRAY);
            g2.setStroke(new BasicStroke(2));
            g2.drawRoundRect(x1+50,(y2-y1)/2-10,x2-x1-100,50,10,10);
            g2.setStroke(new BasicStroke(1));
            
            
            ac2 = java.awt.AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1);
            
            g2.setComposite(ac2);
            
            g2.setColor(Color.BLACK);
            g2.setFont(new Font("Sans Serif",Font.BOLD, 12));
            g2.drawString(warning,x1+70,(y2-y1)/2+20);
    }

    /**
     * The order of steps sets priority. Bounds come from the data first, seeded from the first
     * point of series 0 (which must exist), with y widened by each point's error, then from the
     * curves. Folding forces x to 0..100. customYScale, then xRange/yRange, override. A flat y
     * range is widened by 1 on each side (all y = 5 gives 4 to 6). Symmetric mode pads and
     * mirrors, and integer modes round outward last.
     */
    public void findBounds() {
        if (doUpdateCurves) {
            updateCurves();
        }

        xBounds[0] = Double.MAX_VALUE;
        xBounds[1] = -Double.MAX_VALUE;
        yBounds[0] = Double.MAX_VALUE;
        yBounds[1] = -Double.MAX_VALUE;

        if (data != null && data.size() != 0) {
            xBounds[0] = data.get(0)[0][0];
            xBounds[1] = data.get(0)[0][0];
            yBounds[0] = data.get(0)[0][1];
            yBounds[1] = data.get(0)[0][1];

            for (int i=0; i<data.size(); i++) {
                
                double[][] dataPoints = data.get(i);
                                
                for (int j=0; j<dataPoints.length; j++) {
                        xBounds[0] = Math.min(dataPoints[j][0], xBounds[0]);
                        yBounds[0] = Math.min(dataPoints[j][1]-dataPoints[j][2], yBounds[0]);
                        xBounds[1] = Math.max(dataPoints[j][0], xBounds[1]);
                        yBounds[1] = Math.max(dataPoints[j][1]+dataPoints[j][2], yBounds[1]);
                }
            }
        }
        
        
        // Curves always widen y, but widen x only when unfolded, because folded x is fixed to the
        // phase range.
        if (curves != null) {
        
            for (int j=0; j<curves.size(); j++) {
                
                double[][] curve = curves.get(j);
                if (curve == null) {
                    continue;
                }

               for (int i=0; i<curve.length; i++) {

                   
                   if (foldPeriod < 0) {
                    	xBounds[0] = Math.min(curve[i][0], xBounds[0]);
                        xBounds[1] = Math.max(curve[i][0], xBounds[1]);
                   }
                    
                    
                    yBounds[0] = Math.min(curve[i][1], yBounds[0]);
                    yBounds[1] = Math.max(curve[i][1], yBounds[1]);
               }
            }
        }
        
        if (foldPeriod < 0) {
            
        } else {
            xBounds[0] = 0.0;
            xBounds[1] = 100.0;
            // Writes 100 into the caller's xRange array, so a stored x range ends at 100 phase
            // while folded.
            if (xRange != null) {
                xRange[1] = 100;
            }            
        }
        
        if (customYScale > 0) {
            yBounds[0] = -customYScale;
            yBounds[1] = customYScale;
        }
        
        if (xRange != null) {
            if (!Double.isNaN(xRange[0])) {
                xBounds[0] = xRange[0];
            }
            if (!Double.isNaN(xRange[1])) {
                xBounds[1] = xRange[1];
            }
        }
        
        if (yRange != null) {
            if (!Double.isNaN(yRange[0])) {
                yBounds[0] = yRange[0];
            }
            if (!Double.isNaN(yRange[1])) {
                yBounds[1] = yRange[1];
            }
        }
        
      
        
        if (Math.abs(yBounds[1]-yBounds[0]) < 1e-10) {
            yBounds[0] = yBounds[0]-1;
            yBounds[1] = yBounds[1]+1;
        }

        // Example: y from -1 to 3 has span 4 and padding 0.2, giving -1.2 to 3.2, and is then
        // mirrored to -3.2 to 3.2.
        if (symmetric) {
            double yspan = yBounds[1] - yBounds[0];
            yBounds[0] = yBounds[0] - ypad*yspan;
            yBounds[1] = yBounds[1] + ypad*yspan;

        yBounds[0] = -Math.max(Math.abs(yBounds[0]),Math.abs(yBounds[1]));
        yBounds[1] = -yBounds[0];
        }
        
        if (intX) {
            xBounds[0] = Math.floor(xBounds[0]);
            xBounds[1] = Math.ceil(xBounds[1]);
        }
        if (intY) {
            yBounds[0] = Math.floor(yBounds[0]);
            yBounds[1] = Math.ceil(yBounds[1]);
        }
        if (doUpdateCurves) {
            updateCurves();
        }
    }
    
    /**
     * Also changes tick layout in drawBox, which counts symmetric ticks outward from zero.
     */
    public void setSymmetric(boolean sym) {
        this.symmetric = sym;
        doUpdateCurves = true;
        findBounds();
        repaint();
    }
    
    /**
     * Removes the first series with that name from data, plotData and props together so their
     * indices stay aligned. An unknown name changes nothing.
     */
    public void removeData(String dataName) {
      if (data != null) {
            for (int i=0; i<data.size(); i++) {
                if (props.get(i) != null) {
                    
                    if (props.get(i).name.equals(dataName)) {
                       data.remove(i);
                       plotData.remove(i);
                       props.remove(i);
                       
                  
                       findBounds();
                       repaint();
    
                       
                       return;
                    }
            
                }
            }
        }
    }
    
    /**
     * -1 means the last series; other indices must be in range.
     */
    public void removeData(int i) {
        if (data != null) {
            if (i == -1) {
                i = data.size()-1;
            }
            data.remove(i);
            plotData.remove(i);
            props.remove(i);

            System.out.println("SIZE: "+data.size()+" "+props.size());

            findBounds();
            repaint();
        }
    
    }

    /**
     * Removes the first curve with that name from all three curve lists so indices stay aligned.
     */
    public void removeCurve(String dataName) {
        for (int i=0; i<curves.size(); i++) {
            if (xyCurvesProps.get(i) != null) {
                if (xyCurvesProps.get(i).getName().equals(dataName)) {
                   curves.remove(i);
                   xyCurvesProps.remove(i);
                   xyCurves.remove(i);
                   doUpdateCurves=true;
                              
                   findBounds();
                   repaint();

                   return;
                }   
            }
        }
    }
    
    /**
     * -1 means the last curve; the call is ignored when there are no curves.
     */
    public void removeCurve(int i) {
        if (curves != null && curves.size() > 0) {
            if (i == -1) {
                i = curves.size()-1;
            }            
            curves.remove(i);
            xyCurves.remove(i);
            xyCurvesProps.remove(i);
           
            findBounds();
            repaint();
        }
    }

    public boolean getZeroLine() {
        return zeroLine;
    }
    
    public void setZeroLine(boolean zl) {
        zeroLine = zl;
        repaint();
    }
    
    public boolean getSymmetric() {
        return symmetric;
    }

    /**
     * Builds a two-element range; pass NaN for a side that should stay automatic.
     */
    public void setXRange(double x1, double x2) {
        setXRange(new double[] {x1,x2});
    }

    public void setYRange(double y1, double y2) {
        setYRange(new double[] {y1,y2});
    }
    
    /**
     * Stores the array itself, so later changes to it, including findBounds writing 100 when
     * folded, are shared with the caller.
     */
    public void setXRange(double[] xr) {
        xRange = xr;
        findBounds();
        resetZoom();
        doUpdateCurves = true;
        findBounds();
        repaint();
    }
    
    
    /**
     * Same as setXRange for y; NaN sides stay automatic.
     */
    public void setYRange(double[] yr) {
        yRange = yr;
        findBounds();
        resetZoom();
        doUpdateCurves = true;
        findBounds();
        repaint();
    }

    public double[] getXRange() {
        return xRange;
    }
    
    public double[] getYRange() {
        return yRange;
    }
    
    /**
     * Smallest x over all series, or 0.0 for an empty list; the first series must have at least
     * one row.
     */
    public double min(ArrayList<double[][]> d) {
        if (d.size() <= 0) {
            return 0.0;
        }
        double m = d.get(0)[0][0];
        for (int i=0; i<d.size(); i++) {
            for (int j=0; j<d.get(i).length; j++) {
                m = Math.min(m,d.get(i)[j][0]);
            }
        }
        return m;
    }
    
    /**
     * Largest x over all series, with the same empty-list rule as min.
     */
    public double max(ArrayList<double[][]> d) {
        if (d.size() <= 0) {
            return 0.0;
        }
        
        double m = d.get(0)[0][0];
        for (int i=0; i<d.size(); i++) {
            for (int j=0; j<d.get(i).length; j++) {
                m = Math.max(m,d.get(i)[j][0]);
            }
        }
        return m;
    }

    /**
     * Inclusive on both ends; callers pass the lower limit as v1.
     */
    private boolean range(double v, double v1, double v2) {
        return  (v <= v2 && v >= v1);
    }

    /**
     * Values of 1 or more get no decimals. Smaller values get as many decimals as the integer part
     * of -log10(v): 0.02 gives about 1.70, so one decimal.
     */
    private String formatLog(double v) {
        if (v >= 1) {
            return String.format("%.0f",v);
        } else {
            int nd = (int)-Math.log10(v);
            return String.format("%."+nd+"f",v);
        }
    }
    

    /**
     * The major step is the full span divided by (xdivs times hzoom), so about xdivs ticks stay in
     * view when zoomed: bounds 0 to 100, 5 divisions and zoom 2 give a step of 10 over a 50-wide
     * window. Candidates are tried from the lower bound, up to 1000, and only those inside the
     * window are drawn. Decimal places follow the visible tick spacing.
     */
    private final void drawBox(Graphics2D g2) {
           
        g2.setColor(boxColor);
        
        g2.setStroke(boxStroke);
        g2.drawRect(x1,y1,x2-x1,y2-y1);
        g2.setStroke(tickStroke);
        
        double dxlab = (xBounds[1]-xBounds[0])/(xdivs*hzoom);
        
        double hs = hSb.getVisibleAmount();
        double vs = vSb.getVisibleAmount();
        
        double dx = (hs/100.0)*(xBounds[1]-xBounds[0]);
        double dy = (vs/100.0)*(yBounds[1]-yBounds[0]);
        
        
                   
           
            String numOfDigits = "2";
            
          // More than 0.01 per division gets 2 decimals, then 3, 4, and 6 for anything at or below
          // 0.0001.
          if(Math.abs((xx2-xx1)/xdivs) > 1e-2){
               numOfDigits = "2";
            }else if(Math.abs((xx2-xx1)/xdivs) > 1e-3){
               numOfDigits = "3";
            }else if(Math.abs((xx2-xx1)/xdivs) > 1e-4){
               numOfDigits = "4";
            }else{
                numOfDigits = "6";
            }
            
            ArrayList<Double> tics = new ArrayList();
            
            if (intX) {
                dxlab = Math.ceil(dxlab);
                numOfDigits = "0";
            }
       
            for (int i=0; i<1000; i++) {
                double x = i*dxlab + xBounds[0];
                
                String lab = "";
                double xlab=0;
                if (xlog) {
                    // In log mode, candidate positions are the integers -10 upward, treated as
                    // exponents.
                    x = i-10;
                }
                if (range(x,xx1,xx2)) {
                    double xx = (x-xx1)*(drWidth/dx) + xn+x1;
                    xlab = x;
                    lab = String.format("%."+numOfDigits+"f",xlab);
                    if (xlog) {
                        xlab = Math.pow(10, xlab);
                        lab = formatLog(xlab);
                    }
                    
                    tics.add(xx);
                    
                    int sw = g2.getFontMetrics().stringWidth(lab);
                    g2.drawString(lab,(int)(xx-sw/2),y2+15);
                    g2.drawLine((int)xx,y2,(int)xx,y2-6);
                    g2.drawLine((int)xx,y1,(int)xx,y1+6);
                }
            }
            
            // Each interval between neighbouring major ticks gets smallTics - 1 short marks; with
            // 5 that is 4 marks. Log modes skip them.
            final int smallTicsX = smallTics;
                        
            for (int i=0; i<tics.size()-1; i++) {
                for (int j=1; j<smallTicsX; j++) {
                    double xx = 0;
                    if (xlog) {
                        break;
                    }
                    xx = tics.get(i)+j*(tics.get(i+1)-tics.get(i))/smallTicsX;
                    g2.drawLine((int)xx,y2,(int)xx,y2-3);
                    g2.drawLine((int)xx,y1,(int)xx,y1+3);

                }
            }
            String lab;
            double ylab; 
            
            double maxWidth = 0;
            
            // Symmetric ticks are counted from zero in both directions, so zero is always a
            // candidate: bounds of plus and minus 3 with 6 divisions at zoom 1 give a step of 0.5.
            if (symmetric) {
                        
                    double dylab = Math.max(Math.abs(yBounds[1]), Math.abs(yBounds[0]))/(ydivs*vzoom);
                
                    numOfDigits = "2";
                    if(Math.abs((yy2-yy1)/ydivs) > 1e-2){
                        numOfDigits = "2";
                    }else if(Math.abs((yy2-yy1)/ydivs) > 1e-3){
                        numOfDigits = "3";
                    }else if(Math.abs((yy2-yy1)/ydivs) > 1e-4){
                        numOfDigits = "4";
                    }else{
                        numOfDigits = "6";
                    }
                    if (intY) {
                        dylab = Math.ceil(dylab);
                        numOfDigits = "0";

                    }
                    tics.clear();
                    for (int i=0; i<1000; i++) {
                        double y = i*dylab;
                
                        double yy; 
                        if (ylog) {
                            y = i-10;
                        }
                        if (range(y, yy2, yy1)) {
                        
                            yy = -(y-yy2)*(drHeight/dy) - yn +y2;
                            
                            ylab = y;
                            lab = String.format("%."+numOfDigits+"f",ylab);
                            
                             tics.add(yy);
                            
                            if (ylog) {
                                ylab = Math.pow(10, ylab);
                                lab = formatLog(ylab);
                            }

                            int sw = g2.getFontMetrics().stringWidth(lab);
                            
                            maxWidth = Math.max(maxWidth,sw);
                            g2.drawString(lab,x1-sw-10,(int)yy+fontAxis.getSize()/2);
                            g2.drawLine(x1,(int)yy,x1+6,(int)yy);
                            g2.drawLine(x2,(int)yy,x2-6,(int)yy);
                        }
                    }
                
                    for (int i=0; i<1000; i++) {
                        double y = -(i*dylab);
                
                        double yy; 
                        if (ylog) {
                            y = i-10;
                        }
                        if (range(y, yy2, yy1)) {
                        
                            yy = -(y-yy2)*(drHeight/dy) - yn +y2;
                            tics.add(yy);
                            ylab = y;
                             
                            lab = String.format("%."+numOfDigits+"f",ylab);
                            if (ylog) {
                                ylab = Math.pow(10, ylab);
                                lab = formatLog(ylab);
                            }
                            int sw = g2.getFontMetrics().stringWidth(lab);
                            maxWidth = Math.max(maxWidth,sw);
                            // The downward loop starts at zero again, so its first label is
                            // skipped to avoid writing "0" twice; the tick marks are still drawn.
                            if (i != 0) {
                                g2.drawString(lab,x1-sw-10,(int)yy+fontAxis.getSize()/2);
                            }
                            
                            g2.drawLine(x1,(int)yy,x1+6,(int)yy);
                            g2.drawLine(x2,(int)yy,x2-6,(int)yy);
                        }
                    }
                    
                    final int smallTicsY = smallTics;
                    
                    for (int i=0; i<tics.size()-1; i++) {
                        for (int j=1; j<smallTicsY; j++) {
                            double yy = 0;
                            if (ylog) {
                                break;
                            }
                            yy = tics.get(i)+j*(tics.get(i+1)-tics.get(i))/smallTicsY;
                            g2.drawLine(x1,(int)yy,x1+3,(int)yy);
                            g2.drawLine(x2,(int)yy,x2-3,(int)yy);

                        }
                    }
            } else {
                
            
                
                    // Non-symmetric ticks start at the lower y bound with a step of the full span
                    // divided by (ydivs times vzoom).
                    double dylab = (yBounds[1]-yBounds[0])/(ydivs*vzoom);
                    tics.clear();
                    
                    
                    
                    numOfDigits = "2";
                    if(Math.abs((yy2-yy1)/ydivs) > 1e-2){
                        numOfDigits = "2";
                    }else if(Math.abs((yy2-yy1)/ydivs) > 1e-3){
                        numOfDigits = "3";
                    }else if(Math.abs((yy2-yy1)/ydivs) > 1e-4){
                        numOfDigits = "4";
                    }else{
                        numOfDigits = "6";
                    }

                    if (intY) {
                        dylab = Math.ceil(dylab);
                        numOfDigits = "0";

                    }
                    
                    for (int i=0; i<1000; i++) {
                        double y = i*dylab+yBounds[0];
                        double yy;
                        if (ylog) {
                            y = i-10;
                        }
                        if (range(y,yy2,yy1)) {
                            yy = -(y-yy2)*(drHeight/dy) - yn +y2;
                            tics.add(yy);
                
                            ylab = y;
                            
                            lab = String.format("%."+numOfDigits+"f",ylab);
                            if (ylog) {
                                ylab = Math.pow(10, ylab);
                                lab = formatLog(ylab);
                            }
                            int sw = g2.getFontMetrics().stringWidth(lab);
                            maxWidth = Math.max(maxWidth,sw);
                            
                            g2.drawString(lab,x1-sw-10,(int)yy+fontAxis.getSize()/2);
                            g2.drawLine(x1,(int)yy,x1+6,(int)yy);
                            g2.drawLine(x2,(int)yy,x2-6,(int)yy);
                        }
                    }
                    
                    final int smallTicsY = smallTics;
                    for (int i=0; i<tics.size()-1; i++) {
                        for (int j=1; j<smallTicsY; j++) {
                            double yy = 0;
                            if (ylog) {
                                break;
                            }
                            yy = tics.get(i)+j*(tics.get(i+1)-tics.get(i))/smallTicsY;
                            g2.drawLine(x1,(int)yy,x1+3,(int)yy);
                            g2.drawLine(x2,(int)yy,x2-3,(int)yy);

                        }
                    }
            }    

                g2.setFont(fontLabel);
               
                // A folded plot always labels the x axis "Phase" in place of xlabel.
                if (foldPeriod > 0) {
                    g2.drawString("Phase",(x2-x1-g2.getFontMetrics().stringWidth("Phase"))/2+x1,y2+(int)(g2.getFontMetrics().getHeight()*2.25));
                } else {
                    g2.drawString(xlabel,(x2-x1-g2.getFontMetrics().stringWidth(xlabel))/2+x1,y2+(int)(g2.getFontMetrics().getHeight()*2.25));
                }

                // The y label is rotated by -90 degrees around its anchor, 25 px left of the
                // widest tick label but no closer than 10 px to the edge. Adding half its width to
                // the anchor's y centres the rotated text on the box. The saved transform is
                // restored afterwards.
                AffineTransform saved = g2.getTransform();
                double xLab = Math.max(x1-maxWidth-25,10);
                double yW = g2.getFontMetrics().stringWidth(ylabel)/2;
                double yLab = (y2-y1)/2+y1+yW;
           
                
                AffineTransform at = new AffineTransform(g2.getTransform());
                at.rotate(-Math.PI/2,xLab,yLab);
                g2.setTransform(at);
                g2.drawString(ylabel,(int)xLab,(int)yLab);
                
                g2.setTransform(saved);
                
                g2.setFont(fontAxis);   
                
                if (mousein) {
                    g2.setColor(Color.GRAY);
                    g2.setStroke(pointStroke);
                    g2.drawLine(x1,ymouse,x2,ymouse);
                    g2.drawLine(xmouse,y1,xmouse,y2);
                    // Inverts the x mapping: with x1 100, xn 10, drWidth 500 and a window of 0 to
                    // 50, a cursor at 360 reads (250 / 500) times 50 = 25.
                    double xx = (xmouse-x1-xn)/drWidth*(xx2-xx1) + xx1;
                    double yy = yy1 - (ymouse-y1-yn)/drHeight*(yy1-yy2);
                    if (xlog) {
                        curPos = String.format("%.2f, %.2f",Math.pow(10, xx),yy);
                    } else {
                        curPos = String.format("%.6f, %.6f",xx,yy);

                    }
                   
                    // Passes the cursor x to the linked plot as its beam; -1 is sent when the
                    // cursor is outside, which clears that plot's beam.
                    if (synchronizeVertical != null) {
                       synchronizeVertical.setVerticalBeam(xx);
                   }
                } else {
                   if (synchronizeVertical != null) {
                        synchronizeVertical.setVerticalBeam(-1);
                   }
                   if (beam != -1) {
                       g2.setColor(Color.GRAY);
                       g2.setStroke(pointStroke);
                       // The beam uses the same x mapping as the data points.
                       double xbeam = (beam-xx1)*(drWidth/dx) + xn+x1;
                       g2.drawLine((int)xbeam,y1,(int)xbeam,y2);
                   }
                   
                    curPos="";
                }
              
            
    }
    
    
    /**
     * -1 removes the line; any other value is drawn at the next paint while the cursor is outside
     * the box.
     */
    public void setVerticalBeam(double b) {
        beam = b;
        repaint();
    }
    
    
    /**
     * Labels in drawing order, drawn on top of everything else.
     */
    private ArrayList<LabelProp> labels;
    
    /**
     * Outlines the box again with the current colour and stroke, then places each label. NORTH and
     * SOUTH prefixes centre it at the top or bottom, inset by its pad. WEST and EAST suffixes then
     * set x, and "x:y" replaces both with pixel coordinates. A position matching none of these
     * draws at pixel 0,0. Nothing is drawn while data is still null.
     */
    private void drawLabels(Graphics2D g2) {
        
        g2.drawRect(x1, y1, x2-x1, y2-y1);
        
        if (data == null) {
            return;
        }
        
              
        // draw labels
        
        for (int i=0; i<labels.size(); i++) {
            LabelProp lab = labels.get(i);
            String txt = lab.getText();
            
            g2.setFont(lab.getFont());
            g2.setColor(lab.getColor());
            int w = g2.getFontMetrics().stringWidth(txt);
            
            float x = 0;
            float y = 0;
            
            float pad = lab.getPad();
            
            
            
            if (lab.getPosition().startsWith(LabelProp.SOUTH)) {
                x = 0.5f*(x2-x1-w)+x1;
                y = y2-pad;
            } else if (lab.getPosition().startsWith(LabelProp.NORTH)) {
                x = 0.5f*(x2-x1-w)+x1;
                y = y1+pad;
            }
            
            if (lab.getPosition().endsWith("WEST")) {
                x = x1 + pad;
            } else if (lab.getPosition().endsWith("EAST")) {
                x = x2 - pad - w;
            }
            
            if (lab.getPosition().contains(":")) {
                String[] pos = lab.getPosition().split(":");
                x = Float.valueOf(pos[0]);
                y = Float.valueOf(pos[1]);
            }
            
            g2.drawString(txt, x, y);
        }
    }
    
    
    
    
    /**
     * A point is drawn only if its x and y are inside the visible window, so its error bar
     * vanishes with it. The bar ends are clamped to the box edges, and the circle has the series'
     * size in pixels, centred on the point.
     */
    private final void drawData(Graphics2D g2) {
              
            if (data == null) {
                return;
            }

            for (int i=0; i<data.size(); i++) {

                double[][] dataPoints = data.get(i);

                int pointSize = props.get(i).size;

                for (int j=0; j<dataPoints.length; j++) {
                         if (bounded(dataPoints[j],xx1,xx2,yy2,yy1)) {
                             
                             double x = (dataPoints[j][0]-xx1)*(drWidth/dx) + xn+x1;
                             double y = -(dataPoints[j][1]-yy2)*(drHeight/dy) - yn +y2;
                             double sig1 = -(dataPoints[j][1]-dataPoints[j][2]-yy2)*(drHeight/dy) - yn +y2;
                             double sig2 = -(dataPoints[j][1]+dataPoints[j][2]-yy2)*(drHeight/dy) - yn +y2;
                             sig1 = Math.min(sig1, y2);
                             sig2 = Math.max(sig2, y1);

                            if (i < props.size()) {
                                g2.setColor(props.get(i).color);
                            }
                            
                              if (!hideData) {
                                    g2.fillOval((int)x-pointSize/2, (int)y-pointSize/2, pointSize, pointSize);
                                    if (errorBars) {
                                        g2.drawLine((int)x,(int)sig1,(int)x,(int)sig2);
                                    }
                              }

                     }
                }
            }
            
            // The zero lines use the normal mapping with y = 0 and x = 0, and appear only when
            // zero lies inside the visible window.
            if (zeroLine) {
                if (0 >= yy2 && 0 <= yy1) {
                    g2.setColor(Color.BLACK);
                    g2.drawLine(x1,(int)((yy2*(drHeight/dy) - yn +y2)),x2,(int)((yy2*(drHeight/dy) - yn +y2)));
                }
                
                double xax = -xx1*(drWidth/dx) + xn+x1;
                
                if (0 <= xx2 && 0 >= xx1) {
                    g2.setColor(Color.BLACK);
                    g2.drawLine((int)xax,y1,(int)xax,y2);
                }
            }

            

        }

    /**
     * Rebuilds stale pixel points and then clears doUpdateCurves, which nothing else clears. One
     * path object is reused: reset after each curve. A point with NaN y or an x outside the box
     * pixels ends the current segment, and the next valid point starts a new one. hideLine skips
     * every curve, and an invisible property skips one.
     */
    private final synchronized void drawCurves(Graphics2D g2) {
        if (doUpdateCurves) {
            updateCurves();
            doUpdateCurves=false;
        }
        GeneralPath path = new GeneralPath();
        g2.setColor(Color.BLACK);
        
        if (hideLine) {
            return;
        }
        
        
        for (int j=0; j<xyCurves.size(); j++) {
            
            ArrayList<double[]> curve = xyCurves.get(j);
            CurveProp prop = xyCurvesProps.get(j);
            
            if (curve == null || !prop.visible) {
                continue;
            }

            
           if (prop.getColor() != null) {
               g2.setColor(prop.getColor());
           } else {
               g2.setColor(Color.BLACK);
           }
            
            
            g2.setStroke(prop.getStroke());

            
                int lasthole=0;
                boolean firstPoint = true;
                for (int i=0; i<curve.size(); i++) {
                    double[] xy = curve.get(i);
                    if (xy[0] <= x2&& xy[0] >= x1 && !Double.isNaN(xy[1])) { 
                        if (firstPoint) {
                            path.moveTo((float)xy[0],(float)xy[1]);
                            firstPoint = false;
                        } else {
                            path.lineTo((float)xy[0],(float)xy[1]);
                            
                            
                        }
                        
                    } else {
                        // a point outside the plot area breaks the line
                        firstPoint = true;
                    }
                    
                }
                
                g2.draw(path);
                path.reset();
      
        }
    
    }

    /**
     * Maps one curve to pixel points. Points outside the window are kept with a NaN y so
     * drawCurves breaks the line there. When folded, the reference time comes from the series' x
     * span, so with no series the result is null and the curve is not drawn.
     */
    private final ArrayList getCurve(int idx, double[][] curve, CurveProp prop) {
        
        
        ArrayList xy = new ArrayList();
        
        
        if (curve != null) {
            double minT=0,maxT=0;
            
            int interval = curve.length;
            
            if (foldPeriod > 0) {
            
                // Folded curves are sampled to at most 5000 points: 12000 points give a step of
                // 2.4 and indices 0, 2, 4, 7 and so on.
                interval = Math.min(5000,curve.length);
            
            
                if (plotData == null || plotData.size() == 0) {
                    return null;
                }
            
            
                minT = min(plotData);
                maxT = max(plotData);
            }
            
            double fP[] = new double[2];
           
            for (double j=0; j<curve.length; j+=(double)curve.length/interval) {
               
                final int i = (int)j;
                
                if (foldPeriod < 0) {
                    double x = (curve[i][0]-xx1)*(drWidth/dx) + xn+x1;
                    double y = -(curve[i][1]*prop.getScaling()-yy2)*(drHeight/dy) - yn +y2;
                    
                    double[] pt = new double[2];
                    if (bounded(curve[i],xx1,xx2,yy2,yy1)) {
                        pt[0] = x;
                        pt[1] = y;
                    
                    } else {
                        pt[0] = x;
                        pt[1] = Double.NaN;
                        
                    }
                    xy.add(pt);
                } else {
                    
                    double Tc = phase*(maxT-minT)+minT;
                    double t = (curve[i][0]-Tc) % foldPeriod;

                
                
                    if(t<0){ t+=foldPeriod;}
                    else if(t>foldPeriod){ t-=foldPeriod;}
               
                    fP[0] = t/foldPeriod*100.0;
                    // Folding uses the phase percent from the curve's own x and scales y by the
                    // curve's scaling factor.
                    fP[1] = curve[i][1] * prop.getScaling();

                    double x = (fP[0]-xx1)*(drWidth/dx) + xn+x1;
                    double y = -(fP[1]-yy2)*(drHeight/dy) - yn +y2;
                    
                    
                    double[] pt = new double[2];
                    
                    if (bounded(fP,xx1,xx2,yy2,yy1)) {
                        pt[0] = x;
                        pt[1] = y;
                    
                    } else {
                        pt[0] = x;
                        pt[1] = Double.NaN;
                        
                    }
                    xy.add(pt);
                    
                }
                 
            }
        }
        
        
        if (foldPeriod < 0) {
            return xy;
        }
        
        // Folding scrambles x order, so folded points are sorted by pixel x before drawing;
        // unfolded curves keep their own order.
        Collections.sort(xy, pointComparator);
           
        return xy;
    }

    /**
     * Inclusive test of point[0] against [xmin,xmax] and point[1] against [ymin,ymax].
     */
    private final boolean bounded(double[] point, double xmin, double xmax, double ymin, double ymax) {
        if (point[0] <= xmax && point[0] >= xmin && point[1] <= ymax && point[1] >= ymin) {
            return true;
        }
        return false;
    }

    /**
     * A new size changes the box and scale, so curve pixels must be rebuilt.
     */
    public void componentResized(ComponentEvent e) {
        doUpdateCurves = true;
        repaint();
    }

    /**
     * Handled like a resize: curve pixels are marked stale and a repaint is requested.
     */
    public void componentMoved(ComponentEvent e) {
        doUpdateCurves = true;
        repaint();
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }

    public int getSmallTics() {
        return smallTics;
    }

    /**
     * No repaint is requested; the new count applies at the next paint.
     */
    public void setSmallTics(int smallTics) {
        this.smallTics = smallTics;
    }
    
    /**
     * Box outline (2 px), tick marks (1 px), and the dashed crosshair and beam line.
     */
    private BasicStroke boxStroke;
    private BasicStroke tickStroke;
    private BasicStroke pointStroke;
    
    /**
     * Number of sub-intervals between major ticks; 1 or less draws no minor marks.
     */
    private int smallTics=5;
    
}
