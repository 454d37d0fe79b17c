package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.explodingpixels.macwidgets.SourceList;

public class SolutionWindowTest {

    private static Solution app;

    @BeforeClass
    public static void open() throws Exception {
        app = AppFixture.start();
    }

    static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    static AbstractButton button(Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void mainWindowShowsToolbarSidebarAndOneScratchpad() throws Exception {
        AppFixture.onEdt(() -> {
            for (String name : new String[] { "Solve", "Plot", "Function", "Packages", "View", "Inspector", "Basic", "Logo", "Deg", "Rad" }) {
                assertNotNull(name, button(app.getContentPane(), name));
            }
            assertEquals(1, app.getViews().size());
            assertTrue(app.getCurrentView().isShowing());
            assertTrue(find(app.getContentPane(), JTable.class).size() > 0);
            return null;
        });
    }
}
