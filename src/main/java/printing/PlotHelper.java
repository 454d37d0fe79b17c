/*
 * Swing component and Icon that draws a FoldPlot at a fixed 400 by 400. Plots move through a
 * static map keyed by hashCode: addPlotter stores a clone and returns its key, and
 * setPlotter(String) parses that key, takes the plot and removes it from the map, so each key can
 * be claimed once. Both paint methods draw nothing until a plotter is set.
 */
package printing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JComponent;

import plotting.FoldPlot;

public class PlotHelper extends JComponent implements Icon {

    static HashMap<Integer, FoldPlot> hashMap = new HashMap<Integer, FoldPlot>();
    private FoldPlot plotter;

    /**
     * Stores a clone rather than the caller's object; a second clone with the same hashCode
     * overwrites the earlier entry.
     */
    public static int addPlotter(FoldPlot plotter) {
        FoldPlot cloned = plotter.clone();
        hashMap.put(cloned.hashCode(), cloned);
        return cloned.hashCode();
    }

    public void setPlotter(String code) {
        // Integer.valueOf throws NumberFormatException on text that is not a number; an unknown or
        // already claimed key sets plotter to null.
        plotter = hashMap.get(Integer.valueOf(code));
        hashMap.remove(Integer.valueOf(code));
        setPreferredSize(new Dimension(400, 400));
    }

    @Override
    public void paintComponent(Graphics g) {
        if (plotter == null) {
            return;
        }
        // Draws at the 400 by 400 icon size, whatever size the component is actually laid out at.
        plotter.paintComponent(g, new Dimension(getIconWidth(), getIconHeight()));
    }

    public void setPlotter(FoldPlot plotter) {
        this.plotter = plotter;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D)g;
        if (plotter == null) {
            return;
        }
        // Saves the transform, draws with it translated to (x, y) so the plot lands at the icon's
        // position, then restores it.
        AffineTransform at = g2.getTransform();
        AffineTransform at2 = new AffineTransform(at);
        at2.translate(x, y);
        g2.setTransform(at2);
        plotter.paintComponent(g, new Dimension(getIconWidth(), getIconHeight()));
        g2.setTransform(at);
    }

    @Override
    public int getIconWidth() {
        return 400;
    }

    @Override
    public int getIconHeight() {
        return 400;
    }

}
