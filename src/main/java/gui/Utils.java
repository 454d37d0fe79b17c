/*
 * Static helpers for the Swing interface: colour constants and conversions, regex capture and
 * search, popup and menu wiring, button and border builders, window fading and transparency, and
 * text moved through files, streams, URLs and the clipboard. The only shared state is the public
 * static fields. Most helpers either return a value or attach listeners to the component passed
 * in. Some build on each other: colorDialog writes its script with put_contents and reads the
 * result back with get_contents. The fade methods drive opacity from a Swing Timer, so they return
 * at once and finish on later ticks.
 */
package gui;

import com.sun.awt.AWTUtilities;

import controls.JMacButton;

import java.awt.AWTKeyStroke;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.peer.ComponentPeer;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

public class Utils {

	/**
	 * These colours are public and not final, so any caller that reassigns one changes it for
	 * every later user.
	 */
	public static Color macBlue = new Color(222, 228, 234);
	public static Color yellow = new Color(255, 247, 177);
	public static Color darkYellow = new Color(232, 222, 164);
	public static Color mocha = new Color(128, 64, 0);
	public static Color toolbarBottom = new Color(63, 63, 63);
	public static int version = 0;

	public static String colorToHTML(Color color) {
		// getRGB packs alpha into the top byte, so an opaque colour gives eight hex digits
		// starting with "ff"; dropping the first two leaves RRGGBB, e.g. macBlue (222,228,234)
		// gives "ffdee4ea", then "dee4ea".
		String rgb = Integer.toHexString(color.getRGB());
		rgb = rgb.substring(2, rgb.length());

		return rgb;
	}

	public static void runOnEDT(Runnable r) {
		// On the event thread the task runs before this returns; from any other thread it is only
		// queued, so the caller cannot rely on it having finished.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/**
	 * Maps indices 0 to 3 to red, blue, green and magenta; any other value, negative ones
	 * included, falls through to black.
	 */
	public static Color getColor(int c) {
		if (c == 0)
			return Color.RED;
		if (c == 1)
			return Color.BLUE;
		if (c == 2)
			return Color.GREEN;
		if (c == 3)
			return Color.MAGENTA;
		return Color.BLACK;
	}

	/** Apply the regex to the input line, extracting groups along the way */
	public static String[] capture(String pattern, String test) {
		// A null input returns null, the same result as a failed match, so callers cannot tell the
		// two apart.
		if (test == null)
			return null;

		// Compile the regex and a matcher
		Pattern p = Pattern.compile(pattern, Pattern.DOTALL);
		Matcher m = p.matcher(test);

		// matches() needs the whole input to match, not a substring; DOTALL lets "." cross
		// newlines in multi-line text.
		if (m.matches()) {
			// get a list of the groups from the regex for later
			int size = m.groupCount();
			String groups[] = new String[size];
			// Group 0, the whole match, is skipped, so index i holds group i+1; e.g.
			// "(\\d+)-(\\d+)" on "3-4" gives {"3","4"}. Unmatched optional groups come back as
			// null entries.
			for (int i = 0; i < size; i++)
				groups[i] = m.group(i + 1);
			return groups;
		}
		return null;
	}

	public static Integer[] matches(String pattern, String test) {
		// Compile the regex and a matcher
		Pattern p = Pattern.compile(pattern, Pattern.DOTALL);
		ArrayList<Integer> list = new ArrayList<Integer>();
		Matcher m = p.matcher(test);
		// Each find() resumes after the previous match, so results don't overlap; "a" in "banana"
		// gives {1,3,5}. No match gives an empty array, not null.
		while (m.find()) {
			list.add(m.start());
		}
		return list.toArray(new Integer[0]);
	}

	public static void addTextPopupMenu(final JTextComponent c) {
		final JPopupMenu pm = new JPopupMenu();
		JMenuItem mi;
		mi = new JMenuItem("Cut");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				c.cut();
			}
		});
		// Editability is read once, when the menu is built; if the component later becomes
		// editable or read-only, Cut and Paste keep their first enabled state.
		if (!c.isEditable())
			mi.setEnabled(false);
		pm.add(mi);
		mi = new JMenuItem("Copy");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				c.copy();
			}
		});
		pm.add(mi);
		mi = new JMenuItem("Paste");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				c.paste();
			}
		});
		if (!c.isEditable())
			mi.setEnabled(false);
		pm.add(mi);
		pm.addSeparator();
		mi = new JMenuItem("Select All");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				c.selectAll();
			}
		});
		pm.add(mi);

		c.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				// The menu opens only when the press is the platform's popup trigger, at the
				// pointer position.
				if (e.isPopupTrigger()) {
					pm.show(c, e.getX(), e.getY());
				}
			}

			public void mouseReleased(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

		});
	}

	public static void addUndoManager(final UndoManager um, final JTextComponent c) {
		c.getDocument().addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(UndoableEditEvent e) {
				// Every document edit is handed to the caller's UndoManager; undo and redo are
				// then up to the caller, which owns the manager.
				um.addEdit(e.getEdit());
			}
		});
	}

	public static Color mulColor(Color c, double fact) {
		// Each channel is scaled and capped at 255, so brightening cannot overflow: 222 * 1.2 =
		// 266.4 becomes 255. Alpha is dropped, and the result is opaque.
		return new Color(Math.min((int) (c.getRed() * fact), 255), Math.min((int) (c.getGreen() * fact), 255),
				Math.min((int) (c.getBlue() * fact), 255));
	}

	public static Border compoundBorders(Border ... bs) {
		if (bs.length == 1)
			return bs[0];
		
		// Each later border wraps the result so far, so the first argument ends up innermost and
		// the last outermost; {a,b,c} becomes compound(c, compound(b, a)).
		Border b=BorderFactory.createCompoundBorder(bs[1], bs[0]);
		for (int i=2;i<bs.length;i++)
			b=BorderFactory.createCompoundBorder(bs[i],b);
		return b;
	}

	public static JMenuItem createMenuItem(String caption, ActionListener who, String command, String accelerator) {
		JMenuItem mi = new JMenuItem(caption);
		mi.addActionListener(who);
		mi.setActionCommand(command);
		// KeyStroke.getKeyStroke parses strings such as "meta S"; an unparsable string yields
		// null, which leaves the item without an accelerator.
		mi.setAccelerator(KeyStroke.getKeyStroke(accelerator));
		return mi;
	}

	public static JMenuItem createMenuItem(final Object receiver, final String caption, final String command,
			final Object parameter, String accelerator) {
		JMenuItem mi = new JMenuItem(caption);
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// getMethod looks up only public methods, and the one-argument form must be
					// declared with an Object parameter; any lookup or invocation failure is
					// printed and the click otherwise does nothing.
					if (parameter != null)
						receiver.getClass().getMethod(command, Object.class).invoke(receiver, parameter);
					else
						receiver.getClass().getMethod(command).invoke(receiver);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});
		mi.setActionCommand(command);
		mi.setAccelerator(KeyStroke.getKeyStroke(accelerator));
		return mi;
	}

	public static void setWindowAlpha(Window w, float alpha) {
		// Before the window has a native peer there is nothing to set, so the call is a no-op.
		ComponentPeer peer = w.getPeer();
		if (peer == null) {
			return;
		}
		Class<? extends ComponentPeer> peerClass = peer.getClass();
		try {
			Class<?> nativeClass = Class.forName("apple.awt.CWindow");
			// Only a peer of that native window class has setAlpha; on other peers, or if
			// reflection fails, the exception is swallowed and opacity stays unchanged.
			if (nativeClass.isAssignableFrom(peerClass)) {
				Method setAlpha = nativeClass.getMethod("setAlpha", float.class);
				// Alpha is clamped into 0..1 first, e.g. 1.4 becomes 1 and -0.2 becomes 0.
				setAlpha.invoke(peer, Math.max(0f, Math.min(alpha, 1f)));
			}
		} catch (Exception e) {
		}
	}

	public static JMacButton createButton(String caption, ActionListener who, String command, String style, Integer pos) {
		JMacButton but = new JMacButton(caption);
		but.addActionListener(who);
		but.setActionCommand(command);
		// A null position leaves the button's default segment position untouched.
		if (pos != null)
			but.setSegmentPosition(pos);
		but.setButtonType(style);
		return but;
	}

	public static JButton createButton(ImageIcon icon, ActionListener who, String command, String style, String pos) {
		JButton but = new JButton(icon);
		but.addActionListener(who);
		but.setActionCommand(command);
		// These client properties are only hints read by the look and feel; other look and feels
		// ignore them.
		but.putClientProperty("JButton.buttonType", style);
		but.putClientProperty("JButton.segmentPosition", pos);
		return but;
	}

	public static void addTab(JComponent c) {
		// getFocusTraversalKeys returns an unmodifiable set, so it is copied before Tab is added;
		// this lets Tab move focus out of components that would otherwise consume it.
		HashSet<AWTKeyStroke> set = new HashSet<AWTKeyStroke>(c.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		set.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, 0));
		c.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, set);
		HashSet<AWTKeyStroke> set2 = new HashSet<AWTKeyStroke>(
				c.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
		// Shift+Tab is added to the backward set in the same way, keeping both directions
		// symmetric.
		set2.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK | InputEvent.SHIFT_DOWN_MASK));
		c.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, set2);
	}

	public static void fadeAndHide(final Window w) {
		// The one-element array lets the anonymous listener update the opacity between ticks,
		// since captured locals must be effectively final.
		final float[] tr = new float[] { 1 };
		final Timer timer = new Timer(100, null);
		timer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Drops 0.05 per 100 ms tick, so the fade takes roughly 20 ticks, about two
				// seconds. The float steps end just below zero, so the opacity passed is kept at 0.
				tr[0] -= 0.05;
				AWTUtilities.setWindowOpacity(w, Math.max(tr[0], 0f));
				if (tr[0] <= 0) {
					w.setVisible(false);
					// Opacity goes back to full after hiding, so the next time the window is shown
					// it is not invisible.
					AWTUtilities.setWindowOpacity(w, 1f);
					timer.stop();
				}
			}
		});
		timer.start();
	}

	public static void fadeAndShow(final Window w) {
		final float[] tr = new float[] { 0 };
		// Opacity is set to zero both before and after setVisible, so the window becomes visible
		// already fully transparent.
		AWTUtilities.setWindowOpacity(w, 0);
		w.setVisible(true);
		AWTUtilities.setWindowOpacity(w, 0);
		final Timer timer = new Timer(50, null);
		timer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Rises 0.3 per 50 ms tick: 0.3, 0.6, 0.9, then 1.2 meets the limit and full
				// opacity is set, so the fade-in takes four ticks, about 200 ms.
				tr[0] += 0.3;
				if (tr[0] >= 1.0) {
					AWTUtilities.setWindowOpacity(w, 1f);
					timer.stop();
				} else
					AWTUtilities.setWindowOpacity(w, tr[0]);
			}
		});
		timer.start();
	}

	public static String get_contents(String fileName) {
		BufferedReader rd = null;
		StringBuffer ret = new StringBuffer();

		try {
			rd = new BufferedReader(new FileReader(fileName));
			// The first line is read before the loop; every line, the last included, ends up
			// followed by "\n", whatever separators the file used.
			String line = rd.readLine().concat("\n");
			while (line != null) {
				ret.append(line);
				line = rd.readLine();
				if (line != null)
					line = line.concat("\n");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rd != null)
					rd.close();
			} catch (Exception ex) {
				// Only a failure while closing is logged here; read failures were already printed,
				// and whatever text was gathered is still returned.
				Logger.getLogger("global").log(Level.SEVERE, null, ex);
			}
		}
		return ret.toString();
	}

	public static String get_contents(InputStream is) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer str = new StringBuffer();
		String s = "";
		// Every line gets "\n" appended, the last one included. The stream is closed here, but a
		// read error propagates before the close.
		while ((s = in.readLine()) != null)
			str.append(s + "\n");
		in.close();
		return str.toString();
	}

	/**
	 * put_contents - Write the contents of a String to a file
	 * 
	 * @param fileName
	 *            File-path
	 * @param content
	 *            String to write to the file.
	 * 
	 */
	public static int put_contents(String fileName, String content) {
		PrintWriter pw = null;
		try {
			// Success returns 0 and any failure returns -1 after printing the trace; an existing
			// file is overwritten.
			pw = new PrintWriter(new FileWriter(fileName));
			pw.write(content);
			pw.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static void addPopupMenu(final JComponent b, final JPopupMenu menu,final boolean triggered) {
		b.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				
				// With triggered set, only a popup-trigger press opens the menu; otherwise any
				// press does.
				if(triggered&&!e.isPopupTrigger()) return;
				if (b.isEnabled())
					menu.show(b, 0, b.getHeight());
			}

			public void mouseReleased(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}
		});
	}
	public static void addPopupMenu(JComponent b, JPopupMenu menu) {
		addPopupMenu(b, menu,false);
	}
	
	public static void addPopupMenuAt(final JComponent b,final JPopupMenu menu) {
		b.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				// Unlike addPopupMenu, this one always waits for the popup trigger and opens the
				// menu at the pointer.
				if(!e.isPopupTrigger()) return;
				if (b.isEnabled())
					menu.show(b, e.getX(), e.getY());
			}

			public void mouseReleased(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}
		});
	}

	public static Color colorDialog(Color defaultColor) {
		try {
			Frame active = null;
			for (int i = 0; i < Frame.getFrames().length; i++) {
				if (Frame.getFrames()[i].isActive())
					active = Frame.getFrames()[i];
			}
			// The temp file only reserves a unique path and is deleted at once; the script is
			// handed that path through @2, and its existence afterwards signals that a colour was
			// chosen.
			File f = File.createTempFile("colordialog", "tmp");
			String path = f.getAbsolutePath();
			f.delete();
			BufferedReader in = new BufferedReader(new InputStreamReader(Utils.class.getResourceAsStream("/resources/colors.txt")));
			String str = "", s = "";
			while ((s = in.readLine()) != null)
				str = str + s + "\n";
			in.close();
			defaultColor = defaultColor == null ? Color.BLACK : defaultColor;
			// Each channel is scaled by 256 for the script, and the result is divided by 256 again
			// below, so 255 goes out as 65280 and comes back as 255.
			String col = "{" + defaultColor.getRed() * 256 + ", " + defaultColor.getGreen() * 256.0 + ", "
					+ defaultColor.getBlue() * 256 + "}";
			str = str.replaceAll("@1", col).replaceAll("@2", path);
			File f2 = File.createTempFile("colordialog", "script");
			String path2 = f2.getAbsolutePath();
			System.out.println(path2);
			put_contents(path2, str);
			Process pr = new ProcessBuilder("/usr/bin/osascript", path2).start();
			// waitFor blocks the calling thread until osascript exits; if the result file is
			// missing the default colour is returned, and any exception returns null.
			pr.waitFor();
			if (!(new File(path)).exists())
				return defaultColor;
			String colors = get_contents(path);
			String[] colorsArr = colors.split("\n");
			int r = (int) (Double.valueOf(colorsArr[0].trim()) / 256.0), g = (int) (Double.valueOf(colorsArr[1].trim()) / 256.0), b = (int) (Double
					.valueOf(colorsArr[2].trim()) / 256.0);
			Color c = new Color(r, g, b);
			// The frame that was active before the dialog is raised again so focus returns to the
			// application.
			if (active instanceof JFrame)
				((JFrame) active).toFront();
			return c;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies content to system clipboard.
	 */
	public static void copyToClipboard(String copy) {
		StringSelection ss = new StringSelection(copy);
		// The selection is passed as its own clipboard owner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
	}

	public static MouseWheelListener wheelListener = new MouseWheelListener() {
		public void mouseWheelMoved(MouseWheelEvent e) {
			// Always scrolls the pane held in Solution.instance.tabs, whichever component the
			// listener is attached to.
			JScrollPane sp = Solution.instance.tabs;
			final Adjustable adj = sp.getVerticalScrollBar();
			if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
				// Only unit scrolls are handled: e.g. 3 units times a unit increment of 16 moves
				// 48 pixels. Block scrolls are ignored.
				final int totalScrollAmount = e.getUnitsToScroll() * adj.getUnitIncrement();
				adj.setValue(adj.getValue() + totalScrollAmount);
			}
		}
	};

	/**
	 * Loads a resource from specified URL and into a String. On failure the
	 * text read so far is returned.
	 */
	public static String url_get_contents(String urlStr) {
		URLConnection conn = null;
		BufferedReader in = null;
		StringBuffer text = new StringBuffer();
		try {
			System.out.println("Reading " + urlStr);
			URL url = new URL(urlStr);
			conn = url.openConnection();
			// The ten-second timeout covers only opening the connection.
			conn.setConnectTimeout(10000);
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String buffer = "";
			while ((buffer = in.readLine()) != null)
				text.append(buffer + "\n");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException ex) {
			}
		}
		// On any failure the trace is printed and the lines read so far are returned, possibly an
		// empty string.
		return text.toString();
	}

}
