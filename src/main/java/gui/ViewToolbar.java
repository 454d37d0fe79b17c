/*
 * Builds a fixed-height black toolbar holding a left-flowing gradient bar of HUD buttons, key-hint
 * labels and dotted separators. Each button sends its click to the one ActionListener passed in,
 * and the listener tells them apart only by action command: expression, label, clear or special.
 * The labels only display shortcuts and have no listeners of their own.
 */
package gui;

import com.explodingpixels.macwidgets.HudWidgetFactory;

import controls.GradientBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ViewToolbar extends JPanel {
    /**
     * The no-argument constructor is private, so every toolbar is built with a listener.
     */
    private ViewToolbar() { }
    public ViewToolbar(ActionListener al) {
        // The FlowLayout set by initComponents is replaced by the BorderLayout below, so the bar,
        // added without a constraint, fills the centre of the panel.
        initComponents();
        setBackground(new Color(0,0,0));
        setOpaque(true);
        setPreferredSize(new Dimension(400,30));
        setMinimumSize(new Dimension(0,30));
        // Minimum, preferred and maximum heights are all 30, so layouts can stretch the toolbar
        // only in width.
        setMaximumSize(new Dimension(10000,30));
        setLayout(new BorderLayout(0,0));
        GradientBar bar = new GradientBar();
        bar.setLayout(new FlowLayout(FlowLayout.LEFT));
        add(bar);
        JButton btn = HudWidgetFactory.createHudButton("Expression   ⌘1");
        btn.addActionListener(al); btn.setActionCommand("expression");
        bar.add(btn);
        btn = HudWidgetFactory.createHudButton("Annotation   ⌘2");
        // The Annotation button reports the command "label", not "annotation".
        btn.addActionListener(al); btn.setActionCommand("label"); bar.add(btn);
        btn = HudWidgetFactory.createHudButton("Clear   ⌘0");
        btn.addActionListener(al); btn.setActionCommand("clear"); bar.add(btn);
        bar.add(createSeparator());
        bar.add(Box.createHorizontalGlue());
        JLabel l = new JLabel("<html><small>Evaluate</small><strong>   ⏎   ");
        l.setForeground(Color.WHITE);
        bar.add(l);
        l = new JLabel("<html><small>New line</small><strong>   ⇧⏎   ");
        l.setForeground(Color.WHITE);
        bar.add(l);
        l = new JLabel("<html><small>Remove row</small><strong>   ⌘⌫   ");
        l.setForeground(Color.WHITE);
        bar.add(l);
        bar.add(createSeparator());
        btn = HudWidgetFactory.createHudButton(" αβγ ");
        btn.addActionListener(al); btn.setActionCommand("special"); btn.setToolTipText("Shows/hide special characters palette");
        bar.add(btn);
    }
    private JPanel createSeparator() {
        JPanel pan = new JPanel() {
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D)g;
                g2.setColor(Color.WHITE);
                // Dots sit in the horizontal middle: at the preferred size of 10 by 20, x is 5 and
                // dots fall at y = 2, 8 and 14.
                int x = (int)( 0.5*this.getWidth() );
                for (int i = 2; i < this.getHeight(); i+=6) {
                    g2.fillOval(x,i, 1,1);
                }
            }
        };
        pan.setPreferredSize(new Dimension(10,20));
        return pan;
    }
    private void initComponents() {
        setLayout(new FlowLayout(FlowLayout.LEFT));
    }
}
