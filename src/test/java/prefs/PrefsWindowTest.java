package prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import controls.JTextAttrPane;

import editing.SolView;
import editing.TextAttr;

import gui.AppFixture;
import gui.Solution;
import gui.Utils;
import gui.View;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PrefsWindowTest {

    static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(find((Container) c, type));
        }
        return found;
    }

    static AbstractButton button(Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class)) if (text.equals(b.getText())) return b;
        return null;
    }

    @Test
    public void degreesOffStartsNewScratchpadInRadiansAndColourChangeRecolours() throws Exception {
        final Solution app = AppFixture.start();
        final PrefsWindow w = AppFixture.onEdt(() -> {
            PrefsWindow p = PrefsWindow.getInstance(app);
            Utils.fadeAndShow(p);
            return p;
        });
        final AbstractButton degrees = AppFixture.onEdt(() -> button(w, "New scratchpads calculate angles in degrees"));
        final TextAttr before = new TextAttr(SolView.taNumber.color, SolView.taNumber.style);
        try {
            AppFixture.onEdt(() -> {
                if (degrees.isSelected()) degrees.doClick();
                button(w, "Fonts & Colours").doClick();
                JTextAttrPane numbers = find(w, JTextAttrPane.class).get(1);
                numbers.setColor(new Color(0, 128, 0));
                find(numbers, JToggleButton.class).get(0).doClick();
                app.doNew();
                return null;
            });
            // stored at once, so a restart reads it
            String stored = Utils.get_contents(System.getProperty("user.home") + "/.java/.userPrefs/gui/prefs.xml");
            assertTrue(stored.contains("<entry key=\"USEDEGREES\" value=\"false\"/>"));
            assertTrue(stored.contains("<entry key=\"TANUMBER\" value=\"#008000,1\"/>"));
            // the pattern table holds the very object that changed
            assertEquals(new Color(0, 128, 0), SolView.taNumber.color);
            assertEquals(1, SolView.taNumber.style);
            View v = AppFixture.exec("sin(90)");
            assertSame(app.getCurrentView(), v);
            assertEquals(Math.sin(90), (Double) v.getKernel().getAns().get(0), 1e-9);
        } finally {
            AppFixture.onEdt(() -> {
                if (!degrees.isSelected()) degrees.doClick();
                SolView.taNumber.set(before);
                Solution.prefs_2.put("TANUMBER", before.toString());
                w.setVisible(false);
                return null;
            });
            closeCurrentAnsweringNo(app);
        }
        assertTrue(Preferences.userNodeForPackage(Solution.class).getBoolean("USEDEGREES", false));
        assertEquals(before.toString(), SolView.taNumber.toString());
    }

    /** Closes the scratchpad the test opened, answering "No" to the export question. */
    static void closeCurrentAnsweringNo(final Solution app) throws Exception {
        if (app.getViews().size() < 2) return;
        new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window d : Window.getWindows()) {
                    final AbstractButton no = d instanceof JDialog && d.isShowing() ? button((JDialog) d, "No") : null;
                    if (no != null) {
                        SwingUtilities.invokeLater(() -> no.doClick());
                        return;
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        }).start();
        AppFixture.onEdt(() -> app.doClose());
    }
}
