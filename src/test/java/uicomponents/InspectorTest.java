/*
 * Opens the Inspector on a scratchpad with an added note, sets the font size spinner and picks a
 * theme from its list. It then checks theme and size on screen, in an HTML export and in the saved
 * scratchpad file read back into a fresh View. The finally block removes the note, reselects the
 * first style and calls showDialog again to hide the dialog, and the asserts after it check that
 * reset. A second test sends a theme through Java serialization and compares its colours.
 */
package uicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.AppFixture;
import gui.Solution;
import gui.Utils;
import gui.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JList;
import javax.swing.JSpinner;

import lua.SolutionReader;

import org.junit.Test;

import printing.ViewPrint;

import valsadex.Notebook;
import valsadex.Theme;

public class InspectorTest {

    @Test
    public void themeIsPickedAndSavedAndAnnotationFontIsExported() throws Exception {
        final Solution app = AppFixture.start();
        final View view = app.getCurrentView();
        final Inspector inspector = Inspector.getInstance();
        final File html = File.createTempFile("inspector", ".html");
        try {
            OutLine note = AppFixture.onEdt(() -> {
                OutLine l = view.addOutLine("A note", false);
                inspector.showDialog();
                // Size 22 must show up as the note's font size and as font-size: 22px in the
                // export.
                AppFixture.find(inspector, JSpinner.class).get(0).setValue(22);
                // List index 4 selects the theme whose class is Notebook, as asserted below.
                AppFixture.find(inspector, JList.class).get(0).setSelectedIndex(4);
                return l;
            });
            assertTrue(inspector.isShowing());
            assertTrue(view.theme instanceof Notebook);
            assertEquals(22, note.getInputComponent().getFont().getSize());
            ViewPrint.toHTML(view, html);
            assertTrue(Utils.get_contents(html.getPath()).contains("font-size: 22px"));
            // picking the theme saved the scratchpad: reading it back gives the theme and the font
            int idx = app.getViews().indexOf(view);
            View back = AppFixture.onEdt(() -> {
                View v = new View(app);
                v.load(new SolutionReader(new File(Solution.appPrefDir + "View" + idx + ".solution")));
                return v;
            });
            assertTrue(back.theme instanceof Notebook);
            // Index 1 is the note, added after the line the scratchpad starts with.
            assertEquals(22, back.getLines().get(1).getLineFont().getSize());
        } finally {
            html.delete();
            AppFixture.onEdt(() -> {
                // Removes the note by the same index 1 used when reading the file back.
                view.remove(view.getLines().get(1));
                app.selectStyle(0);
                // Calling showDialog again hides the Inspector, which the closing assert checks.
                inspector.showDialog();
                return null;
            });
        }
        assertEquals(Theme.class, view.theme.getClass());
        assertFalse(inspector.isShowing());
    }

    @Test
    public void themeComesBackFromSerialization() throws Exception {
        Theme sky = AppFixture.start().getThemes().get(2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(sky);
        out.close();
        Theme back = (Theme) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The colour fields are compared one by one rather than as whole objects.
        assertEquals(sky.background, back.background);
        assertEquals(sky.accent, back.accent);
        assertEquals(sky.output, back.output);
        assertEquals(sky.label, back.label);
        assertEquals(sky.grid, back.grid);
    }

}
