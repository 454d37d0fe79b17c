/*
 * The base theme. It is a set of public colours and a font that components read when painting,
 * with a default painter and a hand-ordered stream format. paintComponent fills a View with a
 * horizontal gradient and the tiled notebook image. Other components get the gradient from x=60
 * and a grid-coloured bottom line from x=50. save writes the class name, eight values and eight
 * placeholder colours, and load reads them back in the same order. load builds the named class
 * through its no-arg constructor, so the subclasses used with it need one.
 */
package valsadex;

import gui.Utils;
import gui.View;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class Theme implements Serializable, Cloneable {

    /**
     * Defaults that apply to every theme unless a constructor replaces them.
     */
    public Color background = Utils.yellow;
    public Color accent = new Color(255, 150, 100);
    public Color input = Color.BLACK;
    public Color output = Color.RED;
    public Color label = new Color(00, 150, 00);
    public Color grid = Utils.macBlue;
    public Color titleLabel = Color.BLACK;
    public Color titleBackground = new Color(223, 188, 137);
    public Color titleBackground2 = new Color(176, 160, 103);
    public Font defaultAnnotationFont = new Font("American Typewriter", Font.PLAIN, 16);
    /**
     * Static, so one instance is shared by all themes.
     */
    public static ImageIcon altBg = new ImageIcon(Theme.class.getResource("/resources/notebook.png"));

    /**
     * A field-by-field copy: the clone refers to the same Color and Font objects as the original.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    /**
     * Called by ObjectOutputStream during Java serialization. After the default field data, it
     * writes six of the values again in its own order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(background);
        out.writeObject(accent);
        out.writeObject(defaultAnnotationFont);
        out.writeObject(output);
        out.writeObject(label);
        out.writeObject(grid);
        System.out.println("YEA");
    }

    /**
     * Each constructor that takes arguments assigns its fields first and then calls init, so an
     * init override sees the final values. The no-arg constructor never calls init.
     */
    public Theme(Color background, Color accent) {
        this.background = background;
        this.accent = accent;

        init();
    }

    public Theme(Color background, Color accent, Color input, Color output, Color label) {
        this.background = background;
        this.accent = accent;
        this.input = input;
        this.output = output;
        this.label = label;

        init();
    }

    public Theme(Color background, Color accent, Color input, Color output, Color label, Color grid) {
        this.background = background;
        this.accent = accent;
        this.input = input;
        this.output = output;
        this.label = label;
        this.grid = grid;
        init();
    }

    /**
     * An empty hook that subclasses can override.
     */
    protected void init() {

    }

    public Theme() {

    }

    public void paintComponent(JComponent c, Graphics2D g2) {

        // The far colour is background scaled by 1.3 through Utils.mulColor, giving a
        // left-to-right gradient across the component width.
        Color c1 = Utils.mulColor(background, 1.3);
        GradientPaint gradient = new GradientPaint(0, 0,
                background, c.getWidth(), 0, c1);
        g2.setPaint(gradient);
        if (!(c instanceof View)) {
            // The fill starts at x=60 while the separator below starts at x=50, leaving a 10-pixel
            // gap.
            g2.fillRect(60, 0, c.getWidth(), c.getHeight());

            g2.setColor(grid);
            g2.drawLine(50, c.getHeight() - 1, c.getWidth(), c.getHeight() - 1);
        } else {
            g2.fillRect(0, 0, c.getWidth(), c.getHeight());
            for (int y = 0; y < c.getHeight(); y += altBg.getIconHeight()) {

                altBg.paintIcon(c, g2, 0, y);

            }
        }

    }

    /**
     * The write order must match the read order in load exactly. The title gradient colours are
     * not written, so a loaded theme keeps whatever its constructor set for them.
     */
    public void save(ObjectOutputStream stream) throws IOException {
        stream.writeObject(getClass().getName());
        stream.writeObject(accent);
        stream.writeObject(background);
        stream.writeObject(grid);
        stream.writeObject(input);
        stream.writeObject(label);
        stream.writeObject(output);
        stream.writeObject(titleLabel);
        stream.writeObject(defaultAnnotationFont);
        // eight placeholder slots, skipped again by load
        for (int i = 0; i < 8; i++) {
            stream.writeObject(Color.BLACK);
        }

    }

    public static Theme load(ObjectInputStream stream) {
        try {
            String className = (String) stream.readObject();
            // Passing false for initialize delays class initialization until newInstance needs it.
            Class<?> type = Class.forName(className, false, Theme.class.getClassLoader());
            // Needs an accessible no-arg constructor on the named class. Failures, including a
            // name that is not a Theme subclass, are handled by the catch below.
            Theme theme = type.asSubclass(Theme.class).newInstance();

            theme.accent = (Color) stream.readObject();
            theme.background = (Color) stream.readObject();
            theme.grid = (Color) stream.readObject();
            theme.input = (Color) stream.readObject();
            theme.label = (Color) stream.readObject();
            theme.output = (Color) stream.readObject();
            theme.titleLabel = (Color) stream.readObject();
            theme.defaultAnnotationFont = (Font) stream.readObject();

            // Reads past the placeholders so the stream ends up after this theme's record.
            for (int i = 0; i < 8; i++) {
                stream.readObject();
            }
            return theme;
        } catch (Exception ex) {
            ex.printStackTrace();
            return new Theme();
        }

    }

}
