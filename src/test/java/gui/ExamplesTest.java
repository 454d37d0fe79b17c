/*
 * An end-to-end test over the single application window from AppFixture.start that opens each
 * bundled example through its toolbar button. For each name it clicks the button whose action
 * command is "ex_" plus the name, then waits until a scratchpad appears or an error message does.
 * It then checks that exactly one view was added with that name, that the variables table has rows
 * and that there are at least four non-empty calculation lines. Every such line is run again and
 * must give its saved output with no kernel error.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.Test;

import uicomponents.CalcLine;
import uicomponents.Line;

public class ExamplesTest {

    /** The message of a dialog the program shows, closing it, or null. */
    static Object dialogMessage() {
        // Disposes the first showing dialog that holds an option pane, so that a later click is
        // not blocked by it, and returns that pane's message.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                for (JOptionPane p : AppFixture.find(((JDialog) w).getContentPane(), JOptionPane.class)) {
                    w.dispose();
                    return p.getMessage();
                }
            }
        }
        return null;
    }

    @Test
    public void eachExampleButtonOpensAScratchpadThatEvaluatesAsSaved() throws Exception {
        final Solution app = AppFixture.start();
        for (final String name : new String[] { "Basic", "Plot", "Equations", "Functions", "Linear algebra", "Programming", "Logo" }) {
            // The view count before the click shows when the example's scratchpad has opened.
            final int before = AppFixture.onEdt(() -> app.getViews().size());
            final AbstractButton b = AppFixture.onEdt(() -> {
                for (AbstractButton x : AppFixture.find(app.getContentPane(), AbstractButton.class)) {
                    if (("ex_" + name).equals(x.getActionCommand())) return x;
                }
                return null;
            });
            assertNotNull(name, b);
            // Later, not waited for: a failed load would block in its message dialog.
            EventQueue.invokeLater(b::doClick);
            Object msg = null;
            // Polls for at most 200 × 50 ms, or 10 s, and stops early when a message appears or
            // the view count changes.
            for (int i = 0; i < 200 && msg == null && AppFixture.onEdt(() -> app.getViews().size()) == before; i++) {
                Thread.sleep(50);
                msg = AppFixture.onEdt(ExamplesTest::dialogMessage);
            }
            if (msg != null) fail(name + ": " + msg);
            final View v = AppFixture.onEdt(() -> app.getCurrentView());
            List<CalcLine> calc = AppFixture.onEdt(() -> {
                // Exactly one view must have been added.
                assertEquals(before + 1, app.getViews().size());
                assertEquals(name, v.getViewName());
                JTable vars = null;
                // The variables table is found by its first column header, "Name"; if several
                // tables match, the last one is used.
                for (JTable t : AppFixture.find(app.getContentPane(), JTable.class)) {
                    if ("Name".equals(t.getColumnName(0))) vars = t;
                }
                assertTrue(name + " has variables", vars.getRowCount() > 0);
                List<CalcLine> c = new ArrayList<CalcLine>();
                for (Line l : v.getLines()) {
                    if (l instanceof CalcLine && !l.getInput().isEmpty()) c.add((CalcLine) l);
                }
                return c;
            });
            assertTrue(name, calc.size() >= 4);
            // Each line, run again as Enter on it does, gives the result it was saved with.
            for (final CalcLine line : calc) {
                // The output is read before the line runs, because exec replaces it.
                final String saved = AppFixture.onEdt(() -> line.getOutput());
                assertNotNull(name + ": " + line.getInput(), line.getResult());
                AppFixture.onEdt(() -> {
                    // The line is activated first so that exec runs this line, as pressing Enter
                    // on it does.
                    v.notifyLineActivation(line);
                    line.exec();
                    return null;
                });
                AppFixture.waitIdle(v);
                // The kernel's error message becomes the failure text, so a failing line shows why
                // it failed.
                assertFalse(name + ": " + line.getInput() + " -> " + v.getKernel().getErrorMsg(), v.getKernel().getError());
                assertEquals(name + ": " + line.getInput(), saved, AppFixture.onEdt(() -> line.getOutput()));
            }
        }
    }
}
