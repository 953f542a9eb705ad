/*
 * Tests a connectors pass over a temporary config with three connectors: a holds partners that
 * should and should not be reported, b is disabled and c has one late partner. One AllConnectors
 * instance, built once, serves every test; a listening socket makes one port reachable and a freed
 * port makes another unreachable. Config is read once per JVM, so the config property only takes
 * effect if nothing has created it earlier.
 */
package pl.fenvidor.ipwas2pomagier.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.fenvidor.ipwas2pomagier.config.ConfigException;
import pl.fenvidor.ipwas2pomagier.message.OutgoingMessagesStats;

public class AllConnectorsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static ServerSocket listening;
    private static File connectorC;
    private static AllConnectors all;

    /**
     * Connector a (10 minutes): partners late, fresh, held (suspended, old file), up and down;
     * connector b is disabled; connector c (10 minutes) has one late partner.
     */
    @BeforeClass
    public static void writeConfigAndFolders() throws Exception {
        // Kept open until closeSocket so partners on this port pass the connection test.
        listening = new ServerSocket(0);
        int deadPort;
        // Bound and released at once, so connecting to it is normally refused.
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        int up = listening.getLocalPort();
        File a = tmp.newFolder("a");
        // With a 10-minute limit: late (20 and 0 minutes) is 1 of 2 too old; fresh has none too
        // old; held has an old file but sending is off; up and down have no files.
        partner(a, "late", true, up, 20, 0);
        partner(a, "fresh", true, up, 0);
        partner(a, "held", false, up, 20);
        partner(a, "up", true, up);
        partner(a, "down", true, deadPort);
        connectorC = tmp.newFolder("c");
        // 30 minutes exceeds c's 10-minute limit, so c shows one partner.
        partner(connectorC, "c-late", true, up, 30);

        File cfg = tmp.newFile("test.properties");
        Files.writeString(cfg.toPath(), String.join("\n",
                "czestotliwosc_ms=60000", "port_www=0", "katalog_www=htdocs",
                "konektor.a.aktywny=true", "konektor.a.sciezka_programu=" + a.getPath(), "konektor.a.max_minut_opoznienia_pliku=10",
                "konektor.b.aktywny=false", "konektor.b.sciezka_programu=" + tmp.newFolder("b").getPath(), "konektor.b.max_minut_opoznienia_pliku=10",
                "konektor.c.aktywny=true", "konektor.c.sciezka_programu=" + connectorC.getPath(), "konektor.c.max_minut_opoznienia_pliku=10"));
        // This must be set before AllConnectors reads the config.
        System.setProperty("ipwas2pomagier.config", cfg.getPath());
        all = new AllConnectors();
    }

    @AfterClass
    public static void closeSocket() throws IOException {
        listening.close();
    }

    /** A partner folder with partner.properties and one outgoing file per age in minutes. */
    private static void partner(File connectorDir, String name, boolean automatic, int port, int... ageMinutes) throws IOException {
        File dir = new File(connectorDir, name);
        File out = new File(dir, "wychodzace");
        out.mkdirs();
        Files.writeString(new File(dir, "partner.properties").toPath(),
                "automatyczna_wysylka=" + automatic + "\nhost=localhost\nport=" + port + "\n");
        for (int i = 0; i < ageMinutes.length; i++) {
            File f = new File(out, "msg" + i);
            f.createNewFile();
            // Back-dates each file by its age; the long literal keeps minutes times 60000 in long
            // arithmetic.
            f.setLastModified(System.currentTimeMillis() - ageMinutes[i] * 60_000L);
        }
    }

    /** The labels of one connector's children, by the connector's label. */
    private static List<Object> children(TreeModel tm, String connector) {
        Object root = tm.getRoot();
        for (int c = 0; c < tm.getChildCount(root); c++) {
            Object cn = tm.getChild(root, c);
            // Matches the connector node by its label and returns the stats objects, not the tree
            // nodes.
            if (cn.toString().equals(connector)) {
                List<Object> stats = new ArrayList<Object>();
                for (int s = 0; s < tm.getChildCount(cn); s++)
                    stats.add(((DefaultMutableTreeNode) tm.getChild(cn, s)).getUserObject());
                return stats;
            }
        }
        throw new AssertionError("no connector node " + connector);
    }

    @Test
    public void passShowsOnlyPartnersWithTooOldFiles() {
        TreeModel tm = all.buildConnectorsStats(false);

        List<Object> a = children(tm, "a");
        assertEquals(1, a.size());
        assertEquals("late: 1 z 2 plików za starych", a.get(0).toString());
        assertEquals(1, ((OutgoingMessagesStats) a.get(0)).getTooOldCount());
        // The disabled connector still gets a node, labelled as unmonitored, with no partners.
        assertEquals(0, children(tm, "b (niemonitorowany)").size());
        assertEquals(1, children(tm, "c").size());
    }

    @Test
    public void testedConnectionFailureShowsOnlyUnreachablePartner() {
        List<String> labels = new ArrayList<String>();
        for (Object stats : children(all.buildConnectorsStats(true), "a")) {
            // Each reported partner of a must flag a connection error exactly when it is down.
            assertEquals(stats.toString().startsWith("down: "), ((OutgoingMessagesStats) stats).isConnectionErr());
            labels.add(stats.toString());
        }
        // Sorted so the check does not depend on the order partners appear in the tree.
        Collections.sort(labels);
        // up is reachable and has no files, so it stays out; down shows only because of the failed
        // test.
        assertEquals(List.of("down: 0 z 0 plików za starych, błąd połączenia", "late: 1 z 2 plików za starych"), labels);
    }

    @Test
    public void partnerWithoutPropertiesFile() throws Exception {
        File broken = new File(connectorC, "nowy");
        broken.mkdir();
        try {
            // With an unloadable partner folder in c, the pass reports no partners for c, not even
            // c-late, while a is unchanged.
            TreeModel tm = all.buildConnectorsStats(false);
            assertEquals(0, children(tm, "c").size());
            assertEquals(1, children(tm, "a").size());

            try {
                // A new instance must fail here with a ConfigException naming partner.properties,
                // since the new folder's settings cannot be loaded.
                new AllConnectors();
                fail("ConfigException expected");
            } catch (ConfigException ex) {
                assertTrue(ex.getMessage().contains("partner.properties"));
            }
        } finally {
            // Removed so later tests see c as it was set up.
            broken.delete();
        }
    }
}
