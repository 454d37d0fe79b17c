package math;

import gui.Solution;
import gui.View;

import sheets.FunctionEditorPanel;

import uicomponents.QuickLook;

/**
 * The Bridge class connects the Lua math side with the Java GUI.
 * For example, it encodes scripts for Lua and opens editors for values from here.
 */
public class Bridge {
    /**
     * Rewrites text for the Lua side: × becomes *, and Greek letters become U__n__ tokens.
     * decode() reverses only those two rewrites, not the bracket changes.
     */
    public static String encode(String text) {
        // "a[[b" becomes "a[ [[b", and "]]" becomes "] ]]".
        text = text.replaceAll("×","*").replaceAll("\\[\\[","\\[ \\[\\[").replaceAll("\\]\\]","\\] \\]\\]");
        System.out.println(text);
        // Code points 913 to 969 cover U+0391 to U+03C9. For example, α (945) becomes "U__945__".
        for (int i=913;i<970;i++) {
            String ch = Character.toString((char)i);
            text = text.replaceAll(ch,"U__"+i+"__");
        }
        return text;
    }
    public static String decode(String text) {
        // Null passes through unchanged.
        if(text==null) return text;
        // Every *, including one the user typed as *, comes back as ×.
        text = text.replaceAll("\\*","×");
        for (int i=913;i<970;i++) {
            String ch = Character.toString((char)i);
            text = text.replaceAll("U__"+i+"__",ch);
        }
        return text;
    }
    public static String getAppDir() {
        return Solution.appPrefDir;
    }
	public static View getCurrentView() {
		return Solution.instance.getCurrentView();
	}

	public static void editFunction(String fname, String args, String body) {
		// All three strings are decoded before the editor shows them.
		FunctionEditorPanel.getInstance(decode(fname),decode(args),decode(body)).setVisible(true);
	}
	
	public static void edit(String varname, String what) {
		QuickLook.getInstance(what,varname).setVisible(true);
	}
	public static void edit(String varname, double what) {
		QuickLook.getInstance(what,varname).setVisible(true);
	}
	public static void editVector(String varname, double[] what) {
		QuickLook.getInstance(what,varname).setVisible(true);
	}
	public static void editMatrix(String varname, double[][] what) {
		QuickLook.getInstance(what,varname).setVisible(true);
	}
}
