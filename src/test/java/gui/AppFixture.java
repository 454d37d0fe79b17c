package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import plotting.FoldPlot;

import uicomponents.CalcLine;
import uicomponents.Line;

/**
 * Starts the main window the way Solution.main does after the expiry notice: prefs_2, a new
 * Solution, initUI(), pack and show. Tests run with user.home pointing at a fresh folder.
 */
public class AppFixture {

    public static Solution start() throws Exception {
        new File(Solution.appPrefDir).mkdirs();
        return onEdt(() -> {
            if (Solution.instance != null) {
                return Solution.instance;
            }
            Solution.prefs_2 = Preferences.userNodeForPackage(Solution.class);
            Solution.prefs_2.putBoolean("CHECKATSTARTUP", false);
            Solution.instance = new Solution();
            Method initUI = Solution.class.getDeclaredMethod("initUI");
            initUI.setAccessible(true);
            initUI.invoke(Solution.instance);
            Solution.instance.pack();
            Solution.instance.setVisible(true);
            return Solution.instance;
        });
    }

    public static <T> T onEdt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<T>(task);
        EventQueue.invokeLater(future);
        return future.get();
    }

    /** Runs a line in the current scratchpad as Enter does, and waits until it has finished. */
    public static View exec(final String line) throws Exception {
        View v = onEdt(() -> {
            View view = Solution.instance.getCurrentView();
            view.exec(line);
            return view;
        });
        waitIdle(v);
        return v;
    }

    public static void waitIdle(View v) throws Exception {
        for (int i = 0; i < 400 && v.isLocked(); i++) {
            Thread.sleep(25);
        }
        onEdt(() -> null);
    }

    /** The components of the given type anywhere inside root, in order. */
    public static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(find((Container) c, type));
        }
        return found;
    }

    /** The first button inside root with that text, or null. */
    public static AbstractButton button(Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class)) if (text.equals(b.getText())) return b;
        return null;
    }

    /** Clicks each button inside root with that text. Call on the Swing thread. */
    public static void press(Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class)) if (text.equals(b.getText())) b.doClick();
    }

    /** Runs the probe on the Swing thread until it returns something other than null (10 s at most). */
    public static <T> T waitFor(Callable<T> probe) throws Exception {
        for (int i = 0; i < 400; i++) {
            T t = onEdt(probe);
            if (t != null) return t;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** The showing dialog holding a component of the given type, or null. */
    public static JDialog showing(Class<? extends Component> type) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog && !find((JDialog) w, type).isEmpty()) return (JDialog) w;
        }
        return null;
    }

    /** Waits for a message dialog and returns its option pane. */
    public static JOptionPane message() throws Exception {
        return waitFor(() -> {
            JDialog d = showing(JOptionPane.class);
            return d == null ? null : find(d, JOptionPane.class).get(0);
        });
    }

    /** Clicks a menu item of the window's menu bar ("Solution" is the host's application menu). */
    public static void menu(String menu, String item) {
        EventQueue.invokeLater(() -> {
            for (int i = 0; i < Solution.instance.getJMenuBar().getMenuCount(); i++) {
                JMenu m = Solution.instance.getJMenuBar().getMenu(i);
                for (Component c : m.getText().equals(menu) ? m.getMenuComponents() : new Component[0]) {
                    if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) ((JMenuItem) c).doClick();
                }
            }
        });
    }

    /**
     * Opens a sheet, types the texts into its text fields in order and presses the button as a
     * user does; waits until the line it runs has finished.
     */
    public static View sheet(Callable<JDialog> open, String button, String... fields) throws Exception {
        View v = onEdt(() -> {
            JDialog d = open.call();
            List<JTextField> f = find(d.getContentPane(), JTextField.class);
            for (int i = 0; i < fields.length; i++) f.get(i).setText(fields[i]);
            press(d.getContentPane(), button);
            return Solution.instance.getCurrentView();
        });
        waitIdle(v);
        return v;
    }

    /** The result of the last line of the current scratchpad whose input is the given text. */
    public static Object result(String input) throws Exception {
        return onEdt(() -> {
            Object r = null;
            for (Line l : Solution.instance.getCurrentView().getLines()) {
                if (l instanceof CalcLine && ((CalcLine) l).getInput().equals(input)) r = ((CalcLine) l).getResult().get(0);
            }
            return r;
        });
    }

    /** Closes the current scratchpad, answering "No" to the export question. */
    public static boolean closeAnsweringNo() throws Exception {
        new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window d : Window.getWindows()) {
                    final AbstractButton no = d instanceof JDialog && d.isShowing() ? button((JDialog) d, "No") : null;
                    if (no != null) {
                        SwingUtilities.invokeLater(no::doClick);
                        return;
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        }).start();
        return onEdt(() -> Solution.instance.doClose());
    }

    /** The plot as painted on screen, pixel by pixel. */
    public static int[] snapshot(final FoldPlot p) throws Exception {
        return onEdt(() -> {
            BufferedImage img = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_ARGB);
            p.paint(img.createGraphics());
            return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        });
    }
}
