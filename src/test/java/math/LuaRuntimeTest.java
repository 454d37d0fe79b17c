/*
 * Runs lines in the real Solution window and checks what its Lua runtime gives back: results and
 * errors, ans and the workspace table, functions from lines and editors, vectors and matrices, the
 * angle mode, printing, Greek names, help, solve and plot, stopping a runaway line, and saving and
 * loading a pad. Helpers read private fields by reflection and do Swing work through
 * AppFixture.onEdt, and run() executes a line in the current pad and returns its shown output. All
 * tests share one window and pad, so what one test leaves the next one sees, and tests that change
 * the angle mode end in deg. A nested main starts a bare Kernel in a second JVM to test start-up
 * from a temp folder whose name holds a backslash.
 */
package math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gui.AppFixture;
import gui.Help;
import gui.Solution;
import gui.View;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;

import lua.SolutionReader;
import lua.SolutionWriter;

import org.junit.BeforeClass;
import org.junit.Test;

import uicomponents.CalcLine;
import uicomponents.Line;
import uicomponents.OutLine;
import uicomponents.QuickLook;

/** Lines typed into the scratchpad run through /lua/init.lua in the real window. */
public class LuaRuntimeTest {
    static Solution app;

    @BeforeClass
    public static void open() throws Exception {
        app = AppFixture.start();
    }

    /**
     * Looks only at fields declared by the object's own class, not inherited ones, and lifts
     * access checks so private ones can be read.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Runs a line as Enter does and returns its shown output (HTML tags removed). */
    static String run(String line) throws Exception {
        final View v = app.getCurrentView();
        CalcLine cl = AppFixture.onEdt(() -> {
            CalcLine c = v.addCalcLine(line);
            v.exec(c, true);
            return c;
        });
        // After waitIdle, polls up to 200 times at 25 ms, about five seconds, while the result is
        // still null.
        AppFixture.waitIdle(v);
        for (int i = 0; i < 200 && AppFixture.onEdt(() -> cl.getResult() == null); i++) Thread.sleep(25);
        return AppFixture.onEdt(() -> outputOf(cl));
    }

    static String outputOf(Line line) {
        String out = line.getOutput();
        // HTML output loses its tags and has runs of whitespace collapsed to single spaces; plain
        // output is returned as it is.
        return out.startsWith("<html>") ? out.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim() : out;
    }

    static void assertMatrix(double[][] expected, Object actual) {
        // Checks only the rows of expected, each entry to within 1e-12.
        for (int i = 0; i < expected.length; i++) assertArrayEquals(expected[i], ((double[][]) actual)[i], 1e-12);
    }

    static Object ans() {
        // First value of the current kernel's ans list.
        return app.getCurrentView().getKernel().getAns().get(0);
    }

    static List<String> workspace() throws Exception {
        return AppFixture.onEdt(() -> {
            // Reads the window's private project and its private vars table; each row becomes
            // name=value from the first two columns.
            JTable t = (JTable) field(field(app, "project"), "vars");
            List<String> rows = new ArrayList<String>();
            for (int i = 0; i < t.getRowCount(); i++) rows.add(t.getValueAt(i, 0) + "=" + t.getValueAt(i, 1));
            return rows;
        });
    }

    /** Call on the Swing thread. */
    static AbstractButton button(String text) {
        return AppFixture.button(app.getContentPane(), text);
    }

    @Test
    public void evaluatesLinesAndShowsAnsAndErrors() throws Exception {
        // 2+3*4 gives 14, shown with four decimal places.
        assertEquals("14.0000", run("2+3*4"));
        assertEquals(14.0, ans());
        assertTrue(workspace().contains("ans=14.0000"));
        // The window's result label shows the last ans, indented by four spaces.
        assertEquals("    ans = 14.0000", ((JLabel) field(app, "result")).getText());
        assertTrue(run("2+").contains("unexpected symbol near '<eof>'"));
        assertEquals("attempt to call nil", run("nosuchfunction(1)"));
        // The two failed lines left ans at 14, so ans+1 gives 15.
        assertEquals("15.0000", run("ans+1"));
        assertEquals("x ← 3.0000", run("x = 3"));
        assertEquals("6.0000", run("x*2"));
        assertTrue(workspace().contains("x=3.0000"));
    }

    @Test
    public void functionsFromLinesAndFromTheEditor() throws Exception {
        // The f(x) = ... form defines a function, so f(3) gives 9.
        assertEquals("f(x) ← x^2", run("f(x) = x^2"));
        assertEquals("9.0000", run("f(3)"));
        run("function g(a) return a+1 end");
        assertEquals("3.0000", run("g(2)"));
        assertTrue(workspace().contains("g=function(a)"));
        // the function editor's Load into Workspace
        final java.awt.Window w = AppFixture.onEdt(() -> sheets.FunctionEditorPanel.getInstance("h", "(x, y)", "\treturn x*y"));
        AppFixture.onEdt(() -> {
            sheets.FunctionEditorPanel p = (sheets.FunctionEditorPanel) ((javax.swing.JFrame) w).getContentPane().getComponent(0);
            ((AbstractButton) field(p, "btnGo")).doClick();
            w.dispose();
            return null;
        });
        assertEquals("12.0000", run("h(3, 4)"));
        // Insert > Variable... of a function opens it in the function editor
        String src = AppFixture.onEdt(() -> {
            // Creates variable cf with type index 2 in the Insert Variable dialog; the frame
            // titled Function: cf that this opens is found, its editor text read and the frame
            // closed.
            javax.swing.JDialog d = sheets.CreateVarPanel.getInstance();
            Object p = d.getContentPane().getComponent(0);
            ((javax.swing.JTextField) field(p, "varName")).setText("cf");
            ((javax.swing.JComboBox) field(p, "varType")).setSelectedIndex(2);
            ((AbstractButton) field(p, "btnGo")).doClick();
            for (Frame f : Frame.getFrames()) {
                if (f.isVisible() && "Function: cf".equals(f.getTitle())) {
                    Object panel = ((javax.swing.JFrame) f).getContentPane().getComponent(0);
                    f.dispose();
                    return ((javax.swing.text.JTextComponent) field(panel, "editor")).getText();
                }
            }
            return null;
        });
        assertEquals("function cf(x)\n\treturn x\nend\n", src);
        try {
            app.getCurrentView().getKernel().vm.eval("__insertlongfun([=[function bad(x)\n\treturn x+\nend]=])");
            fail("syntax error expected");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("function:3: unexpected symbol near 'end'"));
        }
    }

    @Test
    public void vectorsMatricesAndLinearAlgebra() throws Exception {
        assertTrue(run("v = {1,2,3}").startsWith("v ← vector [3] {1.0000, 2.0000, 3.0000}"));
        assertTrue(run("A = {{1,2},{3,4}}").startsWith("A ← matrix [2x2]"));
        assertTrue(run("vector(5)").startsWith("vector [5]"));
        run("B = matrix(2, 2, 1)");
        run("A*B");
        // B is all ones, so A*B is {{1+2, 1+2}, {3+4, 3+4}} = {{3,3},{7,7}}.
        assertMatrix(new double[][] { { 3, 3 }, { 7, 7 } }, ans());
        run("A*v[1] - B");
        // v[1] is 1, so A*1 - B subtracts 1 from each entry of A.
        assertMatrix(new double[][] { { 0, 1 }, { 2, 3 } }, ans());
        // 1*4 - 2*3 = -2.
        assertEquals("-2.0000", run("det(A)"));
        run("inverse(A)*A");
        assertMatrix(new double[][] { { 1, 0 }, { 0, 1 } }, ans());
        run("solve(A, {5, 11})");
        // x=1, y=2 satisfy 1+2*2 = 5 and 3+4*2 = 11.
        assertArrayEquals(new double[] { 1, 2 }, (double[]) ans(), 1e-12);
        // Vector times vector gives the dot product 1+4+9 = 14.
        assertEquals("14.0000", run("v*v"));
        // A 2x2 matrix times a 3-vector shows a size error in the output.
        assertTrue(run("A*{1,2,3}").contains("matrix sizes do not match"));
    }

    @Test
    public void angleModeFollowsTheBottomBar() throws Exception {
        AppFixture.onEdt(() -> { button("Rad").doClick(); return null; });
        // Waits for the view to go idle so the next line runs after the mode change.
        AppFixture.waitIdle(app.getCurrentView());
        assertEquals("1.0000", run("sin(pi/2)"));
        assertTrue(AppFixture.onEdt(() -> button("Rad").isSelected()));
        AppFixture.onEdt(() -> { button("Deg").doClick(); return null; });
        AppFixture.waitIdle(app.getCurrentView());
        // In degrees sin(90) is 1 and asin(1) is 90; the two buttons act as a pair with one
        // selected.
        assertEquals("1.0000", run("sin(90)"));
        assertEquals("90.0000", run("asin(1)"));
        assertTrue(AppFixture.onEdt(() -> button("Deg").isSelected() && !button("Rad").isSelected()));
        assertTrue(run("mode('grad')").contains("\"deg\" or \"rad\" expected"));
    }

    @Test
    public void printGreekClearEditAndHelp() throws Exception {
        run("print(\"hi\")");
        boolean found = false;
        // print adds an OutLine holding the printed text.
        for (Line l : app.getCurrentView().getLines()) found |= l instanceof OutLine && "hi".equals(l.getOutput());
        assertTrue(found);
        assertEquals("α ← 2.0000", run("α = 2"));
        assertEquals("6.0000", run("α*3"));
        assertTrue(workspace().contains("α=2.0000"));
        // Workspace Edit opens the quick look with the plain number; Load puts it back, unchanged or edited
        run("q = 7");
        // Round 0 loads the quick look back unchanged; round 1 edits it to 9.5 first, so q*2 then
        // gives 19.
        for (final int k : new int[] {0, 1}) {
            AppFixture.onEdt(() -> {
                JTable t = (JTable) field(field(app, "project"), "vars");
                for (int i = 0; i < t.getRowCount(); i++) if ("q".equals(t.getValueAt(i, 0))) t.setRowSelectionInterval(i, i);
                // With the row for q selected, the project's public doEditVar opens a QuickLook
                // frame showing 7.0000.
                field(app, "project").getClass().getMethod("doEditVar").invoke(field(app, "project"));
                for (Frame f : Frame.getFrames()) {
                    if (f instanceof QuickLook && f.isVisible()) {
                        JTextArea display = (JTextArea) field(f, "display");
                        assertEquals("7.0000", display.getText());
                        if (k == 1) display.setText("9.5");
                        ((QuickLook) f).actionPerformed(new java.awt.event.ActionEvent(f, 0, "load"));
                        f.dispose();
                    }
                }
                return null;
            });
            if (k == 0) assertEquals("7.0000", run("q"));
        }
        assertEquals("19.0000", run("q*2"));
        // Workspace Delete runs clear('q')
        AppFixture.onEdt(() -> {
            JTable t = (JTable) field(field(app, "project"), "vars");
            for (int i = 0; i < t.getRowCount(); i++) if ("q".equals(t.getValueAt(i, 0))) t.setRowSelectionInterval(i, i);
            // doDeleteVar removes the selected q, after which q gives an empty output and no
            // workspace entry reads q=.
            field(app, "project").getClass().getMethod("doDeleteVar").invoke(field(app, "project"));
            return null;
        });
        AppFixture.waitIdle(app.getCurrentView());
        assertEquals("", run("q"));
        assertFalse(workspace().toString().matches(".*\\bq=.*"));
        run("help(\"sin\")");
        // An empty EDT task lets pending updates to the help instance run before its title is
        // read.
        AppFixture.onEdt(() -> null);
        assertEquals("sin", ((JLabel) field(Help.getInstance(), "lblTitle")).getText());
    }

    @Test
    public void everyRuntimeFunctionHasAHelpRow() throws Exception {
        String init = gui.Utils.get_contents(Kernel.class.getResourceAsStream("/lua/init.lua"));
        Help.getInstance();
        List<String> names = new ArrayList<String>();
        for (String[] row : (String[][]) field(Help.getInstance(), "help")) names.add(row[0]);
        // Matches top-level function definitions and assignments at the start of a line whose name
        // starts with a lowercase letter, so names with a leading underscore are skipped.
        Matcher m = Pattern.compile("(?m)^function ([a-z]\\w*)|^([a-z]\\w*) = ").matcher(init);
        int n = 0;
        while (m.find()) {
            String name = m.group(1) != null ? m.group(1) : m.group(2);
            // Every matched name must appear as the first column of some help row.
            assertTrue(name, names.contains(name));
            n++;
        }
        // More than 30 matches keeps the check from passing when the pattern finds almost nothing.
        assertTrue(n > 30);
    }

    @Test
    public void solvePlotAndPackages() throws Exception {
        // x^2 = 4 on [0, 5] has the root 2; t - 3 on [0, 10] has the root 3.
        assertEquals("2.0000", run("solve(\"x^2 = 4\", 0, 5)"));
        assertEquals("3.0000", run("solve(function(t) return t - 3 end, 0, 10)"));
        run("pf(x) = 2*x");
        // plot takes a string expression and a function defined on a line, shows no text and adds
        // a PlotterLine to the pad.
        assertEquals("", run("plot(\"sin(x)\", pf, 0, 10)"));
        boolean plotted = false;
        for (Line l : app.getCurrentView().getLines()) plotted |= l instanceof uicomponents.PlotterLine;
        assertTrue(plotted);
        // __function turns the string x^2+1 in variable x into a Function, which at 2 gives 4+1 =
        // 5.
        Object fn = app.getCurrentView().getKernel().vm.eval("return __function([==[x^2+1]==], \"x\")");
        assertEquals(5.0, ((Function) fn).f(2), 0);
        assertEquals("package nothere not found", run("require(\"nothere\")"));
    }

    @Test
    public void longLineIsStopped() throws Exception {
        final View v = app.getCurrentView();
        final CalcLine cl = AppFixture.onEdt(() -> {
            CalcLine c = v.addCalcLine("while true do end");
            v.exec(c, true);
            return c;
        });
        Thread.sleep(300);
        // The endless loop keeps the view locked until stop is called.
        assertTrue(v.isLocked());
        AppFixture.onEdt(() -> { v.stop(); return null; });
        // Polls up to 100 times at 100 ms for the lock to clear, then checks the stopped line's
        // message and that the next line still runs.
        for (int i = 0; i < 100 && v.isLocked(); i++) Thread.sleep(100);
        assertFalse(v.isLocked());
        assertEquals("Calculation stopped.", AppFixture.onEdt(() -> outputOf(cl)));
        assertEquals("2.0000", run("1+1"));
    }

    @Test
    public void saveAndLoadKeepVariablesFunctionsAndMode() throws Exception {
        run("s = 'text'");
        run("w = {4, 5}");
        run("sq(x) = x*x");
        run("function cube(y)\n  return y^3\nend");
        // Rad is the mode saved in the file; switching to deg before loading shows that load
        // brings rad back.
        run("mode('rad')");
        File file = File.createTempFile("lua", ".solution");
        SolutionWriter sw = new SolutionWriter(file);
        assertTrue(app.getCurrentView().save(sw));
        sw.close();
        run("mode('deg')");
        AppFixture.onEdt(() -> { app.load(new SolutionReader(file)); return null; });
        Kernel k = app.getCurrentView().getKernel();
        assertEquals("rad", k.vm.eval("return mode()"));
        assertEquals(49.0, ((Number) k.vm.eval("return sq(7)")).doubleValue(), 0);
        assertEquals(8.0, ((Number) k.vm.eval("return cube(2)")).doubleValue(), 0);
        assertEquals("text", k.vm.eval("return s"));
        assertEquals(5.0, ((Number) k.vm.eval("return w[2]")).doubleValue(), 0);
        assertTrue(k.getSerialization().contains("__def("));
        // Puts deg back for later tests.
        run("mode('deg')");
        // one picture of the window with results
        run("z = 2*pi");
        Thread.sleep(500);
        java.awt.Rectangle r = AppFixture.onEdt(() -> app.getBounds());
        // Captures the window's screen area into lua-window.png in the user's home folder.
        ImageIO.write(new java.awt.Robot().createScreenCapture(r), "png", new File(System.getProperty("user.home"), "lua-window.png"));
    }

    @Test
    public void omegaFromTheCharacterPaletteIsAVariable() throws Exception {
        assertEquals("ω ← 2.0000", run("ω = 2"));
        assertEquals("6.0000", run("ω*3"));
    }

    @Test
    public void aStopLeavesTheNextCalculationRunning() throws Exception {
        final View v = app.getCurrentView();
        // the stopped line ends by itself long before the five seconds the stop waits
        AppFixture.onEdt(() -> { CalcLine c = v.addCalcLine("for i=1,1e6 do end"); v.exec(c, true); v.stop(); return null; });
        AppFixture.waitIdle(v);
        AppFixture.onEdt(() -> { CalcLine c = v.addCalcLine("while true do end"); v.exec(c, true); return c; });
        // Sleeps six seconds, longer than the five-second wait of the stop aimed at the first
        // line; the second loop must still hold the lock then.
        Thread.sleep(6000);
        boolean running = v.isLocked();
        // Stops the endless loop and waits up to 10 seconds for the lock to clear so later tests
        // find the pad free.
        AppFixture.onEdt(() -> { v.stop(); return null; });
        for (int i = 0; i < 100 && v.isLocked(); i++) Thread.sleep(100);
        assertTrue(running);
    }

    /** Starts a kernel in a JVM of its own, whose temp folder is given by the test below. */
    public static class KernelMain {
        public static void main(String[] args) throws Exception {
            // Fills the static prefs_2 with the user node for the Solution package before a Kernel
            // is built with a null argument.
            Solution.prefs_2 = Preferences.userNodeForPackage(Solution.class);
            // The parent test looks for pi=3.14159 in this printed line.
            System.out.println("pi=" + new Kernel(null).vm.eval("return pi"));
            // Exits explicitly so the child JVM ends once the value is printed.
            System.exit(0);
        }
    }

    @Test
    public void initLoadsFromATempFolderWithABackslash() throws Exception {
        // a folder name with a backslash, as every temp path has on Windows
        File tmp = new File(System.getProperty("user.home"), "tmp\\b");
        tmp.mkdirs();
        // Starts the same java binary with the same user home and class path, the temp folder set
        // to the backslash folder, and error output merged into standard output.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + System.getProperty("user.home"),
                "-Djava.io.tmpdir=" + tmp, "-cp", System.getProperty("java.class.path"), KernelMain.class.getName()).redirectErrorStream(true).start();
        // Reads all output before waitFor so the child cannot block on a full pipe.
        String out = gui.Utils.get_contents(p.getInputStream());
        p.waitFor();
        assertTrue(out, out.contains("pi=3.14159"));
    }
}
