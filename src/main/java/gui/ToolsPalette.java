/*
 * Lays out a fixed-height black strip of HUD buttons for common math functions. Each button
 * reports to the listener passed to the constructor with a command of "op_" followed by a call
 * prefix, such as "op_sqrt(" for the root button.
 */
package gui;

import com.explodingpixels.macwidgets.HudWidgetFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ToolsPalette extends JPanel {
  
  /**
   * Being private, the no-argument constructor keeps outside code from building a palette without
   * a listener.
   */
  private ToolsPalette(){
    
  }
  
  public ToolsPalette(ActionListener al){
    this.initComponents();
    this.setBackground(new Color(0,0,0));
    this.setOpaque(true);
    setBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.gray));
    // Preferred, minimum and maximum heights are all 30, so a parent layout cannot stretch or
    // shrink the strip vertically.
    setPreferredSize(new Dimension(0,30));
    this.setMinimumSize(new Dimension(0,30));
    this.setMaximumSize(new Dimension(10000,30));

    JButton btn;
    
    // Labels starting with <html> render as HTML, so <sup> shows the exponent raised.
    btn=HudWidgetFactory.createHudButton("<html>10<sup>x");
    btn.addActionListener(al);
    btn.setActionCommand("op_10^(");
    add(btn);

    btn=HudWidgetFactory.createHudButton("\u221A");
    btn.addActionListener(al);
    btn.setActionCommand("op_sqrt(");
    add(btn);
    
    btn=HudWidgetFactory.createHudButton("<html>e<sup>x");
    btn.addActionListener(al);
    btn.setActionCommand("op_exp(");
    add(btn);

    btn=HudWidgetFactory.createHudButton("<html>ln");
    btn.addActionListener(al);
    btn.setActionCommand("op_ln(");
    add(btn);

    btn=HudWidgetFactory.createHudButton("<html>log<small>10");
    btn.addActionListener(al);
    btn.setActionCommand("op_log10(");
    add(btn);

    btn=HudWidgetFactory.createHudButton("sin");
    btn.addActionListener(al);
    btn.setActionCommand("op_sin(");
    add(btn);

    btn=HudWidgetFactory.createHudButton("cos");
    btn.addActionListener(al);
    btn.setActionCommand("op_cos(");
    add(btn);

    btn=HudWidgetFactory.createHudButton("tan");
    btn.addActionListener(al);
    btn.setActionCommand("op_tan(");
    add(btn);
  }



  private void initComponents() {
    // Buttons flow from the left with 3-pixel horizontal and 5-pixel vertical gaps.
    setLayout(new FlowLayout(FlowLayout.LEFT,3,5));
  }
}
