/*
 * Builds and runs the main window of a scratchpad calculator: a split pane with a project list on
 * the left and the current View in a scroll pane on the right, plus toolbars, a status bar and
 * platform menu hooks. main sets system properties and the preferences node, then creates the
 * single instance, whose initUI wires buttons and menus to actionPerformed and restores saved
 * state. Every scratchpad lives in the views list, and position i matches entry i of the project
 * list, so adding, removing and selecting views always touch both together. saveState writes each
 * view to a numbered file under appPrefDir plus window and layout values into prefs_2, and
 * loadState reads them back on the next start. A background thread compares the published version
 * with versionf and reports back through SwingUtilities.invokeLater.
 */
package gui;

import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;
import com.explodingpixels.macwidgets.LabeledComponentGroup;
import com.explodingpixels.macwidgets.MacWidgetFactory;
import com.explodingpixels.macwidgets.plaf.UnifiedToolbarButtonUI;

import controls.Animate;
import controls.BetterGlassPane;
import controls.BottomBarPanel;
import controls.JRequestInput;

import interfaces.Callback;
import interfaces.ChangeListener;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.script.ScriptException;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import lua.SolutionReader;
import lua.SolutionWriter;

import prefs.PrefsWindow;

import resources.BetaNotice;
import resources.Icons;

import sheets.CreateVarPanel;
import sheets.FunctionEditorPanel;
import sheets.PackagePanel;
import sheets.PlotPanel;
import sheets.SolvePanel;

import uicomponents.Characters;
import uicomponents.Inspector;
import uicomponents.Line;

import valsadex.BlackSkine;
import valsadex.Blank;
import valsadex.MochaSkine;
import valsadex.Notebook;
import valsadex.Theme;

/**
 * Main application window.
 *
 */
public class Solution extends javax.swing.JFrame implements ActionListener, ChangeListener {

    /**
     * Side panel that holds the scratchpad list. Its entry indexes are kept aligned with views,
     * and it is also used as the left component of mainSplit.
     */
    private Project project;
    /**
     * Every open scratchpad in list order. Index i here matches entry i in project and the file
     * View<i>.solution written by saveState.
     */
    private ArrayList<View> views;
    /**
     * Scroll pane that shows currentView as its viewport view; it is replaced on each view switch.
     */
    public JScrollPane tabs;
    /**
     * The scratchpad that commands, the inspector and the status bar act on. It is null until
     * loadState, load or doNew assigns it.
     */
    private View currentView;
    private BottomBarPanel statusPane;
    /**
     * Circular indeterminate progress bar created hidden in initBottom.
     */
    private JProgressBar progress;
    /**
     * Status icon that switches between the available and busy icons in updateActivity.
     */
    private JLabel indicator;
    /**
     * Stop button that updateActivity shows only while a long computation runs in the current
     * view.
     */
    private JButton btnStop;
    private JButton quickLook;
    /**
     * Left part of the status bar. resizeToolbars keeps it as wide as the project panel, and wide
     * mode hides it.
     */
    private JPanel leftBottom;
    /**
     * Theme choices, filled in a fixed order by loadState; selectStyle picks from it by index, so
     * reordering changes saved and selected styles.
     */
    private ArrayList<Theme> themes;
    private BetterGlassPane glassPane;
    /**
     * Human-readable version string, written to prefs_2 under VERSION at startup and shown in the
     * up-to-date dialog.
     */
    public static String version = "0.9.8b";
    /**
     * Numeric form of the version that checkVersion compares against the number read from the
     * update server.
     */
    public static double versionf = 0.908;
    /**
     * File path received from an open-file event before the window exists; initUI loads it after
     * the saved views are restored.
     */
    private static String fileNameAtOpen = null;

    /**
     * Creates the main window.
     */
    public Solution() {
        // The client property asks the Mac look and feel for the metal window style, and the next
        // two calls add and enable the Preferences item in the application menu.
        getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);
        com.apple.eawt.Application.getApplication().addPreferencesMenuItem();
        com.apple.eawt.Application.getApplication().setEnabledPreferencesMenu(true);
        // Only the form layout and the glass pane are built here; main calls initUI afterwards,
        // which needs prefs_2 to be set first.
        initComponents();
        initAnims();

        Help.initHelp();
        // themes must exist before initUI runs, because loadState clears and refills this list.
        themes = new ArrayList<>();
        setSize(800, 400);
    }
    /**
     * Per-user folder under the home directory's Library that holds the saved scratchpad files;
     * main creates it with mkdir.
     */
    public static String appPrefDir = System.getProperty("user.home") + "/Library/Application Support/Solution/";
    /**
     * Help folder path inside appPrefDir.
     */
    public static String appHelpDir = appPrefDir
            + File.separator
            + "help"
            + File.separator;
    /**
     * Packages folder path inside appPrefDir.
     */
    public static String appPackDir = appPrefDir
            + File.separator
            + "packages"
            + File.separator;

    /**
     * Second construction stage that main calls after the constructor. It must run after prefs_2
     * is set, because it reads the divider, toolbar, startup check and wide-mode flags from it.
     */
    private void initUI() {
        project = Project.getInstance(this);
        views = new ArrayList<>();
        // Horizontal scrolling is turned off so a view only scrolls vertically; the IApp factory
        // then restyles the scroll bars.
        tabs = new JScrollPane();
        tabs.setBorder(null);
        tabs.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        com.explodingpixels.macwidgets.IAppWidgetFactory.makeIAppScrollPane(tabs);
        JPanel viewContainer = new javax.swing.JPanel();
        viewContainer.setLayout(new javax.swing.BoxLayout(viewContainer, BoxLayout.PAGE_AXIS));
        viewContainer.add(tabs);
        viewContainer.add(new ViewToolbar(this));
        // The placeholder right component from initComponents is replaced here by the view
        // container.
        mainSplit.setLeftComponent(project);
        mainSplit.setRightComponent(viewContainer);

        mainSplit.setDividerLocation(200);
        // The two client properties make Add and Remove one segmented control, first and last
        // segment, grouped under an "Add" label.
        btnAdd.putClientProperty("JButton.buttonType", "segmentedTextured");
        btnAdd.putClientProperty("JButton.segmentPosition", "first");
        btnRemove.putClientProperty("JButton.buttonType", "segmentedTextured");
        btnRemove.putClientProperty("JButton.segmentPosition", "last");
        LabeledComponentGroup addRemove = new LabeledComponentGroup("Add", btnAdd, btnRemove);
        btnAdd.setIcon(com.explodingpixels.macwidgets.MacIcons.PLUS);
        btnRemove.setIcon(com.explodingpixels.macwidgets.MacIcons.MINUS);
        toolbar.add(addRemove.getComponent());
        btnSolve.setUI(new UnifiedToolbarButtonUI());
        btnPlot.setUI(new UnifiedToolbarButtonUI());
        btnPackages.setUI(new UnifiedToolbarButtonUI());
        btnFunction.setUI(new UnifiedToolbarButtonUI());
        btnView.setUI(new UnifiedToolbarButtonUI());
        btnInspector.setUI(new UnifiedToolbarButtonUI());
        // Each button posts an action command string that actionPerformed dispatches on. btnSolve
        // and btnFunction also have form handlers, and those are empty.
        btnAdd.addActionListener(this);
        btnAdd.setActionCommand("new");
        btnRemove.addActionListener(this);
        btnRemove.setActionCommand("close");
        btnSolve.addActionListener(this);
        btnSolve.setActionCommand("solve");
        btnPlot.addActionListener(this);
        btnPlot.setActionCommand("plot");
        btnPackages.addActionListener(this);
        btnPackages.setActionCommand("packages");
        btnFunction.addActionListener(this);
        btnFunction.setActionCommand("function");
        // Popup menu for the View button. Its items post mode_* and dec_* commands to
        // CommonActions.actionListener rather than to this frame.
        JPopupMenu pm = new JPopupMenu();
        JMenu viewMode = new JMenu("Number format");
        viewMode.add(Utils.createMenuItem("Default", CommonActions.actionListener, "mode_default", ""));
        viewMode.add(Utils.createMenuItem("Decimal", CommonActions.actionListener, "mode_decimal", ""));
        viewMode.add(Utils.createMenuItem("Engineering", CommonActions.actionListener, "mode_eng", ""));
        pm.add(viewMode);
        viewMode = new JMenu("Decimal places");
        // Ten entries give decimal places 0 to 9, with commands dec_0 to dec_9.
        for (int i = 0; i < 10; i++) {
            viewMode.add(Utils.createMenuItem(Integer.toString(i), CommonActions.actionListener, "dec_" + Integer.toString(i), ""));
        }
        pm.add(viewMode);
        pm.addSeparator();
        pm.add(new JCheckBoxMenuItem(CommonActions.wideAction));
        Utils.addPopupMenu(btnView, pm);
        toolbar.setBorder(BorderFactory.createEmptyBorder(5, 4, 5, 4));
        toolbar2.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

        // Each WindowDragger lets the user drag the window by that toolbar or by the status bar.
        new com.explodingpixels.widgets.WindowDragger(this, toolbar);
        new com.explodingpixels.widgets.WindowDragger(this, toolbar2);
        new com.explodingpixels.widgets.WindowDragger(this, toolbar3);
        statusPane = new BottomBarPanel();
        statusPane.setPreferredSize(new Dimension(1, 32));
        add(statusPane, BorderLayout.SOUTH);
        new com.explodingpixels.widgets.WindowDragger(this, statusPane);
        setJMenuBar(CommonMenuBar.getInstance(this).mb);
        CommonMenuBar cmb = CommonMenuBar.getInstance(this);
        // The menu bar starts with every item disabled except new and open, and is also set as the
        // default application menu bar, used when no window is focused.
        cmb.setEnabled(false);
        cmb.setEnabled(true, "new", "open");
        com.apple.eawt.Application.getApplication().setDefaultMenuBar(cmb.mb);

        // The toolbar's bottom border uses Utils.toolbarBottom while the window has focus and gray
        // while it does not.
        this.addWindowFocusListener(new WindowFocusListener() {
            public void windowGainedFocus(WindowEvent e) {
                toolbarContainer.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Utils.toolbarBottom));
                setResizable(false);
                setResizable(true);
                invalidate();
                validate();
                repaint();
            }

            public void windowLostFocus(WindowEvent e) {
                toolbarContainer.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
            }
        });

        // Any size, move or visibility change of the project panel re-syncs the left toolbar and
        // status area widths to match it.
        project.addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                resizeToolbars();
            }

            public void componentMoved(ComponentEvent e) {
                resizeToolbars();
            }

            public void componentShown(ComponentEvent e) {
                resizeToolbars();
            }

            public void componentHidden(ComponentEvent e) {
                resizeToolbars();
            }
        });
        // Restores the saved divider, falling back to the 200 set just above. saveState stores 250
        // while wide mode is on.
        mainSplit.setDividerLocation(prefs_2.getInt("PROJECT.WIDTH", mainSplit.getDividerLocation()));

        // The TOOLBAR preference defaults to true; when it is false, the toolbar is flipped to its
        // hidden state at startup.
        if (!prefs_2.getBoolean("TOOLBAR", true)) {
            toggleToolbar();
        }

        // initBottom must come before loadState, because loadState ends in updateView and
        // updateActivity, which use indicator, btnStop and result from initBottom.
        initBottom();
        loadState();
        // A file named in an early open-file event is loaded after the restored views, so it is
        // appended last and becomes current.
        if (fileNameAtOpen != null) {
            load(fileNameAtOpen);
        }
        if (prefs_2.getBoolean("CHECKATSTARTUP", true)) {
            checkVersion(false);
        }
        if (prefs_2.getBoolean("WIDE", false)) {
            toggleWide();
        }
    }

    /**
     * Fetches the latest version number on a new thread, after a one-second pause, and posts any
     * dialog back to the event thread. With interactive false, connection errors and the
     * up-to-date case stay silent, and only an available update is shown.
     */
    public void checkVersion(final boolean interactive) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(Solution.class.getName()).log(Level.SEVERE, null, ex);
                }
                // The reply is trimmed and an empty result is treated as no connection.
                String latestVersion = Utils.url_get_contents("http://www.calcpad.example/solution_version").trim();
                if (latestVersion.equals("") && interactive) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            JOptionPane.showMessageDialog(instance, "<html><strong>Error connecting to update server.</strong><br>Could not connect to http://www.calcpad.example.", "Connection error", javax.swing.JOptionPane.ERROR_MESSAGE);
                        }
                    });
                    return;
                }
                if (latestVersion.equals("")) {
                    return;
                }
                // The reply is read as a decimal number and compared with versionf. For example, a
                // reply of 0.91 is greater than 0.908, so the update dialog appears, while 0.908
                // itself counts as up to date.
                double v = Double.valueOf(latestVersion);
                if (v > versionf) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Buttons are in index order 0 to 2, and the default button is
                            // "Download update" (options[2]).
                            Object[] options = {"Cancel", "View release notes", "Download update"};
                            int n = JOptionPane.showOptionDialog(instance,
                                    "<html><strong>A new version of Solution is available!</strong><br>A new version of Solution is available. Would you like to download<br>it now?",
                                    "Update available",
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.PLAIN_MESSAGE,
                                    Icons.NewBadge,
                                    options,
                                    options[2]);
                            // index 0 is "Cancel", index 1 is "View release notes"; closing the
                            // dialog (CLOSED_OPTION) counts as Cancel
                            if (n == 0 || n == JOptionPane.CLOSED_OPTION) {
                                return;
                            }
                            // Index 1 opens the release notes page; any other button that gets
                            // here, meaning index 2, opens the main site.
                            String url = "";

                            if (n == 1) {
                                url = "http://www.calcpad.example/solutionReleaseNotes/";

                            } else {
                                url = "http://www.calcpad.example/";
                            }
                            try {
                                Desktop.getDesktop().browse(new URI(url));
                            } catch (Exception ex) {
                            }
                        }
                    });

                } else if (interactive) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            JOptionPane.showMessageDialog(instance, "<html><strong>You're up to date!</strong><br>Solution " + Solution.version + " is currently the<br>newest version available.");
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Builds the status bar: Deg and Rad buttons on the right, indicator, ans label, spinner and
     * stop button in the center, and the quick-look button on the left.
     */
    private void initBottom() {
        // The Deg and Rad commands carry the ex_ prefix, so actionPerformed passes mode("deg") or
        // mode("rad") to the current view's exec. setDeg keeps the two buttons opposite.
        btnDeg = Utils.createButton("Deg", this, "ex_mode(\"deg\")", "segmentedTextured", 0);
        btnDeg.putClientProperty("JComponent.sizeVariant", "small");
        btnDeg.setFocusable(false);
        btnDeg.setToolTipText("Toggles between degrees and radians");
        btnRad = Utils.createButton("Rad", this, "ex_mode(\"rad\")", "segmentedTextured", 2);
        btnRad.putClientProperty("JComponent.sizeVariant", "small");
        btnRad.setToolTipText("Toggles between degrees and radians");
        btnRad.setFocusable(false);
        // Degrees starts selected until setDeg reports otherwise.
        btnDeg.setSelected(true);
        statusPane.setLayout(new BorderLayout());

        JPanel right = new JPanel();
        right.setLayout(new BoxLayout(right, BoxLayout.LINE_AXIS));
        right.add(btnDeg);
        right.add(btnRad);
        right.add(new JLabel("    "));

        JPanel center = new JPanel();
        center.setLayout(new BoxLayout(center, BoxLayout.LINE_AXIS));

        // Label that updateVars fills with the current ans value and updateActivity fills with the
        // progress message.
        result = MacWidgetFactory.createEmphasizedLabel("");
        result.setFont(result.getFont().deriveFont(Font.BOLD, 11));
        result.setVerticalAlignment(SwingConstants.CENTER);

        progress = new JProgressBar();
        progress.setIndeterminate(true);

        progress.putClientProperty("JProgressBar.style", "circular");
        progress.setVisible(false);
        indicator = new JLabel(Icons.IndicatorAvailable);
        center.add(indicator);

        center.add(result);
        btnStop = new JButton();
        btnStop.addActionListener(CommonActions.stopAction);
        btnStop.setText("");
        btnStop.setIcon(Icons.Stop);
        btnStop.setBorder(BorderFactory.createEmptyBorder());
        btnStop.setVisible(false);
        center.add(progress);
        center.add(btnStop);

        leftBottom = new JPanel();
        // The starting width follows the project panel, and resizeToolbars keeps it matched
        // afterwards.
        leftBottom.setPreferredSize(new Dimension(project.getWidth(), 1));
        // The quick-look button posts quicklook, which actionPerformed forwards to
        // project.doEditVar.
        quickLook = Utils.createButton(Icons.Ql, this, "quicklook", "textured", null);
        quickLook.putClientProperty("JComponent.sizeVariant", "small");
        quickLook.setFocusable(false);
        quickLook.setToolTipText("View and edit the selected variable");
        leftBottom.setLayout(new BoxLayout(leftBottom, BoxLayout.LINE_AXIS));
        leftBottom.add(new JLabel("    "));
        leftBottom.add(quickLook);

        statusPane.add(right, BorderLayout.EAST);
        statusPane.add(center, BorderLayout.CENTER);
        statusPane.add(leftBottom, BorderLayout.WEST);
        // The three panels are made transparent so the bottom bar's own background shows through.
        right.setOpaque(false);
        center.setOpaque(false);
        leftBottom.setOpaque(false);
    }

    /**
     * Switches the project panel to page 1 and then selects the given function name in the Help
     * instance.
     */
    public void showHelp(String fcn) {
        project.switchPage(1);
        Help.getInstance().select(fcn);
    }

    /**
     * Sets the left toolbar and leftBottom to the project panel's current width, keeping the
     * toolbar height, so both line up with the split. Minimum, preferred and current size are all
     * set so layout managers cannot override the width.
     */
    private void resizeToolbars() {
        toolbar.setMinimumSize(new Dimension(project.getWidth(), toolbar.getHeight()));
        toolbar.setPreferredSize(new Dimension(project.getWidth(), toolbar.getHeight()));
        toolbar.setSize(new Dimension(project.getWidth(), toolbar.getHeight()));
        leftBottom.setMinimumSize(new Dimension(project.getWidth(), toolbar.getHeight()));
        leftBottom.setPreferredSize(new Dimension(project.getWidth(), toolbar.getHeight()));
        leftBottom.setSize(new Dimension(project.getWidth(), toolbar.getHeight()));
        toolbarContainer.revalidate();
    }

    /**
     * style is an Integer index into themes in loadState's order; for example, 3 selects the Blank
     * theme. The change is saved at once and the inspector refreshed.
     */
    public void selectStyle(Object style) {
        Integer styleIdx = (Integer) style;
        currentView.setTheme(themes.get(styleIdx));
        saveState();
        Inspector.getInstance().updateFromView(currentView);
    }

    public void showInspector(Object par) {
        Inspector.getInstance().setVisible(true);
    }
    /**
     * The current animation of busy icons in the project list; it is replaced only when it is null
     * or no longer active.
     */
    private Animate animator = null;

    /**
     * Refreshes the busy display. The indicator and stop button change to busy only after the
     * current view has been locked for more than 2000 ms. For example, a computation that started
     * 1500 ms ago still shows the available icon. If any view is locked, a project-list icon
     * animation is also set up.
     */
    public void updateActivity() {

        // An unlocked current view resets the indicator and hides the stop button. A locked view
        // younger than 2000 ms leaves both unchanged.
        if (!currentView.isLocked()) {
            indicator.setIcon(Icons.IndicatorAvailable);
            btnStop.setVisible(false);
        } else if (currentView.isLocked() && System.currentTimeMillis() - currentView.getStartTime() > 2000) {
            indicator.setIcon(Icons.IndicatorBusy);
            btnStop.setVisible(true);
            result.setText("Computation in progress... ");
        }
        // The loop only looks for the first locked view; the break means at most one animator is
        // created per call.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i).isLocked()) {
                if (animator == null||!animator.isActive()) {
                    animator = new Animate(Icons.RunningFrames, 50) {
                        @Override
                        public void animate() {
                            boolean isLocked = false;
                            for (int i = 0; i < views.size(); i++) {
                                if (views.get(i).isLocked()) {
                                    project.setIcon(i, getImage());
                                    isLocked = true;
                                } else {
                                    project.setIcon(i, Icons.FileIcon);
                                }
                            }
                            if (currentView.isLocked() && System.currentTimeMillis() - currentView.getStartTime() > 2000) {
                                indicator.setIcon(Icons.IndicatorBusy);
                                btnStop.setVisible(true);
                                result.setText("Computation in progress... ");
                            }
                            // Once no view is locked, the animation stops and updateActivity runs
                            // again to restore the available indicator.
                            if (!isLocked) {
                                stop();
                                updateActivity();
                            }
                        }
                    };
                }
                break;
            }
        }
    }

    /**
     * Installs a glass pane that sees every mouse and motion event in the application through the
     * AWT event listener. It tells each Line of the current view whether the pointer is over it,
     * then repaints the view and passes the event on.
     */
    public void initAnims() {
        glassPane = new BetterGlassPane(this) {
            @Override
            public void mouseEvent(MouseEvent me) {
                // Events are ignored while this frame is not the active window.
                if (!Solution.instance.isActive()) {
                    return;
                }

                Point p = me.getLocationOnScreen();
                // The screen point is converted into each line's own coordinates; the scan ends at
                // the first child that is not a Line.
                for (int i = 0; i < currentView.getComponentCount(); i++) {
                    if (!(currentView.getComponent(i) instanceof Line)) {
                        return;
                    }
                    Line c = (Line) currentView.getComponent(i);
                    // The point is cloned because convertPointFromScreen changes its argument, and
                    // each line needs the original screen point.
                    Point p2 = (Point) p.clone();
                    SwingUtilities.convertPointFromScreen(p2, c.getComponent());
                    if (c.getComponent().contains(p2)) {
                        if (c.getComponent() != last) {
                            c.entered();
                        }
                    } else {
                        c.exited();
                    }

                }
                currentView.repaint();
                dispatchEvent(me);
            }
        };
        setGlassPane(glassPane);
        glassPane.setVisible(true);
        Toolkit.getDefaultToolkit().addAWTEventListener(glassPane, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }
    /**
     * The single window, set in main; event handlers, dialogs and background threads reach the
     * frame through it.
     */
    public static Solution instance;
    /**
     * Preferences node for this package. main assigns it before creating the window, and every
     * saved setting is read and written through it.
     */
    public static Preferences prefs_2;
    private Component last;

    /**
     * Writes view count, selection, window bounds, split positions, project page and inspector
     * settings to prefs_2, then writes each view to View<i>.solution. Any existing file is first
     * renamed to .solution.bak, and a view that fails to save only prints its stack trace. flush
     * writes the preferences to the backing store.
     */
    public void saveState() {
        try {
            prefs_2.putInt("VIEWS", views.size());
            prefs_2.putInt("SELECTION", project.getSelectedIndex());
            prefs_2.putInt("X", getX());
            prefs_2.putInt("Y", getY());
            prefs_2.putInt("W", getWidth());
            prefs_2.putInt("H", getHeight());
            // The divider position is stored only outside wide mode; in wide mode the fixed 250
            // that toggleWide also restores is stored.
            prefs_2.putInt("PROJECT.WIDTH", wide ? 250 : mainSplit.getDividerLocation());
            // The project panel's inner splitter position and page are stored next to the main
            // divider.
            prefs_2.putInt("PROJECT.SPLITTER", project.getSplitterPos());
            prefs_2.putInt("PROJECT.PAGE", project.getPage());
            Inspector.getInstance().save(prefs_2);
            for (int i = 0; i < views.size(); i++) {
                File fn = new File(appPrefDir + "View" + i + ".solution");
                File fn2 = new File(appPrefDir + "View" + i + ".solution.bak");
                if (fn.exists()) {
                    fn.renameTo(fn2);
                }
                try {
                    SolutionWriter sw = new SolutionWriter(fn);
                    views.get(i).save(sw);
                    sw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            prefs_2.flush();
        } catch (BackingStoreException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Rebuilds the theme list, then restores the views saved by saveState. When none were saved,
     * one empty Untitled view is created and focused. When the saved selection is not among the
     * loaded views, an Untitled view is added and selected.
     */
    public void loadState() {
        // The list is cleared first so a repeated call does not append a second copy of the seven
        // themes.
        themes.clear();
        themes.add(new Theme());
        themes.add(new Theme(Color.white, Color.red, Color.BLACK, Color.BLACK, new Color(64, 128, 255)));
        themes.add(new Theme(new Color(150, 218, 255), Color.BLUE, Color.BLACK, Color.BLUE, new Color(128, 0, 255), new Color(0, 208, 255)));
        themes.add(new Blank(Color.white, Color.white));
        themes.add(new Notebook(Color.white));
        themes.add(new MochaSkine(new Color(241, 234, 216)));
        themes.add(new BlackSkine(Color.white));
        // A stored selection below zero is clamped to 0.
        int sel = Math.max(prefs_2.getInt("SELECTION", 0), 0);
        if (prefs_2.getInt("VIEWS", 0) > 0) {
            int viewCount = prefs_2.getInt("VIEWS", 0);
            for (int i = 0; i < viewCount; i++) {
                File f = new File(appPrefDir + "View" + i + ".solution");
                try {
                    // A view file that fails to open or read is skipped with a stack trace, so the
                    // remaining views move down one index.
                    SolutionReader sri = new SolutionReader(f);
                    View view = new View(this);
                    if (i == sel) {
                        currentView = view;
                    }
                    // loadLater defers the actual loading of each view's contents.
                    view.loadLater(sri);
                    views.add(view);
                    project.add(view.getViewName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // For example, with VIEWS 3 and SELECTION 2, if View1.solution fails, only 2 views
            // load, so sel 2 is out of range and an Untitled view is appended and selected.
            if (sel >= views.size() || views.size() == 0) {
                currentView = new View(this);
                views.add(currentView);
                tabs.setViewportView(currentView);
                project.add("Untitled");
                project.select(views.size() - 1);
            } else {
                currentView = views.get(sel);
                project.select(sel);
            }
            updateView();
        } else {
            currentView = new View(this);
            views.add(currentView);
            tabs.setViewportView(currentView);
            currentView.getLines().get(0).focus();
            project.add("Untitled");
            project.select(0);
        }
        // Titles are set after all views are added because loaded views can carry their own names.
        for (int i = 0; i < views.size(); i++) {
            project.setTitle(i, views.get(i).getViewName());
        }
        // Runs after pending layout so the focus and scroll position use real component sizes. The
        // first line is focused if nothing is active, and then the active line is scrolled into
        // view.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (currentView.getActive(true) == null) {
                    currentView.getLines().get(0).focus();
                }
                if (currentView.getActive(true) != null) {
                    ensureVisible(currentView.getActive(true).getComponent());
                }
            }
        });
    }

    /**
     * Selects exactly one of the Deg and Rad buttons.
     */
    public void setDeg(boolean deg) {
        btnDeg.setSelected(deg);
        btnRad.setSelected(!deg);
    }

    /**
     * Scrolls tabs vertically so component c of currentView is shown. Its offset is the sum of the
     * heights of the children before it, assuming they are stacked with no gaps.
     */
    public void ensureVisible(final JComponent c) {
        ensureScrollbars();
        int y = 0;
        if (currentView == null) {
            return;
        }
        for (int i = 0; i < currentView.getComponentCount(); i++) {
            if (currentView.getComponent(i) == c) {
                break;
            }
            y += currentView.getComponent(i).getHeight();
        }
        final Rectangle r = tabs.getViewport().getViewRect();

        // If c lies below the bottom margin, scrolling stops with c 50 px above the bottom edge.
        // For example, with view top 0, height 300 and offset 400, 250 < 400, so r.y becomes 150
        // and the visible range is 150 to 450. If c lies above the top, it is aligned to the top
        // edge.
        if (r.height + r.y - 50 < y) {
            r.y += y - (r.height + r.y) + 50;
        } else if (r.y > y) {
            r.y = y;
        }
        // The scroll position is kept at zero or more, and the scroll bar is set later on the
        // event thread, after pending layout has run.
        r.y = Math.max(r.y, 0);
            SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
            tabs.getVerticalScrollBar().setValue(r.y);
            }
        });
    }

    /**
     * Returns currentView, which is null before loadState or load first assigns it.
     */
    public View getCurrentView() {
        return currentView;
    }

    /**
     * Empty here; ensureVisible calls it first.
     */
    protected void ensureScrollbars() {
    }

    /**
     * Copies the current view's name to its project entry, refreshes the inspector and updates the
     * busy indicator. It returns early when no view exists yet.
     */
    public void updateView() {
        if (currentView == null) {
            return;
        }
        project.setTitle(views.indexOf(currentView), currentView.getViewName());
        Inspector.getInstance().updateFromView(currentView);
        updateActivity();

    }
    /**
     * Split pane whose left side is the project panel and whose right side is the view container.
     * It is public, and saveState and toggleWide read and change its divider.
     */
    public javax.swing.JSplitPane mainSplit;
    private javax.swing.JButton btnAdd;
    private javax.swing.JButton btnFunction;
    private javax.swing.JButton btnInspector;
    private javax.swing.JButton btnPackages;
    private javax.swing.JButton btnPlot;
    private javax.swing.JButton btnRemove;
    private javax.swing.JButton btnSolve;
    private javax.swing.JButton btnView;
    /**
     * Placeholder for the right side of mainSplit until initUI replaces it.
     */
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    /**
     * Left toolbar holding Add and Remove. It is sized to the project width, hidden in wide mode
     * and toggled with toolbar2.
     */
    private javax.swing.JToolBar toolbar;
    /**
     * Main toolbar holding the command buttons plus View and Inspector.
     */
    private javax.swing.JToolBar toolbar2;
    private javax.swing.JPanel toolbar3;
    /**
     * North panel holding toolbar on the west and toolbar2 in the center; its bottom border
     * follows window focus.
     */
    private javax.swing.JPanel toolbarContainer;

    /**
     * Creates and lays out the Swing components before initUI adds behavior. The icons are loaded
     * from /resources on the classpath.
     */
    private void initComponents() {
        mainSplit = new javax.swing.JSplitPane();
        jButton1 = new javax.swing.JButton();
        toolbarContainer = new javax.swing.JPanel();
        toolbar = new javax.swing.JToolBar();
        btnAdd = new javax.swing.JButton();
        btnRemove = new javax.swing.JButton();
        toolbar2 = new javax.swing.JToolBar();
        toolbar3 = new javax.swing.JPanel();
        btnSolve = new javax.swing.JButton();
        btnPlot = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        btnFunction = new javax.swing.JButton();
        btnPackages = new javax.swing.JButton();
        btnView = new javax.swing.JButton();
        btnInspector = new javax.swing.JButton();

        // The windowClosing handler below disposes the window only when doCloseAll was not cancelled.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Solution");
        setLocationByPlatform(true);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        mainSplit.setBackground(new Color(0, 0, 0));
        mainSplit.setBorder(null);
        mainSplit.setDividerLocation(200);
        // A one-pixel, continuously laid-out divider; toggleWide sets it to 0 and back to 1.
        mainSplit.setDividerSize(1);
        mainSplit.setContinuousLayout(true);
        mainSplit.setMinimumSize(new Dimension(200, 29));
        mainSplit.setOpaque(false);
        mainSplit.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                mainSplitMouseMoved(evt);
            }
        });

        jButton1.setText("jButton1");
        mainSplit.setRightComponent(jButton1);

        getContentPane().add(mainSplit, java.awt.BorderLayout.CENTER);

        toolbarContainer.setLayout(new java.awt.BorderLayout());

        toolbar.setBorder(BorderFactory.createEmptyBorder(20, 6, 6, 4));
        toolbar.setFloatable(false);
        toolbar.setRollover(true);

        btnAdd.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/plus.png")));
        btnAdd.setToolTipText("Adds a new scratchpad");
        btnAdd.setFocusTraversalKeysEnabled(false);
        btnAdd.setFocusable(false);
        btnAdd.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnAdd.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolbar.add(btnAdd);

        btnRemove.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/minus.png")));
        btnRemove.setToolTipText("Removes the selected scratchpad");
        btnRemove.setFocusTraversalKeysEnabled(false);
        btnRemove.setFocusable(false);
        btnRemove.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnRemove.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolbar.add(btnRemove);

        toolbarContainer.add(toolbar, java.awt.BorderLayout.WEST);

        toolbar2.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        toolbar2.setFloatable(false);
        toolbar2.setRollover(true);

        toolbar3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        btnSolve.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/solve.png")));
        btnSolve.setText("Solve");
        btnSolve.setBorderPainted(false);
        btnSolve.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        // The fixed 54 px and 64 px preferred sizes give the toolbar buttons a square
        // icon-over-text look.
        btnSolve.setPreferredSize(new java.awt.Dimension(54, 54));
        btnSolve.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnSolve.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSolveActionPerformed(evt);
            }
        });
        toolbar3.add(btnSolve);

        btnPlot.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/plot.png")));
        btnPlot.setText("Plot");
        btnPlot.setBorderPainted(false);
        btnPlot.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnPlot.setPreferredSize(new java.awt.Dimension(54, 54));
        btnPlot.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolbar3.add(btnPlot);

        // Fixed 50 px spacer between the Solve/Plot group and Function/Packages.
        jLabel1.setText("  ");
        jLabel1.setPreferredSize(new java.awt.Dimension(50, 16));
        toolbar3.add(jLabel1);

        btnFunction.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/function.png")));
        btnFunction.setText("Function");
        btnFunction.setBorderPainted(false);
        btnFunction.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnFunction.setPreferredSize(new java.awt.Dimension(64, 54));
        btnFunction.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnFunction.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFunctionActionPerformed(evt);
            }
        });
        toolbar3.add(btnFunction);

        btnPackages.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/packages.png")));
        btnPackages.setText("Packages");
        btnPackages.setBorderPainted(false);
        btnPackages.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnPackages.setPreferredSize(new java.awt.Dimension(64, 54));
        btnPackages.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolbar3.add(btnPackages);

        toolbar2.add(toolbar3);

        btnView.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/viewmode.png")));
        btnView.setText("View");
        btnView.setBorderPainted(false);
        btnView.setFocusable(false);
        btnView.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnView.setPreferredSize(new java.awt.Dimension(64, 54));
        btnView.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolbar2.add(btnView);

        btnInspector.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/inspector.png")));
        btnInspector.setText("Inspector");
        btnInspector.setToolTipText("View or hide the inspector");
        btnInspector.setBorderPainted(false);
        btnInspector.setFocusTraversalKeysEnabled(false);
        btnInspector.setFocusable(false);
        btnInspector.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        btnInspector.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnInspector.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnInspector.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnInspectorActionPerformed(evt);
            }
        });
        toolbar2.add(btnInspector);

        toolbarContainer.add(toolbar2, java.awt.BorderLayout.CENTER);

        getContentPane().add(toolbarContainer, java.awt.BorderLayout.NORTH);

        // pack sizes the frame to these components; the constructor then sets 800 x 400, and main
        // later applies any saved bounds.
        pack();
    }
    /**
     * Hides the window and shows a wait message, then saves on a new thread and exits the process
     * once saveState returns.
     */
    private void quit() {
        instance.setVisible(false);
        final Wait w = new Wait("Saving scratchpads...");
        w.setLocationRelativeTo(null);
        w.setVisible(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                instance.saveState();
                System.exit(0);
            }
        }).start();
    }
    /**
     * Closing the window closes every scratchpad, and each one asks whether to export it first.
     * Cancel keeps the window and the scratchpads left open.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        if (doCloseAll()) {
            dispose();
        }
    }

    private void mainSplitMouseMoved(java.awt.event.MouseEvent evt) {
    }

/**
 * Shows the inspector dialog and loads it with the current view's data.
 */
private void btnInspectorActionPerformed(java.awt.event.ActionEvent evt) {
    Inspector.getInstance().showDialog();
    Inspector.getInstance().updateFromView(currentView);
}

private void btnSolveActionPerformed(java.awt.event.ActionEvent evt) {
}

private void btnFunctionActionPerformed(java.awt.event.ActionEvent evt) {
}

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // These properties are set before any window is created because the Mac look and feel
        // reads them at startup; they give the screen menu bar and the rendering options.
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        System.setProperty("apple.awt.rendering", "speed");
        System.setProperty("apple.awt.graphics.UseQuartz", "true");
        // Creates the preference folder if it is missing; mkdir creates only the last folder
        // level.
        new File(appPrefDir).mkdir();
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Platform application events are handled here: About, open-file, Preferences and
                // Quit.
                com.apple.eawt.Application.getApplication().addApplicationListener(new ApplicationListener() {
                    @Override
                    public void handleAbout(ApplicationEvent ae) {
                        ae.setHandled(true);
                        About.getInstance().setVisible(true);
                    }

                    @Override
                    public void handleOpenApplication(ApplicationEvent ae) {
                    }

                    @Override
                    public void handleOpenFile(ApplicationEvent ae) {
                        // A file opened before the window exists is remembered and loaded by
                        // initUI; later files are loaded straight away.
                        if (instance == null) {
                            fileNameAtOpen = ae.getFilename();
                        } else {
                            instance.load(ae.getFilename());
                        }
                        ae.setHandled(true);
                    }

                    @Override
                    public void handlePreferences(ApplicationEvent ae) {
                        Utils.fadeAndShow(PrefsWindow.getInstance(instance));
                    }

                    @Override
                    public void handlePrintFile(ApplicationEvent ae) {
                    }

                    @Override
                    public void handleQuit(ApplicationEvent ae) {
                        // With no window yet, Quit exits at once. Otherwise quit saves and exits
                        // by itself, and the event is left unhandled so the platform does not quit
                        // first.
                        if (instance == null) {
                            System.exit(0);
                        }
                        instance.quit();
                        ae.setHandled(false);
                    }

                    @Override
                    public void handleReOpenApplication(ApplicationEvent ae) {
                    }
                });
                // Must be set before new Solution() and initUI, which read it.
                prefs_2 = Preferences.userNodeForPackage(Solution.class);
                prefs_2.put("VERSION", version);
                if (!prefs_2.getBoolean("HIDEBETANOTICE", false)) {
                    BetaNotice.getInstance(null).setVisible(true);
                }
                // The second invokeLater lets the wait message appear before the window is built
                // and the saved views are loaded.
                final Wait w = new Wait("Loading scratchpads...");
                w.setLocationRelativeTo(null);
                w.setVisible(true);
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        instance = new Solution();
                        instance.initUI();
                        instance.pack();
                        // Saved bounds are applied only when an X position was stored; -1 means no
                        // earlier save.
                        if (prefs_2.getInt("X", -1) != -1) {
                            instance.setBounds(prefs_2.getInt("X", 0), prefs_2.getInt("Y", 0), prefs_2.getInt("W", 400), prefs_2.getInt("H", 400));
                        }
                        Utils.fadeAndShow(instance);
                        w.setVisible(false);
                        // Assumes loadState has left a current view, which it does on every
                        // branch.
                        instance.currentView.getKernel().listvars();
                    }
                });
            }
        });

    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("expression")) {
            currentView.addCalcLine("");
        } else if (cmd.equals("label")) {
            currentView.addOutLine("", false);
        } else if (cmd.equals("clear")) {
            currentView.clear();
        } else if (cmd.equals("reset")) {
            currentView.reset();
        } else if (cmd.equals("new")) {
            doNew();
        } else if (cmd.equals("open")) {
            doOpen();
        } else if (cmd.equals("saveas")) {
            currentView.doSaveAs();
        } else if (cmd.equals("close")) {
            // When another window such as a panel is active, close hides that window instead of
            // removing a scratchpad.
            if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() == this) {
                doClose();
            } else {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow().setVisible(false);
            }
        } else if (cmd.equals("closeall")) {
            doCloseAll();
        } else if (cmd.equals("cut")) {
            // The clipboard and editing commands apply only when a text component owns the
            // keyboard focus; otherwise they beep.
            Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (c instanceof JTextComponent) {
                ((JTextComponent) c).cut();
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        } else if (cmd.equals("copy")) {
            Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (c instanceof JTextComponent) {
                ((JTextComponent) c).copy();
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        } else if (cmd.equals("paste")) {
            Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (c instanceof JTextComponent) {
                ((JTextComponent) c).paste();
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        } else if (cmd.equals("delete")) {
            Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (c instanceof JTextComponent) {
                ((JTextComponent) c).replaceSelection("");
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        } else if (cmd.equals("selectall")) {
            Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (c instanceof JTextComponent) {
                ((JTextComponent) c).selectAll();
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        } else if (cmd.equals("deleterow")) {
            Line active = currentView.getActive();
            if (active != null) {
                currentView.remove(active);
            }
        } else if (cmd.startsWith("ex_")) {
            // For example, ex_mode("rad") becomes mode("rad") and is executed by the current view.
            cmd = cmd.substring(3);
            doExec(cmd);
        } else if (cmd.equals("special")) {
            Characters.getInstance().setVisible(!Characters.getInstance().isVisible());
        } else if (cmd.equals("packages")) {
            PackagePanel.getInstance().setVisible(true);
        } else if (cmd.equals("function")) {
            FunctionEditorPanel.getInstance().setVisible(true);
        } else if (cmd.equals("var")) {
            CreateVarPanel.getInstance().setVisible(true);
        } else if (cmd.equals("help")) {
            try {
                Desktop.getDesktop().browse(new URI("http://www.calcpad.example"));
            } catch (Exception ex) {
                Logger.getLogger(Solution.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (cmd.equals("solve")) {
            SolvePanel.getInstance().setVisible(true);
        } else if (cmd.equals("plot")) {
            PlotPanel.getInstance().setVisible(true);
        } else if (cmd.equals("undo")) {
            instance.getCurrentView().getUndoManager().undo();
        } else if (cmd.equals("redo")) {
            instance.getCurrentView().getUndoManager().redo();
        } else if (cmd.equals("gotoline")) {
            // The suggested line number is the active index, with a minimum of 1.
            String currentLine = Integer.toString(Math.max(1, currentView.getActiveIndex()));
            JRequestInput.showDialog(this, "gotoline_main", "Go to Line", "Line: ", "Go to Line", currentLine, new Callback() {
                @Override
                public void action(Object source, Object param) {
                    // The typed text is parsed as an integer and used directly as an index into
                    // getLines(), as the line handles are numbered; text that is not a line number
                    // does nothing.
                    int n;
                    try {
                        n = Integer.valueOf((String) param);
                    } catch (NumberFormatException ex) {
                        return;
                    }
                    // Out-of-range numbers, including negatives, select no line and do nothing.
                    Line line = n >= 0 && n < currentView.getLines().size() ? currentView.getLines().get(n) : null;
                    if (line != null) {
                        line.focus();
                    }
                }
            });
        } else if (cmd.equals("quicklook")) {
            project.doEditVar();
        }

    }

    /**
     * Runs a command string in the current view; btnDeg, btnRad and ex_ commands arrive here.
     */
    public void doExec(String command) {
        currentView.exec(command);
    }

    /**
     * Returns the live list rather than a copy, so callers see and can change the window's views.
     */
    public ArrayList<View> getViews() {
        return views;
    }

    public ArrayList<Theme> getThemes() {
        return themes;
    }

    /**
     * Shows the window in case the last scratchpad was closed, then appends a new view, makes it
     * current, focuses its first line and selects its new Untitled entry.
     */
    public void doNew() {
        setVisible(true);
        currentView = new View(this);
        views.add(currentView);
        tabs.setViewportView(currentView);
        currentView.getLines().get(0).focus();
        project.add("Untitled");
        project.select(views.size() - 1);
    }

    /**
     * Loads one scratchpad from the reader into a new view. If View.load returns false, the reader
     * is closed and an exception is thrown, so nothing is added. On success the view is appended
     * with an empty title that updateView then replaces with its name.
     */
    public void load(SolutionReader sri) throws Exception {
        View view = new View(this);
        if (!view.load(sri)) {
            sri.close();
            throw new Exception();
        }
        sri.close();

        currentView = view;
        views.add(currentView);
        tabs.setViewportView(currentView);
        project.add("");
        project.select(views.size() - 1);
        updateView();
    }

    /**
     * A FileDialog that returns no file name was cancelled, and nothing is loaded.
     */
    public void doOpen() {
        FileDialog fd = new FileDialog(this);
        fd.setVisible(true);
        if (fd.getFile() != null) {
            String fn = fd.getDirectory() + File.separator + fd.getFile();
            load(fn);
        }
    }

    /**
     * Wraps load(SolutionReader) for a path. Any failure, including a file that cannot be read or
     * parsed, shows an error naming just the file.
     */
    private void load(String fn) {
        try {
            SolutionReader reader = new SolutionReader(new File(fn));
            load(reader);
            setVisible(true);
            reader.close();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Error opening " + new File(fn).getName(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Copies a classpath resource into a temporary .solution file in 256-byte chunks and loads it
     * by path. Any error, including a missing resource, shows the not-implemented message.
     */
    public void loadFromResource(String resourcePath) {
        try (InputStream is = getClass().getResourceAsStream(resourcePath)) {
            File temp = File.createTempFile("temp", ".solution");
            try (FileOutputStream os = new FileOutputStream(temp)) {
                byte[] buf = new byte[256];
                int len = -1;
                // Copying stops when read returns -1 at end of stream.
                while ((len = is.read(buf)) > 0) {
                    os.write(buf, 0, len);
                }
            }
            load(temp.getPath());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Not implemented yet.");
            e.printStackTrace();
        }
    }

    /**
     * Closes currentView after asking whether to export it. Yes exports it through doSaveAs; No
     * writes it to appPrefDir under its name and moves that file to the trash. It returns false
     * only on cancel, and then nothing is removed.
     */
    public boolean doClose() {
        int idx = views.indexOf(currentView);
        int nidx = idx;
        // Picks the entry to select afterwards: the previous one when closing the last, otherwise
        // the same index, which after removal is the following view. For example, with 3 views,
        // closing index 2 selects 1 and closing index 0 selects the new 0.
        if (idx == views.size() - 1) {
            nidx = idx - 1;
        }
        int opt = JOptionPane.showConfirmDialog(this, "<html><b>Do you want to export this scratchpad?</b></br><p><small>The current scratchpad will be moved to the trash.", "Question", JOptionPane.YES_NO_CANCEL_OPTION);
        // CLOSED_OPTION is the result when the dialog is dismissed without a button, so it counts as cancel
        // and nothing is removed.
        if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) {
            return false;
        }
        if (opt == JOptionPane.YES_OPTION) {
            currentView.doSaveAs();
        } else {
            String title = currentView.getViewName();
            // Slashes and colons in the name become underscores so the name is one valid file
            // name.
            title = title.replaceAll("/", "_").replaceAll(":", "_");
            File temp = new File(appPrefDir + title + ".solution");
            try {
                SolutionWriter os = new SolutionWriter(temp);
                currentView.save(os);
                os.close();
                com.apple.eio.FileManager.moveToTrash(temp);
            } catch (Exception ex) {
            }
        }
        // The view and its project entry are removed at the same index to keep the two lists
        // aligned.
        views.remove(idx);
        project.remove(idx);
        // Closing the last scratchpad hides the window rather than quitting; doNew and load show
        // it again.
        if (views.size() == 0) {
            setVisible(false);
        } else {
            project.select(nidx);
        }
        return true;
    }

    /**
     * Before each doClose, which acts on currentView, entry 0 is selected, so views are offered
     * for closing from the top. The first cancel stops the loop and returns false, leaving the
     * rest open.
     */
    public boolean doCloseAll() {
        int k = views.size();
        for (int i = 0; i < k; i++) {
            project.select(0);
            if (!doClose()) {
                return false;
            }
        }
        return true;
    }
    private JButton btnDeg;
    private JButton btnRad;
    private JLabel result;

    /**
     * Passes the variables on to the project panel and shows ans in the status bar. The label is
     * cleared first and stays empty when there is no ans or its value is blank; if ans appears
     * twice, the last one wins.
     */
    public void updateVars(String[] keys, String[] vals) {
        project.updateVars(keys, vals);
        result.setText("");
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals("ans") && !vals[i].trim().isEmpty()) {
                result.setText("    ans = " + vals[i]);
            }
        }
    }
    /**
     * Wide mode flag; it is public, saved under WIDE and applied at startup by initUI.
     */
    public boolean wide = false;

    /**
     * Flips wide mode, saves it and syncs the checkbox action's selected state. Wide hides the
     * project panel, left toolbar and left status area, and sets the divider size to 0. Leaving
     * wide restores them with the divider at 250.
     */
    public void toggleWide() {
        wide = !wide;
        prefs_2.putBoolean("WIDE", wide);
        CommonActions.wideAction.putValue(Action.SELECTED_KEY, wide);
        if (wide) {
            project.setVisible(false);
            toolbar.setVisible(false);
            leftBottom.setVisible(false);
            mainSplit.setDividerSize(0);
        } else {
            project.setVisible(true);
            toolbar.setVisible(true);
            leftBottom.setVisible(true);
            mainSplit.setDividerSize(1);
            mainSplit.setDividerLocation(250);
        }
        mainSplit.revalidate();
    }

    /**
     * Both toolbars take the opposite of toolbar2's previous visibility, so they are always shown
     * or hidden together. The result is stored under TOOLBAR and the menu label switches between
     * Hide and Show.
     */
    public void toggleToolbar() {
        toolbar.setVisible(!toolbar2.isVisible());
        toolbar2.setVisible(!toolbar2.isVisible());
        prefs_2.putBoolean("TOOLBAR", toolbar.isVisible());
        CommonActions.toolbarAction.putValue(Action.NAME, (toolbar.isVisible() ? "Hide " : "Show ") + " Toolbar");
    }

    /**
     * Index -1, meaning no selection, and an empty views list are ignored; other indexes go to
     * views directly.
     */
    public void setCurrentView(int idx) {
        if (views.size() == 0) {
            return;
        } else if (idx == -1) {
            return;
        }
        setCurrentView(views.get(idx));
    }

    /**
     * Makes v current: it evaluates mode() in its kernel before the view icon is refreshed, shows
     * it in tabs, activates it, refreshes the title and inspector, then scrolls its active line
     * into view. A null view is ignored, and a script error is logged.
     */
    public void setCurrentView(View v) {
        try {
            if (v == null) {
                return;
            }
            currentView = v;
            currentView.getKernel().vm.eval("mode()");
            updateModeDisplay();
            tabs.setViewportView(currentView);
            currentView.activate();
            updateView();
            if (currentView.getActive(true) != null) {
            ensureVisible(currentView.getActive(true).getComponent());
            }
        } catch (ScriptException ex) {
            Logger.getLogger(Solution.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void propertyChange(Object source, String property, Object oldValue, Object newValue) {
        if (property.equals("digits") || property.equals("mode")) {
            updateModeDisplay();
        }
    }

    /**
     * The View button icon reflects the current view's number display settings, through
     * Icons.getViewIcon.
     */
    private void updateModeDisplay() {
        btnView.setIcon(Icons.getViewIcon(currentView));
    }

    void updateFromCell(View view, Line which) {
    }
}
