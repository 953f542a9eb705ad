package pl.fenvidor.ipwas2pomagier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.TreeModel;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.fenvidor.util.log.JTextPaneLogConnector;
import pl.fenvidor.util.log.LogListener;

/**
 * Launches the program once, as main does, over a test config: connector a with partner late
 * (one file 20 minutes old, limit 10) and partner down (no files, nothing listens on its port),
 * connector b disabled, a pass every 4 seconds. Never quits: that would end the JVM.
 */
public class IPWAS2PomagierAppTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static int wwwPort;
    private static JFrame frame;
    private static PomagierExecutor exec;

    @BeforeClass
    public static void launch() throws Exception {
        int deadPort = freePort();
        wwwPort = freePort();
        File a = tmp.newFolder("a");
        for (String partner : new String[] {"late", "down"}) {
            File out = new File(a, partner + "/wychodzace");
            out.mkdirs();
            Files.writeString(new File(a, partner + "/partner.properties").toPath(),
                    "automatyczna_wysylka=true\nhost=localhost\nport=" + deadPort + "\n");
        }
        File old = new File(a, "late/wychodzace/msg");
        old.createNewFile();
        old.setLastModified(System.currentTimeMillis() - 20 * 60_000L);
        File cfg = tmp.newFile("test.properties");
        Files.writeString(cfg.toPath(), String.join("\n",
                "czestotliwosc_ms=4000", "port_www=" + wwwPort, "katalog_www=htdocs",
                "konektor.a.aktywny=true", "konektor.a.sciezka_programu=" + a.getPath(), "konektor.a.max_minut_opoznienia_pliku=10",
                "konektor.b.aktywny=false", "konektor.b.sciezka_programu=" + tmp.newFolder("b").getPath(), "konektor.b.max_minut_opoznienia_pliku=10"));
        System.setProperty("ipwas2pomagier.config", cfg.getPath());

        IPWAS2PomagierApp.main(new String[0]);

        waitFor("main window", () -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && "mainFrame".equals(w.getName()))
                    return true;
            return false;
        });
        frame = IPWAS2PomagierApp.getApplication().getMainFrame();
        exec = IPWAS2PomagierApp.getApplication().getExecutor();
    }

    @Test
    public void doNowRunsAPassWhileInactiveAndShowsTheProblemPartner() throws Exception {
        setSelected("jCheckBoxAktywne", false);
        try {
            Thread.sleep(500);
            Object before = exec.getStats();
            SwingUtilities.invokeAndWait(() -> find(frame, "jButton1", AbstractButton.class).doClick());
            waitFor("a pass at once", 1500, () -> exec.getStats() != before);
            waitFor("the partner in the tree", () -> treeLabels().contains("a/late: 1 z 1 plików za starych"));
        } finally {
            setSelected("jCheckBoxAktywne", true);
        }
    }

    @Test
    public void passRunsByItselfWhileActive() throws Exception {
        Object before = exec.getStats();
        waitFor("a pass", () -> exec.getStats() != before);
    }

    @Test
    public void testedConnectionFailureShowsRedInTree() throws Exception {
        setSelected("jCheckBoxTestConnections", true);
        try {
            waitFor("down in the tree", () -> treeLabels().contains("a/down: 0 z 0 plików za starych, błąd połączenia"));
            Color color = onEdt(() -> {
                JTree tree = find(frame, "connectorsStatsTree", JTree.class);
                for (int row = 0; row < tree.getRowCount(); row++) {
                    Object node = tree.getPathForRow(row).getLastPathComponent();
                    if (node.toString().startsWith("down:"))
                        return tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, true, true, row, false).getForeground();
                }
                return null;
            });
            assertEquals(Color.RED, color);
        } finally {
            setSelected("jCheckBoxTestConnections", false);
        }
    }

    @Test
    public void severeRecordIsRedInLogPaneWithControlCodesApplied() throws Exception {
        List<Level> levels = new ArrayList<Level>();
        LogListener listener = level -> levels.add(level);
        JTextPaneLogConnector.getInstance().addLogListener(listener);
        try {
            Logger.getLogger("test").severe("alarm \u0002gruby\u0002 koniec");
        } finally {
            JTextPaneLogConnector.getInstance().removeLogListener(listener);
        }
        assertTrue(levels.contains(Level.SEVERE));
        onEdt(() -> {
            StyledDocument doc = (StyledDocument) find(frame, "jTextPaneLog", JTextPane.class).getDocument();
            String text = doc.getText(0, doc.getLength());
            int at = text.lastIndexOf("alarm gruby koniec");
            assertTrue(text, at >= 0);
            AttributeSet alarm = doc.getCharacterElement(at).getAttributes();
            assertEquals(new Color(255, 0, 0), StyleConstants.getForeground(alarm));
            assertTrue(!StyleConstants.isBold(alarm) && StyleConstants.isBold(doc.getCharacterElement(at + 6).getAttributes()));
            return null;
        });
    }

    @Test
    public void aboutBoxOpensAndCloses() throws Exception {
        SwingUtilities.invokeLater(() -> frame.getJMenuBar().getMenu(1).getItem(0).doClick());
        waitFor("about box", () -> aboutBox() != null);
        JDialog about = aboutBox();
        assertEquals("O programie", about.getTitle());
        SwingUtilities.invokeAndWait(() -> find(about, null, AbstractButton.class).doClick());
        waitFor("about box closed", () -> !about.isShowing());
    }

    @Test
    public void statusPageListsConnectorsAndProblemPartner() throws Exception {
        waitFor("a pass", () -> !treeLabels().isEmpty());
        String page = new String(new URL("http://localhost:" + wwwPort + "/").openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("<h2>a</h2>") && page.contains("late: 1 z 1 plików za starych")
                && page.contains("<h2>b (niemonitorowany)</h2>") && page.contains("content=\"4\""));
    }

    /** The labels below the root of the window's tree, as "connector/partner" or "connector". */
    private static List<String> treeLabels() throws Exception {
        return onEdt(() -> {
            TreeModel tm = find(frame, "connectorsStatsTree", JTree.class).getModel();
            List<String> labels = new ArrayList<String>();
            for (int c = 0; c < tm.getChildCount(tm.getRoot()); c++) {
                Object connector = tm.getChild(tm.getRoot(), c);
                labels.add(connector.toString());
                for (int s = 0; s < tm.getChildCount(connector); s++)
                    labels.add(connector + "/" + tm.getChild(connector, s));
            }
            return labels;
        });
    }

    private static JDialog aboutBox() {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && "aboutBox".equals(w.getName()))
                return (JDialog) w;
        return null;
    }

    private static void setSelected(String checkBox, boolean selected) throws Exception {
        onEdt(() -> {
            JCheckBox box = find(frame, checkBox, JCheckBox.class);
            if (box.isSelected() != selected)
                box.doClick();
            return null;
        });
    }

    /** The first component of the type, with the name if one is given. */
    private static <T> T find(Container parent, String name, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && (name == null || name.equals(c.getName())))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, name, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, 15_000, condition);
    }

    private static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(100);
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
