/*
 * Checks plot lines in five ways. A typed plot and the Plot sheet must give identical curve
 * arrays, and bad sheet fields must add no plot. An icon painted by PlotHelper must match the plot
 * pixel for pixel, and a save and reload must give back the same curves. A failed PDF export must
 * leave the plot's pixels unchanged. plots collects the current scratchpad's PlotterLines on the
 * event thread, and last takes the newest one, which each test reads right after adding a plot.
 */
package uicomponents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gui.AppFixture;
import gui.Solution;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lua.SolutionReader;
import lua.SolutionWriter;

import org.junit.BeforeClass;
import org.junit.Test;

import plotting.FoldPlot;
import printing.PlotHelper;
import sheets.PlotPanel;

public class PlotterLineTest {

    @BeforeClass
    public static void open() throws Exception {
        AppFixture.start();
    }

    /** The plot lines of the current scratchpad. */
    static List<PlotterLine> plots() throws Exception {
        return AppFixture.onEdt(() -> {
            List<PlotterLine> p = new ArrayList<PlotterLine>();
            for (Line l : Solution.instance.getCurrentView().getLines()) if (l instanceof PlotterLine) p.add((PlotterLine) l);
            return p;
        });
    }

    static PlotterLine last() throws Exception {
        List<PlotterLine> p = plots();
        // Throws an index error when the scratchpad has no plot line.
        return p.get(p.size() - 1);
    }

    /** Fills the sheet as a user does and presses Plot. */
    static void plotWith(String... fields) throws Exception {
        AppFixture.sheet(PlotPanel::getInstance, "Plot", fields);
    }

    @Test
    public void typedLineAndSheetDrawTheSameCurvesAndBadFieldsAreRefused() throws Exception {
        AppFixture.exec("mode(\"rad\")");
        AppFixture.exec("plot(\"x^2\")");
        assertEquals(1, last().getPlotter().getCurvesSize());
        // Sample 125 falls at x = -5, as the trailing note says, where x^2 = 25.
        assertEquals(25.0, last().getPlotter().getCurve(0)[125][1], 1e-9); // x = -5

        AppFixture.exec("plot(sin, cos, -10, 10)");
        PlotterLine typed = last();
        // Bare function names are shown as calls of x.
        assertEquals("sin(x), cos(x)", typed.getOutput());
        FoldPlot p = typed.getPlotter();
        assertEquals(2, p.getCurvesSize());
        // The first sample sits at the lower bound -10 and the last at the upper bound 10.
        assertEquals(Math.sin(-10), p.getCurve(0)[0][1], 1e-12);
        assertEquals(Math.cos(10), p.getCurve(1)[p.getCurve(1).length - 1][1], 1e-12);

        int before = plots().size();
        plotWith("sin, cos", "-10", "10");
        assertEquals(before + 1, plots().size());
        // The same input through the sheet must give exactly equal arrays, not merely close ones.
        assertArrayEquals(p.getCurve(0), last().getPlotter().getCurve(0));
        assertArrayEquals(p.getCurve(1), last().getPlotter().getCurve(1));

        // An empty function, a non-numeric bound and a lower bound above the upper are each
        // refused, so the count stays at before + 1.
        plotWith("", "-10", "10");
        plotWith("sin", "a", "10");
        plotWith("sin", "1", "-1");
        assertEquals(before + 1, plots().size());
    }

    @Test
    public void plotPaintedAsIconMatchesThePlotAtTheIconsPlace() throws Exception {
        AppFixture.exec("plot(\"x^2\")");
        final FoldPlot p = last().getPlotter();
        final PlotHelper icon = new PlotHelper();
        icon.setPlotter(p);
        final BufferedImage plot = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
        final BufferedImage page = new BufferedImage(800, 400, BufferedImage.TYPE_INT_ARGB);
        AppFixture.onEdt(() -> {
            // A throwaway paint first, so the measured paints below do not depend on whether this
            // is the plot's first paint.
            p.paintComponent(new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB).createGraphics(), new Dimension(400, 400));
            // A component 400 px from the left edge paints the icon at its own (0, 0).
            Graphics2D g = page.createGraphics();
            g.translate(400, 0);
            icon.paintIcon(null, g, 0, 0);
            p.paintComponent(plot.createGraphics(), new Dimension(400, 400));
            return null;
        });
        int[] want = plot.getRGB(0, 0, 400, 400, null, 0, 400);
        // The right half of the page must equal the plot, and the left half must stay all zero, so
        // the icon drew nothing outside its own place.
        assertArrayEquals(want, page.getRGB(400, 0, 400, 400, null, 0, 400));
        assertArrayEquals(new int[400 * 400], page.getRGB(0, 0, 400, 400, null, 0, 400));
    }

    @Test
    public void plotComesBackAfterExportAndImport() throws Exception {
        AppFixture.exec("g(x) = x^3 - x");
        AppFixture.exec("plot(g, \"2*x\", -2, 3)");
        final double[][] g = last().getPlotter().getCurve(0);
        final File f = File.createTempFile("plot", ".solution");
        AppFixture.onEdt(() -> {
            SolutionWriter sw = new SolutionWriter(f);
            Solution.instance.getCurrentView().save(sw);
            sw.close();
            Solution.instance.load(new SolutionReader(f));
            return null;
        });
        PlotterLine back = last();
        assertTrue(back.getParent() == AppFixture.onEdt(() -> Solution.instance.getCurrentView()));
        assertEquals("g(x), 2\u00d7x", back.getOutput());
        assertEquals(2, back.getPlotter().getCurvesSize());
        assertArrayEquals(g, back.getPlotter().getCurve(0));
        // 2*x = 6 means sample 500 sits at x = 3, the upper bound.
        assertEquals(6.0, back.getPlotter().getCurve(1)[500][1], 1e-9);
    }

    @Test
    public void plotLooksTheSameAfterAFailedPdf() throws Exception {
        AppFixture.exec("plot(\"x^2\")");
        final FoldPlot p = last().getPlotter();
        int[] before = AppFixture.snapshot(p);
        // The file sits inside a directory that does not exist (a temp file name plus .missing),
        // so the PDF cannot be written.
        final File pdf = new File(File.createTempFile("plot", "").getPath() + ".missing", "plot.pdf");
        AppFixture.onEdt(() -> { p.doPDF(pdf.getPath()); return null; });
        assertArrayEquals(before, AppFixture.snapshot(p));
    }
}
