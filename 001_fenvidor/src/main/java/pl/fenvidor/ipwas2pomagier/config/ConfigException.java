package pl.fenvidor.ipwas2pomagier.config;

/**
 * Błąd konfiguracji: brakujący lub nieczytelny plik ustawień.
 */
public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
    }

    /**
     * Keeps the I/O cause, such as an unreadable partner.properties.
     */
    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
