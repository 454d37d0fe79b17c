/*
 * Checks export and printing of one scratchpad built for the class, holding an assignment, a
 * computed line, an annotation and a plot. share sets the format, target file and button on the
 * Share sheet, and await polls until the output file holds an expected text. The print tests need
 * a print service and are skipped when none exists. They count the PDFs in the user's PDF folder
 * before printing and then wait for a new, complete one. The last test checks that a failed image
 * write leaves the on-screen plot unchanged.
 */
package sheets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.AppFixture;
import gui.CommonActions;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import plotting.FoldPlot;

import com.lowagie.text.pdf.PdfReader;

public class SharePanelTest {

    @BeforeClass
    public static void open() throws Exception {
        AppFixture.start();
        // a becomes 5, so the next line yields the 35 that the exports must contain.
        AppFixture.exec("a = 2+3");
        AppFixture.exec("a*7");
        AppFixture.exec("print(\"An annotation\")");
        AppFixture.exec("plot(\"sin(x)\")");
    }

    /** Picks the format and file in the sheet as a user does and presses the button. */
    static File share(final int format, final File f, final String button) throws Exception {
        AppFixture.onEdt(() -> {
            JDialog d = SharePanel.getInstance();
            // Format index as the tests use it: 0 HTML, 1 RTFD, 2 web archive.
            AppFixture.find(d.getContentPane(), JComboBox.class).get(0).setSelectedIndex(format);
            AppFixture.find(d.getContentPane(), JFileChooser.class).get(0).setSelectedFile(f);
            AppFixture.press(d.getContentPane(), button);
            return null;
        });
        return f;
    }

    /** The file's text once it exists and holds the given text (the helper programs run on their own). */
    static String await(File f, String text) throws Exception {
        String s = "";
        // Polls every 100 ms for at most 200 rounds, about 20 s. ISO-8859-1 maps each byte to one
        // char, so binary content such as the PNG signature can be searched.
        for (int i = 0; i < 200 && !s.contains(text); i++) {
            Thread.sleep(100);
            if (f.isFile()) s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
        }
        // On timeout, the message names the file and the text that never appeared.
        assertTrue(f + " holds " + text, s.contains(text));
        return s;
    }

    @Test
    public void sharesAsHtmlRtfdAndWebArchive() throws Exception {
        File dir = Files.createTempDirectory("share").toFile();
        // The name has no extension; the export writes pad.html and puts the images in an images
        // folder beside it.
        share(0, new File(dir, "pad"), "Share");
        String html = await(new File(dir, "pad.html"), "HTML Tidy");
        for (String s : new String[]{ "New Math Scratchpad", "An annotation", "a = 2+3", "a*7", "35", "<img" }) assertTrue(s, html.contains(s));
        // More than 1000 bytes means a real rendered image, not an empty file.
        assertTrue(new File(dir, "images/plot_0.png").length() > 1000);

        File rtfd = share(1, new File(dir, "pad.rtfd"), "Share");
        // The RTFD bundle is a folder whose TXT.rtf refers to the plot image stored next to it.
        String rtf = await(new File(rtfd, "TXT.rtf"), "NeXTGraphic plot_0.png");
        for (String s : new String[]{ "New Math Scratchpad", "An annotation", "a*7", "35" }) assertTrue(s, rtf.contains(s));
        assertTrue(new File(rtfd, "plot_0.png").length() > 1000);

        String wa = await(share(2, new File(dir, "pad.webarchive"), "Share"), "\u0089PNG");
        assertTrue(wa.startsWith("bplist00") && wa.contains("a*7") && wa.contains("An annotation"));

        // Cancel must write nothing; the pause gives any write time to show up before the check.
        share(0, new File(dir, "cancelled.html"), "Cancel");
        Thread.sleep(500);
        assertFalse(new File(dir, "cancelled.html").exists());
    }

    /** Presses the button of the print dialog that Print... opens. */
    static void printAndPress(final String button) throws Exception {
        // Fired later on the event thread so this thread stays free to find the Print dialog and
        // press its button.
        EventQueue.invokeLater(() -> CommonActions.actionListener.actionPerformed(new ActionEvent(SharePanelTest.class, 0, "print")));
        Dialog pd = null;
        // Looks for a showing dialog titled Print for at most 20 s; if several match, the last one
        // in the window list is used.
        for (int i = 0; i < 200 && pd == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && "Print".equals(((Dialog) w).getTitle())) pd = (Dialog) w;
            }
        }
        final Dialog d = pd;
        AppFixture.onEdt(() -> { AppFixture.press(d, button); return null; });
    }

    static List<File> pdfs(File dir) {
        List<File> l = new ArrayList<File>();
        File[] all = dir.listFiles();
        for (int i = 0; all != null && i < all.length; i++) if (all[i].getName().endsWith(".pdf")) l.add(all[i]);
        // Sorted oldest first, so index before is the first PDF that appeared after the count was
        // taken.
        l.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        return l;
    }

    @Test
    public void printsEveryLineToThePdfPrinter() throws Exception {
        Assume.assumeTrue("no printer service", PrinterJob.lookupPrintServices().length > 0);
        // Forty more lines make the scratchpad long enough to need at least two pages.
        for (int i = 1; i <= 40; i++) AppFixture.exec("b" + i + " = " + i + "^2");
        // cups-pdf writes into ~/PDF of the user who prints.
        File out = new File(System.getenv("HOME"), "PDF");
        int before = pdfs(out).size();
        // A cancelled dialog first; the final count of before + 1 shows that Cancel added no PDF.
        printAndPress("Cancel");
        printAndPress("Print");
        PdfReader pdf = null;
        for (int i = 0; i < 600 && pdf == null; i++) {
            Thread.sleep(100);
            byte[] b = pdfs(out).size() > before ? Files.readAllBytes(pdfs(out).get(before).toPath()) : new byte[0];
            // A PDF is parsed only once its trimmed text ends with %%EOF, so a file that is still
            // being written is not read.
            if (new String(b, StandardCharsets.ISO_8859_1).trim().endsWith("%%EOF")) pdf = new PdfReader(b);
        }
        assertEquals(before + 1, pdfs(out).size());
        assertTrue(pdf.getNumberOfPages() >= 2);
    }

    @Test
    public void printsALineTallerThanThePage() throws Exception {
        Assume.assumeTrue("no printer service", PrinterJob.lookupPrintServices().length > 0);
        // Fifty assignments joined by newlines form one line taller than a page.
        String tall = "c1 = 1";
        for (int i = 2; i <= 50; i++) tall += "\nc" + i + " = " + i;
        AppFixture.exec(tall);
        File out = new File(System.getenv("HOME"), "PDF");
        int before = pdfs(out).size();
        printAndPress("Print");
        // The job prints on the Swing thread: it must come back within a minute.
        FutureTask<Object> printed = new FutureTask<Object>(() -> null);
        EventQueue.invokeLater(printed);
        // Fails with a timeout if printing holds the event thread past 60 s.
        printed.get(60, TimeUnit.SECONDS);
        for (int i = 0; i < 600 && pdfs(out).size() == before; i++) Thread.sleep(100);
        assertTrue(pdfs(out).size() > before);
    }

    @Test
    public void plotLooksTheSameAfterItsImageCouldNotBeWritten() throws Exception {
        File dir = Files.createTempDirectory("share").toFile();
        // a file named images where the export wants its images folder
        assertTrue(new File(dir, "images").createNewFile());
        FoldPlot p = AppFixture.onEdt(() -> AppFixture.find(gui.Solution.instance.getCurrentView(), FoldPlot.class).get(0));
        // Pixels taken before the export; the same pixels are expected after it, even though the
        // image could not be written.
        int[] before = AppFixture.snapshot(p);
        share(0, new File(dir, "pad"), "Share");
        await(new File(dir, "pad.html"), "HTML Tidy");
        assertArrayEquals(before, AppFixture.snapshot(p));
    }
}
