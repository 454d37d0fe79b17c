/*
 * A mutable color and font-style pair, written as "#color,style" by toString and read back by
 * either fromString.
 */
package editing;

import gui.Utils;

import java.awt.Color;
import java.awt.Font;

public class TextAttr {

	public int style = Font.PLAIN;
	public Color color = Color.BLACK;
	
	
	public TextAttr(Color c, int s) { this.style = s; this.color = c; }
	public TextAttr(Color c) { this.color = c; }
	public TextAttr(int s) { this.style = s; }
	
	public String toString() { return "#" + Utils.colorToHTML(this.color) + "," + this.style; }
	
	public void set(TextAttr o) { this.style = o.style; this.color = o.color; }
	
	public static TextAttr fromString(String str) {
		String[] comp = str.split(",");
		Color c = Color.BLACK;
		int s = Font.PLAIN;
		// Parsing keeps whatever succeeded before a failure: "#FF0000" with no comma yields red
		// with plain style.
		try {	
			c = Color.decode(comp[0]);
			s = Integer.valueOf(comp[1]);
			
		} catch (Exception e) {}
		
		return new TextAttr(c, s);
	}
	
	public static void fromString(String str, TextAttr dest) {
		// Unlike the other fromString, dest is changed only when both parts parse.
		try {
			String[] comp = str.split(",");
			Color c = Color.decode(comp[0]);
			int s = Integer.valueOf(comp[1]);
		
			dest.color = c;
			dest.style = s;
			
		} catch (Exception e) {}

	}
	
}
