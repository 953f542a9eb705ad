/*
 * Builds one connector for each module in the configuration and, on request, walks them to produce
 * a Swing tree of partners that need attention. buildConnectorsStats refreshes each enabled
 * connector's partner list, gathers stats for partners marked for automatic sending, and keeps
 * only partners with a connection error or too-old messages. The finished model is stored through
 * the synchronized setOrGetTreeModel. getTreeModel then returns the result of the last run without
 * rebuilding it.
 */
package pl.fenvidor.ipwas2pomagier.connector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import pl.fenvidor.ipwas2pomagier.config.Config;
import pl.fenvidor.ipwas2pomagier.config.ConfigException;
import pl.fenvidor.ipwas2pomagier.message.OutgoingMessagesStats;
import pl.fenvidor.ipwas2pomagier.partner.PartnerAccount;

/**
 * Kontener Connectorow.
 */
public class AllConnectors {

    private static Logger logger = Logger.getLogger(AllConnectors.class.getName());
    static Config cfg = Config.getInstance();
    /** lista konektorow */
    private ArrayList<Connector> connectors = new ArrayList<Connector>();
    /** model drzewka z konektorami i ich statystykami z ostatniego przebiegu */
    private TreeModel treeModel = new DefaultTreeModel(new DefaultMutableTreeNode("Connectors"));

    public AllConnectors() throws ConfigException {
        reinit();
    }

    /**
     * Ustala liste konektorów na podstawie zawartości pliku konfiguracyjnego.
     */
    private synchronized void reinit() throws ConfigException {
        // The list is cleared first so that a repeated call does not duplicate connectors. Each
        // Connector constructor also scans its root directory for partner directories.
        connectors.clear();
        for (String id : cfg.modules.keySet()) {
            connectors.add(new Connector(id, cfg.modules.get(id)));
        }
    }

    /**
     * ustawia/zwraca model drzewka z problemami
     *
     * @param treeModel treeModel z konektorami i ich statystykami
     */
    private synchronized TreeModel setOrGetTreeModel(TreeModel treeModel) {
        // Null means "only read". Reads and writes share this one synchronized method, so a model
        // stored by the thread that built the stats is visible to any thread that later calls
        // getTreeModel.
        if (treeModel != null) {
            this.treeModel = treeModel;
        }
        return this.treeModel;
    }

    // backup drzewka z ostatniego uruchomienia
    public TreeModel getTreeModel() {
        return setOrGetTreeModel(null);
    }

    /**
     * Generuje statystyki dla wszystkich partnerów wszystkich konektorów.
     */
    public DefaultTreeModel buildConnectorsStats(boolean testConnections) {

        Date dateStart = new Date();
        // The label stays empty until the walk ends, when it gets the start and end times.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
        for (Connector connector : connectors) {
            logger.finest("Konektor: " + connector);
            DefaultMutableTreeNode cn = new DefaultMutableTreeNode(connector.toString());
            root.add(cn);
            // A disabled connector still gets its node, labelled by toString with
            // "(niemonitorowany)", but never gets children.
            if (connector.isEnabled()) {
                try {
                    // odswiez liste partnerow konektora przed zbieraniem statystyk
                    connector.reinit();
                    for (PartnerAccount partner : connector.getPartners()) {
                        // pomijam partnerów wstrzymanych do wysyłki
                        if (partner.isAutomateSend()) {
                            logger.finest("Partner: " + partner);
                            OutgoingMessagesStats s = partner.prepareStats(testConnections);
                            logger.finest("Stats: " + s);
                            // Only problem partners become children, so a connector node with no
                            // children means every checked partner was fine. For example, a stats
                            // result with no connection error and getTooOldCount() of 0 is
                            // dropped.
                            if (s.isConnectionErr() || s.getTooOldCount() > 0) {
                                cn.add(new DefaultMutableTreeNode(s));
                            }
                        }
                    }
                } catch (ConfigException ex) {
                    // The failure is logged and the loop moves on to the next connector. Child
                    // nodes already added for this connector stay in the tree.
                    logger.log(Level.SEVERE,
                            "Config exception for " + connector.toString(), ex);
                }
            }
        }
        Date dateStop = new Date();
        // The label has the form "HH:mm:ss - HH:mm:ss dd/MM/yyyy". The date is taken from the stop
        // time, so a run that crosses midnight shows the day it ended.
        root.setUserObject(
                new SimpleDateFormat("HH:mm:ss").format(dateStart) +
                " - " +
                new SimpleDateFormat("HH:mm:ss").format(dateStop) +
                " " +
                new SimpleDateFormat("dd/MM/yyyy").format(dateStop));

        DefaultTreeModel res = new DefaultTreeModel(root);
        // Stored so that later getTreeModel calls return this run's result.
        setOrGetTreeModel(res);
        return res;
    }
}
