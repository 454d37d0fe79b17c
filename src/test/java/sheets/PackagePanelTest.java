/*
 * Loads and installs Lua packages through the sheets a user sees. load picks a name in the Package
 * sheet's list and presses Load package. install goes through Preferences ▸ Packages and the AWT
 * file dialog, whose OK button it presses with a Robot. The tests check that the built-in logo
 * package draws, that a freshly zipped package is listed, loads, computes and adds help entries,
 * and that an empty file gives the install error. The preferences window is hidden after each
 * test, so install always starts from the same state.
 */
package sheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static gui.AppFixture.find;
import static gui.AppFixture.press;

import gui.AppFixture;
import gui.Help;
import gui.Solution;

import java.awt.Button;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import plotting.FoldPlot;
import prefs.PrefsPackages;
import prefs.PrefsWindow;

public class PackagePanelTest {

    @BeforeClass
    public static void open() throws Exception {
        // The plain AWT file dialog, whose OK button a Robot can press.
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");
        AppFixture.start();
    }

    @After
    public void closePreferences() throws Exception {
        AppFixture.onEdt(() -> { if (PrefsWindow.instance != null) PrefsWindow.instance.setVisible(false); return null; });
    }

    /**
     * Gathers the elements of every JList under root, in the order find returns the lists, so
     * callers can test membership without knowing which list holds an entry.
     */
    static List<Object> items(Container root) {
        List<Object> all = new ArrayList<Object>();
        for (JList<?> l : find(root, JList.class)) {
            ListModel<?> m = l.getModel();
            for (int i = 0; i < m.getSize(); i++) all.add(m.getElementAt(i));
        }
        return all;
    }

    /** Loads a package from the sheet as a user does. */
    static void load(String name) throws Exception {
        // The view that is current right after the press is handed out of the event thread to
        // waitIdle before load returns.
        AppFixture.waitIdle(AppFixture.onEdt(() -> {
            JDialog d = PackagePanel.getInstance();
            JList<?> l = find(d.getContentPane(), JList.class).get(0);
            // The first entry must be logo, which also shows that the list is filled before names
            // are searched.
            assertEquals("logo", l.getModel().getElementAt(0));
            // Selects the last entry equal to name, since the loop runs to the end instead of
            // stopping at a match.
            for (int i = 0; i < l.getModel().getSize(); i++) if (name.equals(l.getModel().getElementAt(i))) l.setSelectedIndex(i);
            press(d.getContentPane(), "Load package");
            return Solution.instance.getCurrentView();
        }));
    }

    /** Preferences ▸ Packages ▸ Add package..., picking the file in the file dialog. */
    static PrefsPackages install(File f) throws Exception {
        PrefsPackages pp = AppFixture.onEdt(() -> {
            PrefsWindow w = PrefsWindow.getInstance(Solution.instance);
            w.setVisible(true);
            press(w.getContentPane(), "Packages");
            return find(w.getContentPane(), PrefsPackages.class).get(0);
        });
        // Pressed through invokeLater, not onEdt, so the test thread does not wait on a press
        // whose file dialog stays open until OK is clicked below.
        EventQueue.invokeLater(() -> press(pp, "Add package..."));
        final FileDialog dialog = AppFixture.waitFor(() -> {
            for (Window w : Window.getWindows()) if (w instanceof FileDialog && w.isShowing()) return (FileDialog) w;
            return null;
        });
        Button ok = AppFixture.onEdt(() -> {
            // Directory and file name are set before OK, so the dialog returns exactly this file.
            dialog.setDirectory(f.getParent());
            dialog.setFile(f.getName());
            for (Button b : find(dialog, Button.class)) if ("OK".equals(b.getLabel())) return b;
            return null;
        });
        // A short pause before the button's screen position is read.
        Thread.sleep(300);
        Point p = ok.getLocationOnScreen();
        Robot r = new Robot();
        // Aims at the button's centre: its screen location plus half its width and height.
        r.mouseMove(p.x + ok.getWidth() / 2, p.y + ok.getHeight() / 2);
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Waits at most 200 × 25 ms = 5 s for the dialog to close, then pauses again so the
        // install can finish.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) Thread.sleep(25);
        Thread.sleep(300);
        return pp;
    }

    @Test
    public void logoLoadedFromTheSheetDrawsASquare() throws Exception {
        load("logo");
        // Four moves of 50 with right turns of 90 trace a closed square; the assert below expects
        // 4 curves.
        AppFixture.exec("for i = 1, 4 do forward(50) right(90) end");
        Thread.sleep(500);
        int curves = AppFixture.onEdt(() -> {
            for (Window w : Window.getWindows()) {
                // Finds the showing Logo window by title, hides it and returns its plot's curve
                // count; -1 means no such window was showing.
                if (w instanceof JDialog && "Logo".equals(((JDialog) w).getTitle()) && w.isShowing()) {
                    w.setVisible(false);
                    return find((JDialog) w, FoldPlot.class).get(0).getCurvesProps().size();
                }
            }
            return -1;
        });
        assertEquals(4, curves);
        // Loading logo also puts its commands, such as forward, into the Help reference lists.
        assertTrue(AppFixture.onEdt(() -> items(Help.getInstance())).contains("forward"));
    }

    @Test
    public void installedPackageIsListedLoadsAndHasHelp() throws Exception {
        // Builds the package as a zip holding the Lua source and a help script that appends one
        // entry to the help table.
        File f = new File(System.getProperty("java.io.tmpdir"), "cube.solpackage");
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
        z.putNextEntry(new ZipEntry("cube.lua"));
        z.write("function cube(x) return x^3 end".getBytes("UTF-8"));
        z.putNextEntry(new ZipEntry("cube.help"));
        // The entry's second field, Powers, is the text the reference list is later expected to
        // contain next to cube.
        z.write("help = help or {}\nhelp[#help + 1] = {'cube', 'Powers', 'cube', 'cube(x)', 'The cube of x.', '', ''}".getBytes("UTF-8"));
        z.close();
        PrefsPackages pp = install(f);
        assertTrue(AppFixture.onEdt(() -> items(pp)).contains("cube"));
        load("cube");
        AppFixture.exec("cube(3)");
        // 3^3 = 27; result gives a Number, compared as a double with zero tolerance.
        assertEquals(27.0, ((Number) AppFixture.result("cube(3)")).doubleValue(), 0);
        List<Object> reference = AppFixture.onEdt(() -> items(Help.getInstance()));
        assertTrue(reference.contains("cube") && reference.contains("Powers"));
    }

    @Test
    public void badPackageFileShowsTheInstallError() throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), "broken.solpackage");
        // A zero-byte file is not a valid zip archive, which leads to the install error checked
        // below.
        new FileOutputStream(f).close();
        install(f);
        JOptionPane pane = AppFixture.message();
        String msg = AppFixture.onEdt(() -> {
            SwingUtilities.getWindowAncestor(pane).setVisible(false);
            return String.valueOf(pane.getMessage());
        });
        assertEquals("Error installing the package broken.solpackage", msg);
    }
}
