/*
 * Runs the Send Feedback sheet against a local web server started for the class, which writes each
 * submission into a temporary record file. The JVM proxy properties route the app's HTTP requests
 * to that server. Each test opens the sheet from the Help menu through send, then checks the
 * record file, the button's text and state, or the error dialog. The server-down test swaps the
 * proxy port for a dead one and restores the shared server's port in its finally block, so tests
 * after it still reach the server.
 */
package sheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static gui.AppFixture.find;
import static gui.AppFixture.showing;
import static gui.AppFixture.waitFor;

import gui.AppFixture;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import server.SiteServer;

public class FeedbackPanelTest {
    static HttpServer server;
    static File record;

    @BeforeClass
    public static void open() throws Exception {
        record = File.createTempFile("feedback", ".txt");
        // The port actually bound is read back from getAddress below rather than taken from this
        // argument.
        server = SiteServer.start("0.908", 0, record);
        // Standard JDK proxy properties: HTTP requests made through the JDK's URL connections go
        // to this server whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        AppFixture.start();
    }

    @AfterClass
    public static void close() {
        server.stop(0);
    }

    /** Help ▸ Send Feedback... from the menu bar, then fills the sheet and presses its button. */
    static AbstractButton send(String name, String email, String comments) throws Exception {
        AppFixture.menu("Help", "Send Feedback...");
        JDialog d = waitFor(() -> showing(FeedbackPanel.class));
        return AppFixture.onEdt(() -> {
            // Fields are filled in the order find returns them: name, email, comments. The button
            // is returned so callers can watch its label.
            List<JTextComponent> f = find(d, JTextComponent.class);
            f.get(0).setText(name);
            f.get(1).setText(email);
            f.get(2).setText(comments);
            AbstractButton go = AppFixture.button(d, "Send feedback");
            go.doClick();
            return go;
        });
    }

    @Test
    public void sendsAllThreeFieldsAsTypedAndThanks() throws Exception {
        AbstractButton go = send("Zoë Ångström", "zoe@example.org", "Grüße & 1+1=2\nsecond line");
        // The label switching to Thanks! marks the reply; the record is read only after that.
        waitFor(() -> "Thanks!".equals(go.getText()) ? go : null);
        // Fields are tab-separated, one line per submission. The typed newline is stored as a
        // backslash and n, and non-ASCII text comes back intact when read as UTF-8.
        assertEquals("name=Zoë Ångström\temail=zoe@example.org\tcomments=Grüße & 1+1=2\\nsecond line\n",
                new String(Files.readAllBytes(record.toPath()), "UTF-8"));
        // The sheet closes by itself after thanking; waitFor returns once showing finds no
        // FeedbackPanel.
        waitFor(() -> showing(FeedbackPanel.class) == null ? "closed" : null);
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        long before = record.length();
        // A single space counts as an empty email, so nothing is sent.
        AbstractButton go = send("Ann", " ", "hello");
        // A fixed pause gives any stray request time to arrive before the file sizes are compared.
        Thread.sleep(500);
        AppFixture.onEdt(() -> {
            assertTrue(go.isEnabled());
            assertEquals("Send feedback", go.getText());
            // Hidden by hand, since the sheet stays open when nothing was sent.
            showing(FeedbackPanel.class).setVisible(false);
            return null;
        });
        assertEquals(before, record.length());
    }

    @Test
    public void serverDownShowsTheConnectionMessage() throws Exception {
        // Starting and then stopping a server yields a port with no listener, so the app's
        // connection is refused.
        HttpServer down = SiteServer.start("0.908", 0, record);
        System.setProperty("http.proxyPort", "" + down.getAddress().getPort());
        down.stop(0);
        try {
            send("Ann", "ann@example.org", "hello");
            JDialog msg = waitFor(() -> showing(JOptionPane.class));
            AppFixture.onEdt(() -> {
                assertFalse(find(msg, JOptionPane.class).isEmpty());
                assertEquals("Could not connect to website.", find(msg, JOptionPane.class).get(0).getMessage());
                // By the time the message shows, the sheet has already closed.
                assertTrue(showing(FeedbackPanel.class) == null);
                msg.setVisible(false);
                return null;
            });
        } finally {
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        }
    }
}
