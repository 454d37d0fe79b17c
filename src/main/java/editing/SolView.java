/*
 * Draws wrapped plain text with regex-based coloring. A static block loads five TextAttr styles
 * and an on/off flag from preferences, then fills an ordered map from patterns to styles that
 * addKeyword extends. For each run Swing asks it to paint, drawUnselectedText matches every
 * pattern against the whole document, keeps only spans that no other kept span encloses, and draws
 * the run piece by piece: uncovered text in black, spans in their style. Several patterns share
 * one TextAttr object, so changing its fields recolors every pattern that uses it.
 */
package editing;

import gui.Solution;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.WrappedPlainView;

public class SolView extends WrappedPlainView {

	/**
	 * Insertion order matters because patterns run in this order and a match enclosed by an
	 * earlier kept span is skipped. For example, a minus sign inside a quoted string stays
	 * string-colored.
	 */
	private static HashMap<Pattern,TextAttr> patternColors;
	private static String QUOTE = "(\".*?\")", QUOTE2 = "('.*?')";
	private static String COMMENT = "(\\-\\-.*)\n?";
	private static String operators = "[e\\-\\s\\*\\+\\/\\[\\{\\^\\(\\)\u00d7]";
	private static String number = "([0-9]+\\.?[0-9]*)";
	private static String sep = "[\\s\\-\\*\\+\\/\\[\\{\\^\\]\\}\\(\\)]";
	private static String NUMBERS = operators+number;
	private static String NUMBERS2 = "^[\\s]*"+number;

	public static boolean syntaxHighlight = true;
	public static TextAttr taString, taNumber, taFunction, taOp, taComment; 
	
	static {
		
		// Each value has the form color,style for TextAttr.fromString, where style 1 is Font.BOLD
		// and 0 is plain.
		Preferences prefs = Solution.prefs_2;
		if (prefs == null) prefs = Preferences.userNodeForPackage(SolView.class);
		
		taString = TextAttr.fromString(prefs.get("TASTRING", "#640064,0"));
		taNumber = TextAttr.fromString(prefs.get("TANUMBER", "#0000FF,0"));
		taFunction = TextAttr.fromString(prefs.get("TAFUNCTION", "#000000,1"));
		taOp = TextAttr.fromString(prefs.get("TAOP", "#FF0000,1"));
		taComment = TextAttr.fromString(prefs.get("TACOMMENT", "#CCCCCC,0"));
		
		syntaxHighlight = prefs.getBoolean("TA", true);
		
		patternColors = new LinkedHashMap<Pattern, TextAttr>();
		patternColors.put(Pattern.compile(QUOTE), taString);
		patternColors.put(Pattern.compile(QUOTE2), taString);
		// Only group 1 is colored, so the operator, space or bracket before a number is consumed
		// but not colored by this pattern. NUMBERS2 catches a number at the very start of the
		// document, where nothing precedes it.
		patternColors.put(Pattern.compile(NUMBERS), taNumber);
		patternColors.put(Pattern.compile(NUMBERS2), taNumber);
		// Group 1 runs from the two dashes to the end of that line, because . does not match a
		// newline.
		patternColors.put(Pattern.compile(COMMENT), taComment);
		patternColors.put(Pattern.compile("([\\*\\+\\-\\/\\=\\^\\.\\#\\~])"), taOp);
		
		addKeyword("if");
		addKeyword("while");
		addKeyword("for");
		addKeyword("then");
		addKeyword("elseif");
		addKeyword("end");
		addKeyword("pairs");
		addKeyword("ipairs");
		addKeyword("function");
		addKeyword("break");
		addKeyword("not");
		addKeyword("and");
		addKeyword("or");
		addKeyword("do");
		addKeyword("return");
		
	}
	
	/**
	 * The keyword is used as raw regex. The leading separator is consumed, the trailing one only
	 * looked at, and only group 1 is colored. The ^ and $ forms cover the document's first and last
	 * word.
	 */
	public static void addKeyword(String keyword) {
		patternColors.put(Pattern.compile(sep+"("+keyword+")(?="+sep+")"), taFunction);
		patternColors.put(Pattern.compile("^("+keyword+")"+sep), taFunction);
		patternColors.put(Pattern.compile(sep+"("+keyword+")$"), taFunction);
	}
	
	public SolView(Element elem) {
		super(elem);
		// The tab size is stored on the shared document, so every view of that document expands
		// tabs to four columns.
		this.getDocument().putProperty("tabSize", 4);
	}

	protected int drawUnselectedText(Graphics g, int x, int y, int p0, int p1) throws BadLocationException {		
		try {
		
		Document doc = getDocument();
		String text = doc.getText(0, doc.getLength());
		Segment segment = getLineBuffer();
		SortedMap<Integer, Integer> startMap = new TreeMap<Integer, Integer>();
		SortedMap<Integer, TextAttr> colorMap = new TreeMap<Integer, TextAttr>();
		
		if (syntaxHighlight) {
			
			for (Map.Entry<Pattern, TextAttr> entry : patternColors.entrySet()) {
				Matcher matcher = entry.getKey().matcher(text);
				while (matcher.find()) {
					int start = matcher.start(1);
					int end = matcher.end(1);
					
					// drop older matches enclosed by this one, skip this one if an older match encloses it
					boolean ignore = false;
					Iterator<Map.Entry<Integer, Integer>> it = startMap.entrySet().iterator();
					while (it.hasNext()) {
						
						Map.Entry<Integer, Integer> old = it.next();
						// Identical spans take this first branch, so the later pattern wins. Spans
						// that only partly overlap take neither branch, and both are kept.
						if (old.getKey() >= start && old.getValue() <= end) {
							it.remove();
							colorMap.remove(start);
						} else if (old.getKey() <= start && old.getValue() >= end) {
							ignore = true;
						} 
					}
					
					if (ignore) continue;
					
					startMap.put(start, end);
					colorMap.put(start, entry.getValue());
					
				}
			}
			
		}
		
		int last = p0;
		
		for (Map.Entry<Integer, Integer> entry : startMap.entrySet()) {
			
			int start = entry.getKey();
			int end = entry.getValue();
			// Each span is clipped to the p0..p1 run being drawn and to the text not yet drawn, and
			// spans wholly outside it are skipped.
			if (start > p1 || end < p0) continue;
			if (end >= p1) end = p1;
			if (start <= p0) start = p0;
			// Example: with p0=10, p1=20 and last=10, span 5..12 is drawn as 10..12. A following
			// span 11..15 then starts at 12 after this clip.
			if (start < last) start = last;
			if (end <= start) continue;
			
			if (last < start) {
				g.setColor(Color.black);
				doc.getText(last, start-last, segment);
				x = Utilities.drawTabbedText(segment, x, y, g, this, last);
				
			}
			
			g.setColor(colorMap.get(entry.getKey()).color);
			int style = colorMap.get(entry.getKey()).style;
			
			// Bold or italic spans derive a styled font. Afterwards the plain variant is set
			// rather than the earlier font restored.
			if (style != Font.PLAIN) g.setFont(g.getFont().deriveFont(style));
			
			last = end;
			doc.getText(start, end-start, segment);
			x = Utilities.drawTabbedText(segment, x, y, g, this, start);
			
			if (style != Font.PLAIN) g.setFont(g.getFont().deriveFont(Font.PLAIN));
			
		}
		
		// Text after the last span is drawn in black, as is the whole run when nothing matched or
		// highlighting is off.
		if (last < p1) {
			g.setColor(Color.black);
			doc.getText(last, p1-last, segment);
			x = Utilities.drawTabbedText(segment, x, y, g, this, last);
		}
		
		} catch (Exception e) { e.printStackTrace(); }
		
		return x;

	}

}
