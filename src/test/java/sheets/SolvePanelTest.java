/*
 * Checks that the Solve sheet and a typed solve line give the same answers, and that the sheet
 * refuses incomplete input. solveWith fills the fields in order (equation, variable, lower bound,
 * upper bound), presses Solve and returns the scratchpad's lines. The asserts read answers back by
 * the typed form of the call.
 */
package sheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static gui.AppFixture.result;

import gui.AppFixture;
import gui.Solution;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import uicomponents.Line;

public class SolvePanelTest {

    @BeforeClass
    public static void open() throws Exception {
        AppFixture.start();
    }

    /** Fills the sheet as a user does and presses Solve; returns the lines of the scratchpad. */
    static List<Line> solveWith(String... fields) throws Exception {
        return AppFixture.sheet(SolvePanel::getInstance, "Solve", fields).getLines();
    }

    @Test
    public void solvesFromTheSheetAsATypedLineDoes() throws Exception {
        // x^2 = 2 has a single root between 0 and 2: sqrt(2), about 1.41421.
        solveWith("x^2 = 2", "x", "0", "2");
        Object root = result("solve(\"x^2 = 2\", \"x\", 0, 2)");
        assertEquals(Math.sqrt(2), ((Number) root).doubleValue(), 1e-9);
        AppFixture.exec("solve(\"x^2 = 2\", \"x\", 0, 2)");
        assertEquals(root, result("solve(\"x^2 = 2\", \"x\", 0, 2)"));

        // Radians, so cos(x) = x has its root at about 0.739085; degrees are set back afterwards.
        AppFixture.exec("mode(\"rad\")");
        solveWith("cos(x) = x", "x", "0", "1");
        assertEquals(0.7390851332, ((Number) result("solve(\"cos(x) = x\", \"x\", 0, 1)")).doubleValue(), 1e-9);
        AppFixture.exec("mode(\"deg\")");
    }

    @Test
    public void noSignChangeShowsTheSolverMessageAndEmptyFieldsRunNothing() throws Exception {
        // x^2 + 1 has no sign change on [0, 2], so the solver answers with a message that mentions
        // sign.
        solveWith("x^2 = -1", "x", "0", "2");
        Object msg = result("solve(\"x^2 = -1\", \"x\", 0, 2)");
        assertTrue(String.valueOf(msg), msg instanceof String && ((String) msg).contains("sign"));

        int before = AppFixture.onEdt(() -> Solution.instance.getCurrentView().getLines().size());
        // An empty equation or a blank bound adds no line, so the line count stays at before.
        assertEquals(before, solveWith("", "x", "0", "2").size());
        assertEquals(before, solveWith("x^3 = 8", "x", "0", " ").size());
    }
}
