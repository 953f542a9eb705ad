package pl.fenvidor.ipwas2pomagier.connector;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import pl.fenvidor.ipwas2pomagier.config.ConfigException;
import pl.fenvidor.ipwas2pomagier.partner.DirectoryFilter;
import pl.fenvidor.ipwas2pomagier.partner.PartnerAccount;

/**
 * Konektor. Grupuje konta partnerów odpowiadające katalogom w głównym
 * katalogu konektora.
 */
public class Connector {

    /** unikatowa nazwa konektora */
    private String id;
    /** parametry konfiguracyjne konektora */
    private ConnectorConfig cCfg;
    /** główny katalog KONEKTORA */
    private File rootDir;
    /** lista obiektów PartnerAccount, po jednym dla każdego katalogu partnera. */
    private ArrayList<PartnerAccount> partners = new ArrayList<PartnerAccount>();

    /**
     * Returns the live list, not a copy. reinit clears and refills this same list, so a caller
     * holding it sees the change.
     */
    public ArrayList<PartnerAccount> getPartners() {
        return partners;
    }

    /**
     *
     * @param id identyfikator KONEKTORA
     * @param properties parametry konektora
     */
    public Connector(String id, Properties properties) throws ConfigException {
        this.id = id;
        cCfg = new ConnectorConfig(properties);
        // The "sciezka_programu" property must be set: new File(null) throws NullPointerException.
        rootDir = new File(cCfg.getProperty("sciezka_programu"));
        // Partners are scanned once here; AllConnectors rescans them before each stats pass.
        reinit();
    }

    /**
     * Inicjalizacja.
     */
    public void reinit() throws ConfigException {
        // przeczytaj liste katalogów partnerów z glownego katalogu KONEKTORA
        File[] dirs = rootDir.listFiles(new DirectoryFilter());
        // Cleared after listing. If the root directory is missing or unreadable, listFiles returns
        // null and the list ends up empty instead of keeping old entries.
        partners.clear();
        if (dirs != null) {
            for (int i = 0; i < dirs.length; i++) {
                // Partner order follows File.listFiles, which guarantees no particular order.
                partners.add(new PartnerAccount(this, dirs[i]));
            }
        }
    }

    public ConnectorConfig getConnectorConfig() {
        return cCfg;
    }

    public int size() {
        return partners.size();
    }

    /**
     * i must be in 0..size()-1, otherwise IndexOutOfBoundsException.
     */
    public PartnerAccount getElementAt(int i) {
        return partners.get(i);
    }

    /**
     * Wyświetla identyfikator konektora. Konektory niemonitorowane
     * są ponadto oznaczone tekstem "(niemonitorowany)".
     */
    @Override
    public String toString() {
        // This text becomes the connector node label in the stats tree.
        if (isEnabled()) {
            return id;
        } else {
            return id + " (niemonitorowany)";
        }
    }

    public boolean isEnabled() {
        return cCfg.isEnabled();
    }
}
