/*
 * Shared singleton between the logging handler and the window. The window sets the JTextPane here,
 * and the handler fetches it lazily once it is non-null. onLog passes each record's level to every
 * registered listener.
 */
package pl.fenvidor.util.log;

import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JTextPane;

/**
 * Łączy JTextPane logowane logowaniem Java Logging API z obiektem JTextPane.
 *
 */
public class JTextPaneLogConnector {

    private static JTextPaneLogConnector instance;
    private JTextPane jTextPane = null;
    private ArrayList<LogListener> logListeners = new ArrayList<>();

    /**
     * Prywatny konstruktor.
     */
    private JTextPaneLogConnector() {
    }

    /**
     * Zwraca singleton połączenia.
     *
     * @return singleton połączenia
     */
    public static JTextPaneLogConnector getInstance() {
        // Locking on the class means concurrent first calls create only one instance.
        synchronized (JTextPaneLogConnector.class) {
            if (instance == null) {
                instance = new JTextPaneLogConnector();
            }
        }
        return instance;
    }

    public synchronized void setJTextPane(JTextPane jTextPane) {
        this.jTextPane = jTextPane;
    }

    public synchronized JTextPane getJTextPane() {
        return jTextPane;
    }

    public void addLogListener(LogListener ll) {
        // A listener added twice is called twice per log event.
        logListeners.add(ll);
    }

    public void removeLogListener(LogListener ll) {
        logListeners.remove(ll);
    }

    public void onLog(Level level) {
        for (LogListener ll : logListeners) {
            ll.onLog(level);
        }
    }
}
