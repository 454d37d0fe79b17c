/*
 * Exports a View's lines to HTML, RTFD or web archive files, and prints them. toHTML does the core
 * work: it turns each supported line type into table rows, renders plots to PNG files in an images
 * folder beside the output, writes the file and then runs tidy on it. toRTF and toWA write HTML to
 * a temporary file and hand it to textutil for conversion. print wraps the lines in a Printable
 * that splits them across pages by remembering the last line it drew.
 */
package printing;

import gui.Solution;
import gui.Utils;
import gui.View;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;

import uicomponents.CalcLine;
import uicomponents.Line;
import uicomponents.OutLine;
import uicomponents.PlotterLine;
import uicomponents.TitleLine;

public class ViewPrint {

    public static void toHTML(View view, File fn) throws IOException {
        StringBuilder b = new StringBuilder();
        java.util.List<Line> lines = view.getLines();
        b.append("<html>");
        b.append("<head>\n<meta generator=\"Solution\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n</head>\n");
        // The font family comes from the FONT preference, with Menlo as the default.
        b.append("<body style=\"background-color:white; font-family:'" + Solution.prefs_2.get("FONT", "Menlo") + "', monospace; font-size:12px\"><table cols=\"2\" cellspacing=\"10\">\n");
        String ann_color = "#" + Utils.colorToHTML(view.theme.label);
        String title_color = "#" + Utils.colorToHTML(view.theme.titleLabel);
        String expStyle = "style=\"font-family:'" + Solution.prefs_2.get("FONT", "Menlo") + "'; font-size:12px;\" ";
        // Counts plot images written so far; it numbers the files plot_0.png, plot_1.png and so
        // on, and a value of 0 means the images folder has not been made yet.
        int plots = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i) instanceof CalcLine) {
                // In view mode 0 the input and output share one row; in any other mode the output
                // gets its own row below the input.
                if (view.getViewMode() == 0) {
                    // Only &, < and > are escaped in the input. The output is already HTML and goes
                    // through process instead.
                    b.append("<tr><td " + expStyle + ">" + lines.get(i).getInput().replaceAll("&", "&amp;").replaceAll(">", "&gt;").replaceAll("<", "&lt;") + "</td><td " + expStyle + ">" + process(lines.get(i).getOutput()) + "</td></tr>\n");
                } else {
                    b.append("<tr><td " + expStyle + ">" + lines.get(i).getInput().replaceAll("&", "&amp;").replaceAll(">", "&gt;").replaceAll("<", "&lt;") + "</td></tr><tr><td " + expStyle + ">" + process(lines.get(i).getOutput()) + "</td></tr>\n");
                }
            } else if (lines.get(i) instanceof OutLine) {
                // OutLine and TitleLine rows differ only in color: the theme's label color here,
                // its titleLabel color for titles.
                b.append("<tr><td colspan=\"2\" style=\"font-family:'" + lines.get(i).getLineFont().getFamily() + "', sans-serif; font-size: "+lines.get(i).getLineFont().getSize()+"px; color: " + ann_color + "\">" + process(lines.get(i).getOutput()) + "</td></tr>\n");
            } else if (lines.get(i) instanceof TitleLine) {
                b.append("<tr><td colspan=\"2\" style=\"font-family:'" + lines.get(i).getLineFont().getFamily() + "', sans-serif; font-size: "+lines.get(i).getLineFont().getSize()+"px; color: " + title_color + "\">" + process(lines.get(i).getOutput()) + "</td></tr>\n");
            } else if (lines.get(i) instanceof PlotterLine) {
                PlotterLine line = (PlotterLine) lines.get(i);
                // The plot caption is inserted as is, without going through process.
                b.append("<tr><td colspan=\"2\" style=\"font-family:'" + lines.get(i).getLineFont().getFamily() + "', sans-serif; font-size: "+lines.get(i).getLineFont().getSize()+"px; color: " + ann_color + "\">" + lines.get(i).getOutput() + "</td></tr>\n");
                b.append("<tr><td colspan=\"2\">");
                if (plots==0)
                    new File(fn.getParent()+File.separator+"images").mkdir();
                File f = new File(fn.getParent()+File.separator+"images"+File.separator+"plot_"+plots+".png");
                // Renders the plot as a PNG at 640 wide into the images folder next to the output
                // file.
                line.getPlotter().doFile(f.getPath(), "png", 640);
                plots++;
                // The src attribute is the path exactly as built from fn's parent folder.
                b.append("<img alt=\"Plot \" src=\""+f.getPath()+"\">");
                b.append("</td></tr>\n");
            }
        }
        b.append("</table></body></html>");
        Utils.put_contents(fn.getPath(), b.toString());
        // Waits for tidy, so the file is whole when this returns; its messages are discarded.
        try {
            // Waits for tidy to finish, so the file is complete when this returns; with -m tidy
            // rewrites the file in place, and its messages are discarded.
            new ProcessBuilder("/usr/bin/tidy", "-utf8", "-m", fn.getPath()).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start().waitFor();
        } catch (InterruptedException ex) {
            // Turns the interrupt into an InterruptedIOException, so callers only need to handle
            // IOException.
            throw new java.io.InterruptedIOException();
        }
    }

    public static void toRTF(View view, File fn) throws IOException {
        File html = java.io.File.createTempFile("solution", ".html");
        toHTML(view, html);
        System.out.println(html.getPath());
        // The converter is started but not waited for, so this method can return before fn is
        // written.
        new ProcessBuilder("/usr/bin/textutil", "-convert", "rtfd", "-output", fn.getPath(), html.getPath()).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
    }

    public static void toWA(View view, File fn) throws IOException {
        File html = java.io.File.createTempFile("solution", ".html");
        toHTML(view, html);
        new ProcessBuilder("/usr/bin/textutil", "-convert", "webarchive", "-output", fn.getPath(), html.getPath()).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
    }

    public static String process(String str) {
        // Removes body open and close tags and replaces the __outputColor marker with black; for
        // example "<body style='x'>3</body>" becomes "3".
        return str.replaceAll("<body.*?>", "").replaceAll("</body>", "").replaceAll("__outputColor", "#000000");
    }

    //Printing
    public static PrinterJob job = PrinterJob.getPrinterJob();
    /**
     * Page format taken from the shared job; print passes it to setPrintable.
     */
    public static PageFormat pf = job.defaultPage();

    public static void print(final View view) {
        try {
            Printable printable = new Printable() {

                // yy is the current vertical position in page coordinates, reachedTo is the index
                // of the last line drawn (-1 for none), and isDone is set once every line is
                // drawn.
                int yy = 0;
                int reachedTo = -1;
                boolean isDone = false;
                int lastPage = -1;
                JFrame fr = new JFrame();

                @Override
                public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
                    try {
                        Graphics2D g2 = (Graphics2D) g;
                        if (isDone) {
                            return NO_SUCH_PAGE;
                        }
                        // The first call for each new page index returns PAGE_EXISTS without
                        // drawing; only later calls for that same index draw, starting after
                        // reachedTo.
                        if (lastPage != pageIndex) {
                            lastPage = pageIndex;
                            return PAGE_EXISTS;
                        }
                        // Before any line is drawn, drawing starts at the top of the imageable
                        // area.
                        if (reachedTo == -1) {
                            yy = (int) pf.getImageableY();
                        }
                        java.util.List<Line> lines = view.getLines();
                        // After this translation, (0,0) is the imageable origin, while r still
                        // holds the imageable position in page coordinates.
                        g2.translate(pf.getImageableX(), pf.getImageableY());
                        Rectangle r = new Rectangle((int) pf.getImageableX(), (int) pf.getImageableY(), (int) pf.getImageableWidth(), (int) pf.getImageableHeight());
                        for (int i = reachedTo + 1; i < lines.size(); i++) {
                            Line line = lines.get(i);
                            // A line that would cross the bottom of the imageable area is left for
                            // the next page, unless the page is still empty.
                            if (yy > pf.getImageableY() && yy + line.getComponent().getHeight() > pf.getImageableY() + pf.getImageableHeight()) {
                                yy = (int) pf.getImageableY();
                                return PAGE_EXISTS;
                            } else {
                                AffineTransform old = g2.getTransform();
                                AffineTransform at = new AffineTransform(old);
                                // Shifts by yy minus the imageable y, because g2 is already
                                // translated to the imageable origin.
                                at.translate(0, yy - pf.getImageableY());
                                g2.setTransform(at);
                                // line.print returns the height it used, and that height moves yy
                                // down.
                                int dy = line.print(fr, g2, r);
                                yy += dy;
                                g2.setColor(Color.lightGray);
                                reachedTo = i;
                                // Draws a gray rule 10 units above the bottom of the line just
                                // printed, in that line's shifted coordinates.
                                g2.drawLine(0, dy - 10, (int) pf.getImageableWidth(), dy - 10);
                                g2.setTransform(old);
                                System.out.println(i);
                            }
                        }
                        // Every line is drawn, so the next call returns NO_SUCH_PAGE and printing
                        // ends.
                        isDone = true;
                        return PAGE_EXISTS;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // An exception is printed to the error stream and the page is still reported
                    // as existing.
                    return PAGE_EXISTS;
                }
            };
            // This local job hides the static one; cancelling the print dialog returns without
            // printing.
            PrinterJob job = PrinterJob.getPrinterJob();
            if (!job.printDialog()) {
                return;
            }
            job.setPrintable(printable, pf);
            job.print();
        } catch (Exception ex) {
            ex.printStackTrace();
            javax.swing.JOptionPane.showMessageDialog(Solution.instance, ex.getMessage(), "Print error", javax.swing.JOptionPane.ERROR_MESSAGE);
        } finally {
            // Replaces the static job with a new PrinterJob after every run, whether it succeeded,
            // failed or was cancelled.
            job = PrinterJob.getPrinterJob();
        }

    }

}
