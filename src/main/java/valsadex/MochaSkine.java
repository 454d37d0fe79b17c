/*
 * Paints views and their rows from one base colour. A View gets a solid fill with the wire image
 * tiled down its left edge. Any other component except a Handle gets a fill from x=50 chosen by
 * its type, then a dotted separator along its bottom pixel row. Title rows use titleBackground and
 * titleBackground2, which keep Theme's defaults unless a subclass sets them.
 */
package valsadex;

import gui.Utils;
import gui.View;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import uicomponents.Handle;
import uicomponents.OutLine;
import uicomponents.TitleLine;

public class MochaSkine extends Theme {

    /**
     * Static, so the image is loaded once and shared by every instance.
     */
    private static ImageIcon noteBg = new ImageIcon(Theme.class.getResource("/resources/wire.png"));

    public MochaSkine(Color background) {
        this.background = background;
        this.accent = background;
        grid = background;
        titleLabel = Color.WHITE;
        output = new Color(165, 152, 131);
        label = new Color(110, 101, 87);
    }

    public MochaSkine() {
    }

    @Override
    public void paintComponent(JComponent c, Graphics2D g2) {

        if (c instanceof View) {
            g2.setColor(background);
            g2.fillRect(0, 0, c.getWidth(), c.getHeight());
            // Steps by the icon height, so copies sit edge to edge until the component height is
            // covered.
            for (int y = 0; y < c.getHeight(); y += noteBg.getIconHeight()) {

                noteBg.paintIcon(c, g2, 0, y);

            }
            return;
        }

        // Saved so the gradient branches can put the previous paint back. The plain-colour branch
        // replaces it with setColor instead.
        Paint p = g2.getPaint();
        // Handles get no fill and no separator line.
        if (c instanceof Handle) {
            return;
        } else if (c instanceof TitleLine) {
            GradientPaint gradient = new GradientPaint(0, 0,
                    titleBackground, 0, c.getHeight(), titleBackground2);
            g2.setPaint(gradient);
            // Starts at x=50, so the leftmost 50 pixels keep whatever was painted beneath. The
            // width also runs 50 pixels past the right edge.
            g2.fillRect(50, 0, c.getWidth(), c.getHeight());
            g2.setPaint(p);
        } else if (c instanceof OutLine) {
            GradientPaint gradient = new GradientPaint(0, 0,
                    background, 0, c.getHeight(), Utils.mulColor(background, 0.9));
            g2.setPaint(gradient);
            g2.fillRect(50, 0, c.getWidth(), c.getHeight());
            g2.setPaint(p);
        } else {
            g2.setColor(background);
            g2.fillRect(50, 0, c.getWidth(), c.getHeight());
        }

        // The {1, 1} dash array draws one pixel on and one pixel off. This stroke stays set on g2
        // after the method returns.
        g2.setColor(Utils.mulColor(titleBackground2, 1.1));
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 1f, new float[]{1, 1}, 0));
        g2.drawLine(50, c.getHeight() - 1, c.getWidth(), c.getHeight() - 1);
    }

}
