package sheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gui.AppFixture;
import gui.Solution;
import gui.View;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import uicomponents.CalcLine;
import uicomponents.Line;

public class SolvePanelTest {

    @BeforeClass
    public static void open() throws Exception {
        AppFixture.start();
    }

    static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(find((Container) c, type));
        }
        return found;
    }

    static void press(Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class)) {
            if (text.equals(b.getText())) b.doClick();
        }
    }

    /** Fills the sheet as a user does and presses Solve; returns the lines of the scratchpad. */
    static List<Line> solveWith(String... fields) throws Exception {
        View v = AppFixture.onEdt(() -> {
            JDialog d = SolvePanel.getInstance();
            List<JTextField> f = find(d.getContentPane(), JTextField.class);
            for (int i = 0; i < fields.length; i++) f.get(i).setText(fields[i]);
            press(d.getContentPane(), "Solve");
            return Solution.instance.getCurrentView();
        });
        AppFixture.waitIdle(v);
        return v.getLines();
    }

    /** The result of the last line whose input is the given text. */
    static Object result(String input) throws Exception {
        return AppFixture.onEdt(() -> {
            Object r = null;
            for (Line l : Solution.instance.getCurrentView().getLines()) {
                if (l instanceof CalcLine && ((CalcLine) l).getInput().equals(input)) r = ((CalcLine) l).getResult().get(0);
            }
            return r;
        });
    }

    @Test
    public void solvesFromTheSheetAsATypedLineDoes() throws Exception {
        solveWith("x^2 = 2", "x", "0", "2");
        Object root = result("solve(\"x^2 = 2\", \"x\", 0, 2)");
        assertEquals(Math.sqrt(2), ((Number) root).doubleValue(), 1e-9);
        AppFixture.exec("solve(\"x^2 = 2\", \"x\", 0, 2)");
        assertEquals(root, result("solve(\"x^2 = 2\", \"x\", 0, 2)"));

        AppFixture.exec("mode(\"rad\")");
        solveWith("cos(x) = x", "x", "0", "1");
        assertEquals(0.7390851332, ((Number) result("solve(\"cos(x) = x\", \"x\", 0, 1)")).doubleValue(), 1e-9);
        AppFixture.exec("mode(\"deg\")");
    }

    @Test
    public void noSignChangeShowsTheSolverMessageAndEmptyFieldsRunNothing() throws Exception {
        solveWith("x^2 = -1", "x", "0", "2");
        Object msg = result("solve(\"x^2 = -1\", \"x\", 0, 2)");
        assertTrue(String.valueOf(msg), msg instanceof String && ((String) msg).contains("sign"));

        int before = AppFixture.onEdt(() -> Solution.instance.getCurrentView().getLines().size());
        assertEquals(before, solveWith("", "x", "0", "2").size());
        assertEquals(before, solveWith("x^3 = 8", "x", "0", " ").size());
    }
}
