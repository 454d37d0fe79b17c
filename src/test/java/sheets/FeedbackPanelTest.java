package sheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.AppFixture;
import gui.Solution;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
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
        server = SiteServer.start("0.908", 0, record);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        AppFixture.start();
    }

    @AfterClass
    public static void close() {
        server.stop(0);
    }

    static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(find((Container) c, type));
        }
        return found;
    }

    static <T> T waitFor(Callable<T> probe) throws Exception {
        for (int i = 0; i < 400; i++) {
            T t = AppFixture.onEdt(probe);
            if (t != null) return t;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** The showing dialog holding a component of the given type. */
    static JDialog showing(Class<? extends Component> type) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog && !find((JDialog) w, type).isEmpty()) return (JDialog) w;
        }
        return null;
    }

    static AbstractButton button(Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class)) {
            if (text.equals(b.getText())) return b;
        }
        return null;
    }

    /** Help ▸ Send Feedback... from the menu bar, then fills the sheet and presses its button. */
    static AbstractButton send(String name, String email, String comments) throws Exception {
        EventQueue.invokeLater(() -> {
            JMenu help = Solution.instance.getJMenuBar().getMenu(Solution.instance.getJMenuBar().getMenuCount() - 1);
            for (Component c : help.getMenuComponents()) {
                if (c instanceof JMenuItem && "Send Feedback...".equals(((JMenuItem) c).getText())) ((JMenuItem) c).doClick();
            }
        });
        JDialog d = waitFor(() -> showing(FeedbackPanel.class));
        return AppFixture.onEdt(() -> {
            List<JTextComponent> f = find(d, JTextComponent.class);
            f.get(0).setText(name);
            f.get(1).setText(email);
            f.get(2).setText(comments);
            AbstractButton go = button(d, "Send feedback");
            go.doClick();
            return go;
        });
    }

    @Test
    public void sendsAllThreeFieldsAsTypedAndThanks() throws Exception {
        AbstractButton go = send("Zoë Ångström", "zoe@example.org", "Grüße & 1+1=2\nsecond line");
        waitFor(() -> "Thanks!".equals(go.getText()) ? go : null);
        assertEquals("name=Zoë Ångström\temail=zoe@example.org\tcomments=Grüße & 1+1=2\\nsecond line\n",
                new String(Files.readAllBytes(record.toPath()), "UTF-8"));
        waitFor(() -> showing(FeedbackPanel.class) == null ? "closed" : null);
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        long before = record.length();
        AbstractButton go = send("Ann", " ", "hello");
        Thread.sleep(500);
        AppFixture.onEdt(() -> {
            assertTrue(go.isEnabled());
            assertEquals("Send feedback", go.getText());
            showing(FeedbackPanel.class).setVisible(false);
            return null;
        });
        assertEquals(before, record.length());
    }

    @Test
    public void serverDownShowsTheConnectionMessage() throws Exception {
        HttpServer down = SiteServer.start("0.908", 0, record);
        System.setProperty("http.proxyPort", "" + down.getAddress().getPort());
        down.stop(0);
        try {
            send("Ann", "ann@example.org", "hello");
            JDialog msg = waitFor(() -> showing(JOptionPane.class));
            AppFixture.onEdt(() -> {
                assertFalse(find(msg, JOptionPane.class).isEmpty());
                assertEquals("Could not connect to website.", find(msg, JOptionPane.class).get(0).getMessage());
                assertTrue(showing(FeedbackPanel.class) == null);
                msg.setVisible(false);
                return null;
            });
        } finally {
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        }
    }
}
