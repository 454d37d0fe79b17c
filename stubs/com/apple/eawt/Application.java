// Stand-in for the macOS host's com.apple.eawt.Application (not available off macOS).
// It keeps the application listeners and delivers the host's About, Preferences, Quit and
// Open-file events to them, as the macOS application menu would: setDefaultMenuBar puts an
// application menu with those items in front of the given menu bar, a start may name a file to
// open with -Dapple.eawt.openFile=PATH, and a test may call the deliver methods directly.
package com.apple.eawt;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class Application {
    private static Application application;
    private final List<ApplicationListener> listeners = new ArrayList<ApplicationListener>();
    private boolean preferencesEnabled = false;
    private final List<JMenuItem> preferencesItems = new ArrayList<JMenuItem>();

    public static synchronized Application getApplication() {
        if (application == null) {
            application = new Application();
        }
        return application;
    }

    public void addApplicationListener(ApplicationListener listener) {
        listeners.add(listener);
        String file = System.getProperty("apple.eawt.openFile");
        if (file != null) {
            System.clearProperty("apple.eawt.openFile");
            deliverOpenFile(file);
        }
    }

    public void addPreferencesMenuItem() {
        preferencesEnabled = true;
    }

    public void setEnabledPreferencesMenu(boolean enabled) {
        preferencesEnabled = enabled;
        for (JMenuItem item : preferencesItems) {
            item.setEnabled(enabled);
        }
    }

    public void setDefaultMenuBar(JMenuBar menuBar) {
        addApplicationMenu(menuBar);
        // On macOS the application menu heads every window's menu bar, so the frames' own bars
        // get it too.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof JFrame && ((JFrame) f).getJMenuBar() != null) {
                addApplicationMenu(((JFrame) f).getJMenuBar());
            }
        }
    }

    private void addApplicationMenu(JMenuBar menuBar) {
        if (menuBar.getMenuCount() > 0 && "Solution".equals(menuBar.getMenu(0).getText())) {
            return;
        }
        JMenu appMenu = new JMenu("Solution");
        JMenuItem about = new JMenuItem("About Solution");
        about.addActionListener(e -> deliverAbout());
        appMenu.add(about);
        appMenu.addSeparator();
        JMenuItem preferencesItem = new JMenuItem("Preferences...");
        preferencesItem.setEnabled(preferencesEnabled);
        preferencesItem.addActionListener(e -> deliverPreferences());
        preferencesItems.add(preferencesItem);
        appMenu.add(preferencesItem);
        appMenu.addSeparator();
        JMenuItem quit = new JMenuItem("Quit Solution");
        quit.addActionListener(e -> deliverQuit());
        appMenu.add(quit);
        menuBar.add(appMenu, 0);
    }

    /** Brings the application's windows to the front. */
    public void requestForeground(boolean allWindows) {
        for (Window w : Window.getWindows()) {
            if (w.isVisible()) {
                w.toFront();
                if (!allWindows) {
                    return;
                }
            }
        }
    }

    public ApplicationEvent deliverAbout() {
        ApplicationEvent ae = new ApplicationEvent(this, null);
        for (ApplicationListener l : new ArrayList<ApplicationListener>(listeners)) {
            l.handleAbout(ae);
        }
        return ae;
    }

    public ApplicationEvent deliverPreferences() {
        ApplicationEvent ae = new ApplicationEvent(this, null);
        for (ApplicationListener l : new ArrayList<ApplicationListener>(listeners)) {
            l.handlePreferences(ae);
        }
        return ae;
    }

    public ApplicationEvent deliverQuit() {
        ApplicationEvent ae = new ApplicationEvent(this, null);
        for (ApplicationListener l : new ArrayList<ApplicationListener>(listeners)) {
            l.handleQuit(ae);
        }
        return ae;
    }

    public ApplicationEvent deliverOpenFile(String filename) {
        ApplicationEvent ae = new ApplicationEvent(this, filename);
        for (ApplicationListener l : new ArrayList<ApplicationListener>(listeners)) {
            l.handleOpenFile(ae);
        }
        return ae;
    }
}
