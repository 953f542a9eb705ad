/*
 * Loads a partner's settings when built and, on each pass, turns the partner's outgoing folder
 * into one stats record: file count, files older than the connector's limit, and optionally
 * whether host:port accepts a connection. The limit is asked of the connector on every pass, while
 * the properties are read only once.
 */
package pl.fenvidor.ipwas2pomagier.partner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.fenvidor.ipwas2pomagier.config.ConfigException;
import pl.fenvidor.ipwas2pomagier.connector.Connector;
import pl.fenvidor.ipwas2pomagier.message.OutgoingMessagesStats;

/**
 * Konto partnera: katalog w katalogu konektora, z plikiem partner.properties
 * i katalogiem wychodzace/ z plikami czekającymi na wysyłkę.
 */
public class PartnerAccount {

    private static Logger logger = Logger.getLogger(PartnerAccount.class.getName());
    /** czas na nawiązanie połączenia testowego */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private Connector connector;
    /** katalog partnera */
    private File dir;
    /** parametry partnera z pliku partner.properties */
    private Properties properties = new Properties();

    public PartnerAccount(Connector connector, File dir) throws ConfigException {
        this.connector = connector;
        this.dir = dir;
        File propFile = new File(dir, "partner.properties");
        try (FileInputStream fis = new FileInputStream(propFile)) {
            properties.load(fis);
        } catch (IOException ex) {
            // A missing or unreadable partner.properties fails construction with the file's path
            // in the message.
            throw new ConfigException("Nie można odczytać pliku " + propFile.getPath(), ex);
        }
    }

    /**
     * Czy wiadomości partnera są wysyłane automatycznie; inaczej partner jest wstrzymany.
     */
    public boolean isAutomateSend() {
        // Case matters: only the exact value "true" enables sending; a missing key or "TRUE"
        // leaves the partner held.
        return "true".equals(properties.getProperty("automatyczna_wysylka"));
    }

    /**
     * Liczy pliki czekające w wychodzace/ i te starsze niż max_minut_opoznienia_pliku,
     * a na życzenie testuje połączenie z host:port partnera.
     */
    public OutgoingMessagesStats prepareStats(boolean testConnections) {
        // Cutoff for too-old files: with a limit of 10 minutes, any file last modified more than
        // 600000 ms ago counts.
        long oldestAllowed = System.currentTimeMillis()
                - connector.getConnectorConfig().getResendFreqM() * 60 * 1000;
        File[] files = new File(dir, "wychodzace").listFiles(File::isFile);
        int count = 0;
        int tooOldCount = 0;
        // listFiles returns null when wychodzace is missing or unreadable; both counts then stay
        // 0.
        if (files != null) {
            count = files.length;
            for (File file : files) {
                if (file.lastModified() < oldestAllowed) {
                    tooOldCount++;
                }
            }
        }
        boolean connectionErr = false;
        if (testConnections) {
            String host = properties.getProperty("host");
            String port = properties.getProperty("port");
            // The socket closes right after connecting; only reachability is checked.
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), CONNECT_TIMEOUT_MS);
            } catch (Exception ex) {
                connectionErr = true;
                logger.log(Level.WARNING, "Błąd połączenia z partnerem " + this + " (" + host + ":" + port + "): " + ex);
            }
        }
        return new OutgoingMessagesStats(dir.getName(), count, tooOldCount, connectionErr);
    }

    @Override
    public String toString() {
        return dir.getName();
    }
}
