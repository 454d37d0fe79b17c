/*
 * Paints notebook-style rows. A View gets a solid background with the wire image tiled down it.
 * Handles are left untouched. Any other component gets a solid fill from x=50, and its bottom
 * pixel row is painted with two mirrored gradients: background to light gray from the left, and
 * light gray back to background toward the right edge.
 */
package valsadex;

import gui.View;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import uicomponents.Handle;

public class Notebook extends Theme{
     private static ImageIcon noteBg = new ImageIcon(Theme.class.getResource("/resources/wire.png"));
     public Notebook(Color background) {
        this.background=background;
        this.accent=background;
        grid =background;
       
    }
     
     public Notebook() {
    }
     
  
    @Override
    public void paintComponent(JComponent c, Graphics2D g2){
        if(c instanceof Handle){  return;}
        
        if(c instanceof View){
            g2.setColor(background);
            g2.fillRect(0,0,c.getWidth(),c.getHeight());
            for(int y=0;y<c.getHeight();y+=noteBg.getIconHeight())
                noteBg.paintIcon(c, g2, 0, y);
            return;
        }
        
        g2.setColor(background);
        g2.fillRect(50, 0, c.getWidth(), c.getHeight());
        // Half the width plus one. For example, a width of 400 gives 201.
        int border=(int)(0.5*c.getWidth())+1;
        // A horizontal gradient that runs from x=50 to x=border.
        GradientPaint gradient = new GradientPaint(50,0,background,border,0,Color.lightGray);       
        g2.setPaint(gradient);
        // Only the bottom row falls inside the component; the rest of the requested height lies
        // below it.
        g2.fillRect(50, c.getHeight()-1,border,c.getHeight()-1);
        
        // The mirror image, running from width-border to the right edge. With a width of 400 the
        // left rectangle covers x 50 to 251 and this one starts at 199, so this later fill covers
        // the overlap.
        gradient = new GradientPaint(c.getWidth()-border,0,Color.lightGray,c.getWidth(),0,background);       
        g2.setPaint(gradient);
        g2.fillRect(c.getWidth()-border, c.getHeight()-1,c.getWidth(),c.getHeight()-1);
    }

}
