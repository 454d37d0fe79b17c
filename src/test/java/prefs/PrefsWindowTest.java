/*
 * Drives the preferences window on the Swing event thread to turn the degrees option off and
 * recolour numbers, then checks three things. Both settings reach the user preferences file at
 * once, the shared number text attribute changed in place, and a newly opened scratchpad computes
 * in radians. The finally block puts back the option, the attribute and the stored value so later
 * tests and runs start from the same settings, and the two closing asserts check that this restore
 * worked.
 */
package prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static gui.AppFixture.button;

import controls.JTextAttrPane;

import editing.SolView;
import editing.TextAttr;

import gui.AppFixture;
import gui.Solution;
import gui.Utils;
import gui.View;

import java.awt.Color;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

import org.junit.Test;

public class PrefsWindowTest {

    @Test
    public void degreesOffStartsNewScratchpadInRadiansAndColourChangeRecolours() throws Exception {
        final Solution app = AppFixture.start();
        final PrefsWindow w = AppFixture.onEdt(() -> {
            PrefsWindow p = PrefsWindow.getInstance(app);
            Utils.fadeAndShow(p);
            return p;
        });
        // Looked up by its visible label, so this exact label text is part of what the test relies
        // on.
        final AbstractButton degrees = AppFixture.onEdt(() -> button(w, "New scratchpads calculate angles in degrees"));
        // Copies colour and style into a new TextAttr instead of keeping a reference, because
        // taNumber itself is changed in place below and this copy is what the finally block
        // restores.
        final TextAttr before = new TextAttr(SolView.taNumber.color, SolView.taNumber.style);
        try {
            AppFixture.onEdt(() -> {
                // Clicks only when selected, so the option ends up off whatever state an earlier
                // run left.
                if (degrees.isSelected()) degrees.doClick();
                button(w, "Fonts & Colours").doClick();
                // Index 1 is the second attribute pane on the Fonts & Colours page, the one whose
                // change lands in taNumber as the asserts below show.
                JTextAttrPane numbers = AppFixture.find(w, JTextAttrPane.class).get(1);
                numbers.setColor(new Color(0, 128, 0));
                // The first toggle in that pane; with the colour it gives the stored value
                // #008000,1, colour in hex then style 1.
                AppFixture.find(numbers, JToggleButton.class).get(0).doClick();
                // The new scratchpad is opened only after the option is off, because the option
                // applies to scratchpads created from then on.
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
            // With degrees off, sin(90) is taken as 90 radians, about 0.894 rather than 1;
            // assertSame checks that the line ran in the new scratchpad.
            View v = AppFixture.exec("sin(90)");
            assertSame(app.getCurrentView(), v);
            assertEquals(Math.sin(90), (Double) v.getKernel().getAns().get(0), 1e-9);
        } finally {
            AppFixture.onEdt(() -> {
                // Turns the option back on; the assert after the finally block reads USEDEGREES
                // with a default of false, so it passes only if this click stored true.
                if (!degrees.isSelected()) degrees.doClick();
                SolView.taNumber.set(before);
                // Restores the stored key as well as the in-memory object, so the next start reads
                // the original colour and style.
                Solution.prefs_2.put("TANUMBER", before.toString());
                w.setVisible(false);
                return null;
            });
            // closes the scratchpad the test opened
            if (app.getViews().size() >= 2) AppFixture.closeAnsweringNo();
        }
        assertTrue(Preferences.userNodeForPackage(Solution.class).getBoolean("USEDEGREES", false));
        assertEquals(before.toString(), SolView.taNumber.toString());
    }

}
