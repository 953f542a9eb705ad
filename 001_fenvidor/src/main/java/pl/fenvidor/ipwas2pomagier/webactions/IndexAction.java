/*
 * Fills the status page's template data from the executor's statistics tree. The tree's root
 * children are connectors, and each connector's children hold OutgoingMessagesStats as user
 * objects. Each connector becomes a hash with its label and its list of stats. The method returns
 * null, so its output is only what it puts into the data model.
 */
package pl.fenvidor.ipwas2pomagier.webactions;

import com.sun.net.httpserver.HttpExchange;

import freemarker.template.SimpleHash;
import freemarker.template.SimpleSequence;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import pl.fenvidor.ipwas2pomagier.IPWAS2PomagierApp;
import pl.fenvidor.ipwas2pomagier.PomagierExecutor;
import pl.fenvidor.ipwas2pomagier.message.OutgoingMessagesStats;
import pl.fenvidor.underwearwebserver.actions.Action;
import pl.fenvidor.underwearwebserver.actions.BaseAction;

/**
 * Strona status.
 * 
 */
public class IndexAction extends BaseAction implements Action {

    /**
     * Read once at class load, so the application must already exist before IndexAction is first
     * used.
     */
    static PomagierExecutor exec = IPWAS2PomagierApp.getApplication().getExecutor();

    /**
     * {@inheritDoc}
     */
    @Override
    public String execute(HttpExchange exchange) {
        SimpleSequence connectorsSeq = new SimpleSequence();

        TreeModel tm = exec.getStats();
        for (int c = 0; c < tm.getChildCount(tm.getRoot()); c++) {
            Object connector = tm.getChild(tm.getRoot(), c);
            SimpleSequence statsSeq = new SimpleSequence();
            for (int s = 0; s < tm.getChildCount(connector); s++) {
                // Each child is cast to a DefaultMutableTreeNode whose user object is an
                // OutgoingMessagesStats; any other type throws ClassCastException.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) tm.getChild(connector, s);
                OutgoingMessagesStats stat = (OutgoingMessagesStats) node.getUserObject();
                statsSeq.add(stat);
            }
            SimpleHash cntHash = new SimpleHash();
            // The label comes from the connector node's toString.
            cntHash.put("info", connector.toString());
            cntHash.put("stats", statsSeq);
            connectorsSeq.add(cntHash);
        }
        getDataModel().put("title", IPWAS2PomagierApp.getTitle());
        // Integer division: a frequency of 2500 ms gives 2.
        getDataModel().put("sleepSec", exec.getMsFrequency() / 1000);
        getDataModel().put("root", tm.getRoot().toString());
        getDataModel().put("connectors", connectorsSeq);
        return null;
    }
}
