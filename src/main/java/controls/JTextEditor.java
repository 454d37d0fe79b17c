/*
 * A text pane over its own DefaultStyledDocument, with a method that applies a font's family and
 * size to the whole text.
 */
package controls;

import java.awt.Font;

import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class JTextEditor extends JTextPane {

	private StyledDocument document = new DefaultStyledDocument();
	
	public JTextEditor() {
		setDocument(document);
	}
	
	public void setSelectionFont(Font font) {
		// The style name is built from the family and size, so calls with the same font use the
		// same name.
		Style globalFont = addStyle("selfont"+font.getFamily()+font.getSize(), null);
		StyleConstants.setFontFamily(globalFont, font.getFamily());
		StyleConstants.setFontSize(globalFont, font.getSize());
		// The range runs from 0 to the document's length, so it covers all the text, not just the
		// selection. Passing false merges the attributes, keeping existing ones such as bold or
		// color.
		document.setCharacterAttributes(0, document.getLength(), globalFont, false);
	}
	
	public void setBold(boolean bold) {
		
	}

}
