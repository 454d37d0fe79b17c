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
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import plotting.FoldPlot;

// TEMPORARY SKELETON: to be written for real.
public class PlotterLine extends JPanel implements Line {
	private View parent;
	public PlotterLine(View v) { parent = v; }
	public PlotterLine(View v, math.Function[] f, double[] interval, String var) { parent = v; }
	public void calc() { }
	public FoldPlot getPlotter() { return null; }
	public JComponent getComponent() { return this; }
	public void focus() { }
	public boolean isActive() { return false; }
	public String getInput() { return ""; }
	public String getOutput() { return ""; }
	public void exec() { }
	public View getParent() { return parent; }
	public JTextComponent getInputComponent() { return null; }
	public void setOutput(String out) { }
	public void save(ObjectOutputStream out) throws IOException { out.writeObject("Plot"); }
	public String load(ObjectInputStream in) throws IOException, ClassNotFoundException { return ""; }
	public void setHidden(boolean hidden) { }
	public boolean isHidden() { return false; }
	public void initColors() { }
	public void setLineFont(Font font) { }
	public Font getLineFont() { return getFont(); }
	public void entered() { }
	public void exited() { }
	public void resetSize() { }
	public int print(JFrame f, Graphics g2, Rectangle pf) { return 0; }
	public void setReadOnly(boolean ro) { }
}
