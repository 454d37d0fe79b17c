/*
 * Drives the host-application menu and events against the real Solution window started by
 * AppFixture: About, Preferences, the update check, open-file delivery, and quit then restart.
 * Setup finds the host-event listener that Solution.main builds and registers it on the shared
 * Application object, so menu items and delivered events reach the window as they would after
 * launch. Tests share the static app and do Swing work through AppFixture.onEdt, while answer()
 * handles dialogs from the test thread. close() trims the pads back to the count seen at setup and
 * drops the saved VIEWS preference.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static gui.AppFixture.menu;
import static gui.AppFixture.waitFor;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import lua.SolutionWriter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import prefs.PrefsWindow;
import server.SiteServer;
import uicomponents.CalcLine;
import uicomponents.Line;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationListener;
import com.sun.net.httpserver.HttpServer;

public class HostEventsTest {
    static Solution app;
    /**
     * Pad count at setup; close() removes only pads whose index is at or above it.
     */
    static int views0;

    @BeforeClass
    public static void open() throws Exception {
        app = AppFixture.start();
        views0 = app.getViews().size();
        // Solution.main registers its host-event listener (an anonymous class in main) before the
        // expiry check; tests start behind the check, so that same listener is registered here.
        for (int n = 1; n < 100; n++) {
            try {
                Class<?> run = Class.forName("gui.Solution$" + n), l = Class.forName("gui.Solution$" + n + "$1");
                if (!ApplicationListener.class.isAssignableFrom(l)) continue;
                // The listener class takes its enclosing instance as its only constructor
                // argument, so the outer class is built first with its no-argument constructor and
                // passed in.
                Constructor<?> r = run.getDeclaredConstructor(), c = l.getDeclaredConstructor(run);
                r.setAccessible(true);
                c.setAccessible(true);
                Application.getApplication().addApplicationListener((ApplicationListener) c.newInstance(r.newInstance()));
                // Only the first matching listener is registered; falling out of the loop fails
                // the whole class.
                return;
            } catch (ClassNotFoundException e) {
            }
        }
        fail("Solution.main has no host-event listener");
    }

    /** Leaves the window with the scratchpads it had and no saved state for later runs. */
    @AfterClass
    public static void close() throws Exception {
        AppFixture.onEdt(() -> {
            // Walks from the last pad down to views0 so each removal leaves lower indices
            // unchanged, removing the same index from the view list and the project sidebar to
            // keep the two in step.
            for (int i = app.getViews().size() - 1; i >= views0; i--) {
                app.getViews().remove(i);
                Project.instance.remove(i);
            }
            Project.instance.select(0);
            // Drops the state written by quitAndStart so a later start does not restore these test
            // pads.
            Solution.prefs_2.remove("VIEWS");
            return null;
        });
    }

    /** Waits for a message dialog, checks its text, and presses the given button. */
    static void answer(String text, String button) throws Exception {
        JOptionPane pane = AppFixture.message();
        AppFixture.onEdt(() -> {
            assertTrue(pane.getMessage().toString(), pane.getMessage().toString().contains(text));
            AppFixture.press(pane, button);
            return null;
        });
        // The supplier yields null while the dialog still shows, so the wait ends only after the
        // pressed button has closed it.
        waitFor(() -> pane.isShowing() ? null : pane);
    }

    @Test
    public void aboutAndPreferencesOpenTheirWindows() throws Exception {
        menu("Solution", "About Solution");
        waitFor(() -> About.getInstance().isShowing() ? "" : null);
        menu("Solution", "Preferences...");
        waitFor(() -> PrefsWindow.instance != null && PrefsWindow.instance.isShowing() ? "" : null);
        AppFixture.onEdt(() -> {
            About.getInstance().setVisible(false);
            PrefsWindow.instance.setVisible(false);
            return null;
        });
    }

    @Test
    public void checkForUpdatesAgainstTheUpdateServer() throws Exception {
        // Each case gives the version the local server reports (null for no server), the text the
        // dialog must contain and the button to press.
        for (String[] c : new String[][] { { "0.95", "A new version of Solution is available!", "Cancel" },
                { "0.908", "You're up to date!", "OK" }, { null, "Error connecting to update server.", "OK" } }) {
            HttpServer server = SiteServer.start(c[0], 0, null);
            // Points the HTTP proxy at the local server, so the update request goes there whatever
            // host it names.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
            // In the null case the server is stopped before the menu fires, so the request finds
            // nothing listening and the error dialog appears.
            if (c[0] == null) server.stop(0);
            menu("Help", "Check for updates...");
            answer(c[1], c[2]);
            server.stop(0);
        }
    }

    static View newScratchpad(String line) throws Exception {
        AppFixture.onEdt(() -> {
            app.doNew();
            return null;
        });
        return AppFixture.exec(line);
    }

    static List<String> inputs(View v) {
        List<String> in = new ArrayList<String>();
        in.add(v.getViewName());
        for (Line l : v.getLines()) {
            if (l instanceof CalcLine) in.add(((CalcLine) l).getInput() + " -> " + ((CalcLine) l).getResult());
        }
        return in;
    }

    @Test
    public void openFileLoadsTheScratchpad() throws Exception {
        View v = newScratchpad("hostvar = 6*7");
        File f = File.createTempFile("host", ".solution");
        // Saving, delivering the open event and snapshotting the original pad happen in one EDT
        // task, so the snapshot is taken before the opened pad becomes current.
        List<String> saved = AppFixture.onEdt(() -> {
            SolutionWriter sw = new SolutionWriter(f);
            v.save(sw);
            sw.close();
            Application.getApplication().deliverOpenFile(f.getPath());
            return inputs(v);
        });
        View opened = app.getCurrentView();
        assertTrue(opened != v);
        // The opened pad is a new view whose title, inputs and results match the saved one.
        assertEquals(saved, AppFixture.onEdt(() -> inputs(opened)));
        View again = AppFixture.exec("hostvar + 1");
        // 6*7 gives 42, so a result of 43 shows that hostvar came back with the loaded pad.
        assertTrue(AppFixture.onEdt(() -> inputs(again)).toString(), AppFixture.onEdt(() -> inputs(again)).contains("hostvar + 1 -> [43.0, ]"));

        // Posted with invokeLater instead of onEdt so the test thread stays free to wait for and
        // answer the error dialog that a nonexistent path brings up.
        EventQueue.invokeLater(() -> Application.getApplication().deliverOpenFile(f.getPath() + ".missing"));
        answer("Error", "OK");
    }

    /** Quit saves through saveState; a start restores through loadState into an empty window. */
    static void quitAndStart() throws Exception {
        AppFixture.onEdt(() -> {
            app.saveState();
            int n = app.getViews().size();
            app.getViews().clear();
            // Project entries are dropped at index 0 once per view, leaving an empty window for
            // loadState as at a fresh start.
            for (int i = 0; i < n; i++) Project.instance.remove(0);
            app.loadState();
            return null;
        });
    }

    @Test
    public void quitThenStartBringsBackEveryScratchpad() throws Exception {
        newScratchpad("q1 = 1");
        newScratchpad("q2 = 2");
        List<List<String>> before = new ArrayList<List<String>>();
        for (int i = 0; i < app.getViews().size(); i++) {
            final int k = i;
            before.add(AppFixture.onEdt(() -> {
                // Each pad is made current before its inputs are read, the same way before and
                // after the restarts.
                app.setCurrentView(k);
                return inputs(app.getViews().get(k));
            }));
        }
        quitAndStart();
        // A second round checks that a restored state saves and restores again unchanged.
        quitAndStart();
        for (int i = 0; i < before.size(); i++) {
            final int k = i;
            assertEquals(before.get(i), AppFixture.onEdt(() -> {
                app.setCurrentView(k);
                return inputs(app.getViews().get(k));
            }));
        }
    }
}
