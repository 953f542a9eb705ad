package pl.fenvidor.ipwas2pomagier.connector;

import java.util.Properties;

/**
 * Parametry konfiguracyjne dla pojedynczego konektora.
 */
public class ConnectorConfig extends Properties {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Tworzy i inicjalizuje obiekt na podstawie przekazanych parametrów.
     */
    public ConnectorConfig(Properties prop) {
        // prop becomes the defaults table, so getProperty falls back to its values.
        super(prop);
        // Only the exact string "true" enables the connector; a missing key or "TRUE" disables it.
        enabled = "true".equals(prop.get("aktywny"));
    }

    /**
     * Maksymalne opóźnienie pliku w minutach (parametr max_minut_opoznienia_pliku).
     */
    public long getResendFreqM() {
        // A missing or non-numeric value throws NumberFormatException. The value is parsed as int
        // and only then widened to long.
        return Integer.parseInt(getProperty("max_minut_opoznienia_pliku"), 10);
    }
}
