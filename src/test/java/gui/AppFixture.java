package gui;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;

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
}
