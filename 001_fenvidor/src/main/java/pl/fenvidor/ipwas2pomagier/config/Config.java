package pl.fenvidor.ipwas2pomagier.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Konfiguracja programu (singleton), czytana raz z pliku wskazanego właściwością systemową
 * "ipwas2pomagier.config", a bez niej z pliku ipwas2pomagier.properties w katalogu roboczym.
 */
public class Config {

    private static Config instance;
    /** parametry konektorów: klucze konektor.&lt;id&gt;.&lt;klucz&gt;, uporządkowane wg id */
    public Map<String, Properties> modules = new TreeMap<String, Properties>();
    /** odstęp między przebiegami w milisekundach (czestotliwosc_ms) */
    public int msFrequency;
    /** port strony statusu (port_www) */
    public int wwwPort;
    /** katalog szablonów strony statusu (katalog_www) */
    public String wwwDir;

    private Config(String configFilePath) {
        Properties prop = new Properties();
        try (FileInputStream fis = new FileInputStream(configFilePath)) {
            prop.load(fis);
        } catch (IOException ex) {
            throw new IllegalStateException("Nie można odczytać pliku konfiguracji " + configFilePath, ex);
        }
        for (String key : prop.stringPropertyNames()) {
            // konektor.<id>.<klucz>: id może zawierać kropki, klucz nie
            if (key.startsWith("konektor.") && key.lastIndexOf('.') > "konektor.".length()) {
                String id = key.substring("konektor.".length(), key.lastIndexOf('.'));
                modules.computeIfAbsent(id, k -> new Properties())
                        .setProperty(key.substring(key.lastIndexOf('.') + 1), prop.getProperty(key));
            }
        }
        // A missing or non-numeric value throws NumberFormatException out of the constructor.
        msFrequency = Integer.parseInt(prop.getProperty("czestotliwosc_ms"));
        wwwPort = Integer.parseInt(prop.getProperty("port_www"));
        wwwDir = prop.getProperty("katalog_www");
    }

    /**
     * Zwraca singleton konfiguracji, czytając plik przy pierwszym wywołaniu.
     */
    public static synchronized Config getInstance() {
        if (instance == null) {
            // Once the instance exists, later changes to the property have no effect.
            instance = new Config(System.getProperty("ipwas2pomagier.config", "ipwas2pomagier.properties"));
        }
        return instance;
    }
}
