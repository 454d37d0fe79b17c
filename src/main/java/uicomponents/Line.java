/*
 * Declares what each line in a View must provide: its Swing component and text editor, focus and
 * activity state, text access, execution, stream persistence, hidden and read-only modes, theme
 * colors and font, hover notifications, resizing and printing.
 */
package uicomponents;

import gui.View;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

public interface Line {
    public JComponent getComponent();

    public void focus();

    public boolean isActive();

    public String getInput();

    public String getOutput();

    public void exec();

    public View getParent();

    public JTextComponent getInputComponent();

    public void setOutput(String out);

    public void save(ObjectOutputStream out) throws IOException;

    public String load(ObjectInputStream in) throws IOException, ClassNotFoundException;

    public void setHidden(boolean hidden);

    public boolean isHidden();

    public void initColors();

    public void setLineFont(Font font);

    public Font getLineFont();

    public void entered();

    public void exited();

    public void resetSize();

    /**
     * OutLine returns the vertical space it painted, which is its text height plus 20 pixels.
     */
    public int print(JFrame f, Graphics g2, Rectangle pf);

    public void setReadOnly(boolean ro);
}
