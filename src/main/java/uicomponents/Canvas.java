package uicomponents;

import gui.Solution;
import gui.Utils;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JDialog;

import plotting.CurveProp;
import plotting.DataProp;
import plotting.FoldPlot;

/**
 * Canvas for solution window, shown in its own dialog.
 *
 * Canvas also handles all the drawing functionality. Commands supported:
 * 
 * line(x0,y0,x1,y1); Draws line from (x0,y0) to (x1,y1), uses style set by pen();
 * dot(x,y); Draws dot at (x,y) in the current pen color
 * pen(COLOR); Uses color COLOR for drawing
 * pen(int r, int g, int b); Uses color defined by rgb for drawing
 * pen(int p); Uses pen size p (in pixels) for drawing
 * remove(what, which); Removes line or dot with index which
 * clear(); Clears plot.
 */
public class Canvas {
    private FoldPlot plotter;
    private JDialog dialog;

    public Canvas() {
        Utils.runOnEDT(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Initialize canvas
     */
    private void init() {
        dialog = new JDialog(Solution.instance, "Canvas");
        dialog.getRootPane().putClientProperty("Window.style", "small");

        plotter = new FoldPlot();
        plotter.setToolbar(false);
        plotter.setXLabel("");
        plotter.setYLabel("");

        plotter.setXRange(-100, 100);
        plotter.setYRange(-100, 100);
        plotter.setZeroLine(false);
        plotter.setPreferredSize(new Dimension(400, 300));

        dialog.add(plotter);
        dialog.setTitle("Canvas");

        dialog.setLocationByPlatform(true);

        dialog.pack();

        dialog.setFocusableWindowState(false);
    }

    /**
     * Set title of canvas window
     * @param title new title
     */
    public void title(final String title) {
        Utils.runOnEDT(new Runnable() {

            @Override
            public void run() {
                dialog.setTitle(title);
            }
        });
    }

    /**
     * @return whether the canvas is visible
     */
    public boolean visible() {
        return dialog.isVisible();
    }

    /**
     * Show/hide canvas
     */
    public void visible(final boolean v) {
        Utils.runOnEDT(new Runnable() {
            @Override
            public void run() {
                dialog.setVisible(v);
            }
        });
    }

    /**
     * Get plot component
     * @return the plot
     */
    public FoldPlot getPlot() {
        return plotter;
    }

    /**
     * Clear canvas
     *
     */
    public void clear() {
        Utils.runOnEDT(new Runnable() {
            @Override
            public void run() {
                plotter.clear();
            }
        });
    }
    
    Color pen = Color.BLACK;
    int psize = 2;

    /**
     * Set pen using r,g,b combination
     *
     */
    public void pen(int r, int g, int b) {
        pen = new Color(r, g, b);
    }

    /**
     * Set pen using named color; unknown names are ignored
     */
    public void pen(String color) {
        try {
            pen = (Color) Color.class.getField(color).get(null);
        } catch (Exception e) {
        }
    }

    /**
     * Set pen size
     * @param size stroke width
     */
    public void pen(int size) {
        psize = size;
    }

    /**
     * Remove a line or dot
     * @param what "line" or "dot"
     * @param which index of the line or dot
     */
    public void remove(final String what, final int which) {
        Utils.runOnEDT(new Runnable() {
            @Override
            public void run() {
                if (what.equals("line")) {
                    plotter.removeCurve(which);
                } else if (what.equals("dot")) {
                    plotter.removeData(which);
                }
            }
        });
    }

    /**
     * Draw a line
     * 
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     */
    public void line(final double x0, final double y0, final double x1, final double y1) {
        final Color pen = this.pen; final int psize = this.psize;
        Utils.runOnEDT(new Runnable() {
            @Override
            public void run() {
                CurveProp p = plotter.addCurve(new double[][]{{x0, y0}, {x1, y1}});
                p.setColor(pen);
                p.setStrokeWidth(psize);
            }
        });
    }

    /**
     * Draw a dot in current color at coord
     * @param x0
     * @param y0
     */
    public void dot(final double x0, final double y0) {            
        final Color pen = this.pen;
        Utils.runOnEDT(new Runnable() {
            @Override
            public void run() {
                DataProp p = plotter.addData(new double[][]{{x0, y0, 0}});
                p.color = pen;
            }
        });
    }
}
