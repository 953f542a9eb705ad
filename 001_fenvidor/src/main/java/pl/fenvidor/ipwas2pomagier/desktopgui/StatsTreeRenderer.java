/*
 * Colours a partner node red in the statistics tree when its connection test failed; every other
 * node draws as the default renderer does.
 */
package pl.fenvidor.ipwas2pomagier.desktopgui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import pl.fenvidor.ipwas2pomagier.message.OutgoingMessagesStats;

/**
 * Renderer drzewka statystyk: partner z błędem połączenia jest na czerwono.
 */
public class StatsTreeRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Runs first: it resets the colours on every call, so red set below never carries over to
        // the next cell.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object stats = ((DefaultMutableTreeNode) value).getUserObject();
        if (stats instanceof OutgoingMessagesStats && ((OutgoingMessagesStats) stats).isConnectionErr()) {
            setForeground(Color.RED);
        }
        return this;
    }
}
