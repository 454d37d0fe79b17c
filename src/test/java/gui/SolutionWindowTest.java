/*
 * Exercises the main window through its own commands: the toolbar and sidebar at start, number
 * format and view mode, line insertion and reordering, creating and closing pads, the wide and
 * toolbar toggles, input painting, scrolling a line into view, the close prompt, the character
 * palette, title folding and the go-to-line sheet. command() builds an ActionEvent on the EDT and
 * hands it to whichever listener owns that command. Tests share one static window, and several put
 * its settings back at the end because later tests read the same pad.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static gui.AppFixture.button;
import static gui.AppFixture.find;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import java.io.File;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;

import com.explodingpixels.macwidgets.SourceListItem;

import controls.JDragger;
import controls.JRequestInput;
import uicomponents.CalcLine;
import uicomponents.Line;
import uicomponents.OutLine;
import uicomponents.TitleLine;

import org.junit.BeforeClass;
import org.junit.Test;

public class SolutionWindowTest {

    private static Solution app;

    @BeforeClass
    public static void open() throws Exception {
        app = AppFixture.start();
    }

    @Test
    public void mainWindowShowsToolbarSidebarAndOneScratchpad() throws Exception {
        AppFixture.onEdt(() -> {
            // Each label must belong to some button in the content pane; button() finds it by its
            // text.
            for (String name : new String[] { "Solve", "Plot", "Function", "Packages", "View", "Inspector", "Basic", "Logo", "Deg", "Rad" }) {
                assertNotNull(name, button(app.getContentPane(), name));
            }
            assertEquals(1, app.getViews().size());
            assertTrue(app.getCurrentView().isShowing());
            // At least one JTable, the sidebar's variable table, must be present.
            assertTrue(find(app.getContentPane(), JTable.class).size() > 0);
            return null;
        });
    }

    static void command(String cmd) throws Exception {
        AppFixture.onEdt(() -> {
            ActionEvent e = new ActionEvent(app, 0, cmd);
            // Format, decimal-place and view-mode commands go to the shared CommonActions
            // listener; every other command goes to the window itself.
            if (cmd.startsWith("mode_") || cmd.startsWith("dec_") || cmd.startsWith("vm_")) {
                CommonActions.actionListener.actionPerformed(e);
            } else {
                app.actionPerformed(e);
            }
            return null;
        });
    }

    @Test
    public void numberFormatAndDecimalPlacesRenderOutputsAgain() throws Exception {
        View v = AppFixture.exec("1234567");
        CalcLine line = null;
        for (Line l : v.getLines()) {
            // The last line whose input is exactly 1234567 is the one checked.
            if (l instanceof CalcLine && l.getInput().equals("1234567")) line = (CalcLine) l;
        }
        // With the default format the output contains the four-decimal mantissa 1.2346.
        assertTrue(line.getOutput(), line.getOutput().contains("1.2346"));
        command("mode_eng");
        command("dec_2");
        // Engineering mode with two decimals turns 1234567 into 1.23e+06 and decimal mode into
        // 1234567.00, with the line's output changing without running it again.
        assertEquals("1.23e+06", line.getOutput());
        command("mode_decimal");
        assertEquals("1234567.00", line.getOutput());
        command("vm_hor");
        // Horizontal view mode is 1; the next three commands put vertical mode, the default format
        // and four decimals back for later tests.
        assertEquals(1, v.getViewMode());
        command("vm_ver");
        command("mode_default");
        command("dec_4");
    }

    @Test
    public void lineCommandsInsertRemoveAndReorderLines() throws Exception {
        command("reset");
        View v = app.getCurrentView();
        // After a reset only the title line remains.
        assertEquals(1, v.getLines().size());
        // The title takes the focus after a reset; a window under bare Xvfb gets no focus events.
        AppFixture.onEdt(() -> { v.notifyLineActivation(v.getLines().get(0)); return null; });
        command("expression");
        command("label");
        // Expression then label leave three lines, with the label last as an OutLine.
        assertEquals(3, v.getLines().size());
        assertTrue(v.getLines().get(2) instanceof OutLine);
        AppFixture.onEdt(() -> {
            Line label = v.getLines().get(2);
            // Dragging by -1000 pixels carries the label above the calculation line but not past
            // the title, which stays at index 0.
            v.draggedTo(new JDragger(label, v, 0), label, -1000);
            assertTrue(v.getLines().get(1) instanceof OutLine);
            v.remove(label);
            return null;
        });
        assertEquals(2, v.getLines().size());
        assertTrue(v.getLines().get(1) instanceof CalcLine);
        command("clear");
        assertEquals(1, v.getLines().size());
    }

    @Test
    public void newSwitchAndCloseScratchpadsMovingAClosedOneToTheTrash() throws Exception {
        AppFixture.exec("badge = 1");
        // Sidebar items of the first category, one per pad, whose counter badges show variable
        // counts.
        List<SourceListItem> items = Project.getInstance(app).sourceList.getModel().getCategories().get(0).getItems();
        // Read after badge = 1 ran, so the first pad's count includes badge.
        int firstCount = items.get(0).getCounterValue();
        command("new");
        assertEquals(2, app.getViews().size());
        AppFixture.waitIdle(app.getCurrentView());
        AppFixture.onEdt(() -> {
            // each pad's badge counts its own variables, the new one's once it is selected
            assertEquals(firstCount, items.get(0).getCounterValue());
            // The new pad's badge equals the length of the sidebar's data for the selected pad,
            // and this differs from the first pad's count.
            assertEquals(Project.getInstance(app).data.length, items.get(1).getCounterValue());
            assertTrue(firstCount != items.get(1).getCounterValue());
            // This name decides the file name the closed pad gets in the trash.
            app.getCurrentView().setViewName("Second pad");
            Project.getInstance(app).select(0);
            assertEquals(app.getViews().get(0), app.getCurrentView());
            Project.getInstance(app).select(1);
            return null;
        });
        // Closes the selected second pad and declines to save; its file must then sit in the Trash
        // folder under the user's home.
        assertTrue(AppFixture.closeAnsweringNo());
        assertEquals(1, app.getViews().size());
        assertTrue(new File(System.getProperty("user.home"), ".Trash/Second pad.solution").exists());
    }

    @Test
    public void toolbarAndWideViewToggle() throws Exception {
        AppFixture.onEdt(() -> {
            Component project = Project.getInstance(app);
            // Wide mode hides the sidebar and marks the shared wide action as selected; a second
            // call shows the sidebar again and clears the mark.
            app.toggleWide();
            assertTrue(!project.isVisible());
            assertEquals(true, CommonActions.wideAction.getValue(Action.SELECTED_KEY));
            app.toggleWide();
            assertTrue(project.isVisible());
            assertEquals(false, CommonActions.wideAction.getValue(Action.SELECTED_KEY));
            AbstractButton solve = button(app.getContentPane(), "Solve");
            // Hiding the toolbar hides its Solve button; the second call restores it.
            app.toggleToolbar();
            assertTrue(!solve.isShowing());
            app.toggleToolbar();
            return null;
        });
    }

    @Test
    public void aStringHoldingACommentMarkerIsDrawnOnce() throws Exception {
        // The string literal holds a double dash, which must not be drawn as a comment start.
        AppFixture.exec("s = \"a--b\" .. \"c\"");
        AppFixture.onEdt(() -> {
            javax.swing.text.JTextComponent input = null;
            for (Line l : app.getCurrentView().getLines()) if (l.getInput().equals("s = \"a--b\" .. \"c\"")) input = l.getInputComponent();
            // Pixel x where the caret would sit after the last character.
            Rectangle end = input.modelToView(input.getDocument().getLength());
            // Paints the input into a transparent image, so only drawn pixels have nonzero alpha.
            BufferedImage img = new BufferedImage(input.getWidth(), input.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics g = img.getGraphics();
            input.paint(g);
            g.dispose();
            int right = 0;
            for (int x = 0; x < img.getWidth(); x++) {
                // Keeps the largest x of any drawn pixel; the text must end within 3 pixels of the
                // caret position, so a second copy of the text past the end fails the check.
                for (int y = 0; y < img.getHeight(); y++) if ((img.getRGB(x, y) >>> 24) != 0) right = x;
            }
            assertTrue(right + " > " + end.x, right <= end.x + 3);
            return null;
        });
    }

    @Test
    public void aLineAboveTheVisibleAreaIsScrolledIntoSight() throws Exception {
        View v = app.getCurrentView();
        JViewport port = (JViewport) v.getParent();
        // Adds lines, at most 300, until the pad is taller than twice the viewport plus 100
        // pixels, reading each height on the EDT.
        for (int i = 0; i < 300 && AppFixture.onEdt(() -> v.getPreferredSize().height < 2 * port.getHeight() + 100); i++) {
            AppFixture.exec("sv" + i + " = " + i);
        }
        Line line = AppFixture.onEdt(() -> {
            app.validate();
            // Scrolls to the bottom, so the visible area starts at pad height minus viewport
            // height, which is more than viewport height plus 100.
            port.setViewPosition(new Point(0, v.getHeight() - port.getHeight()));
            for (Line l : v.getLines()) {
                // The first line lying more than 50 pixels below one viewport height is therefore
                // above the visible area, and ensureVisible must bring it into sight.
                if (l.getComponent().getY() > port.getHeight() + 50) {
                    app.ensureVisible(l.getComponent());
                    return l;
                }
            }
            return null;
        });
        // the scroll is applied on a later event
        AppFixture.onEdt(() -> null);
        AppFixture.onEdt(() -> {
            // The whole bounds of the line must lie inside the visible rectangle.
            assertTrue(port.getViewRect() + " " + line.getComponent().getBounds(), port.getViewRect().contains(line.getComponent().getBounds()));
            return null;
        });
        // Clears the many added lines for later tests.
        command("clear");
    }

    @Test
    public void closingTheWindowThenCancelKeepsTheWindowAndItsScratchpads() throws Exception {
        int n = app.getViews().size();
        // Dispatched later so the close prompt can open while the test thread waits for it with
        // message().
        EventQueue.invokeLater(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
        JOptionPane pane = AppFixture.message();
        AppFixture.onEdt(() -> {
            // Cancel must leave the window displayable with the same number of pads.
            AppFixture.press(pane, "Cancel");
            return null;
        });
        AppFixture.waitFor(() -> pane.isShowing() ? null : pane);
        AppFixture.onEdt(() -> {
            assertTrue(app.isDisplayable());
            assertEquals(n, app.getViews().size());
            return null;
        });
    }

    @Test
    public void shiftInThePaletteKeepsTheFinalSigma() throws Exception {
        // Opens the Characters Palette dialog, found below by its title among the showing windows.
        command("special");
        AppFixture.onEdt(() -> {
            JDialog palette = null;
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && "Characters Palette".equals(((JDialog) w).getTitle())) palette = (JDialog) w;
            }
            List<JButton> letters = find(palette.getContentPane(), JButton.class);
            Component c = app.getCurrentView();
            // While shift is held, the button at index 17 shows capital sigma; after release it
            // shows final sigma and index 18 shows small sigma.
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
            assertEquals("\u03a3", letters.get(17).getText());
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
            assertEquals("\u03c2", letters.get(17).getText());
            assertEquals("\u03c3", letters.get(18).getText());
            palette.setVisible(false);
            return null;
        });
    }

    @Test
    public void foldedTitleUnfoldsToItsHeight() throws Exception {
        AppFixture.onEdt(() -> {
            TitleLine title = find(app.getCurrentView(), TitleLine.class).get(0);
            int height = title.getPreferredSize().height;
            // A folded title's preferred height is 10 pixels; unfolding gives back the height
            // measured first.
            title.setHidden(true);
            assertEquals(10, title.getPreferredSize().height);
            title.setHidden(false);
            assertEquals(height, title.getPreferredSize().height);
            return null;
        });
    }

    @Test
    public void goToLineWithNoSuchLineClosesItsSheet() throws Exception {
        // Tries a line number past every line and a text that is not a number; in both cases
        // pressing Go to Line must close the sheet.
        for (String typed : new String[] { "9999", "abc" }) {
            command("gotoline");
            // Returns the showing input sheet once it appears.
            JRequestInput d = AppFixture.waitFor(() -> {
                for (Window w : Window.getWindows()) if (w instanceof JRequestInput && w.isShowing()) return (JRequestInput) w;
                return null;
            });
            AppFixture.onEdt(() -> {
                find(d.getContentPane(), JTextField.class).get(0).setText(typed);
                AppFixture.press(d.getContentPane(), "Go to Line");
                return null;
            });
            AppFixture.waitFor(() -> d.isShowing() ? null : d);
        }
    }
}
