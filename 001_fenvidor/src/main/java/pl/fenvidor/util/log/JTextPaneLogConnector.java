package pl.fenvidor.util.log;

import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JTextPane;

/**
 * Łączy JTextPane logowane logowaniem Java Logging API z obiektem JTextPane.
 *
 */
public class JTextPaneLogConnector {

    private static JTextPaneLogConnector obj;
    private JTextPane jTextPane = null;
    private ArrayList<LogListener> lll = new ArrayList<>();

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
        // Creation is locked so concurrent first calls share one instance.
        synchronized (JTextPaneLogConnector.class) {
            if (obj == null) {
                obj = new JTextPaneLogConnector();
            }
        }
        return obj;
    }

    public synchronized void setJTextPane(JTextPane jTextPane) {
        this.jTextPane = jTextPane;
    }

    public synchronized JTextPane getJTextPane() {
        return jTextPane;
    }

    /**
     * The listener list is not synchronized, so listeners must not be added or removed while onLog
     * runs on another thread.
     */
    public void addLogListener(LogListener ll) {
        lll.add(ll);
    }

    public void removeLogListener(LogListener ll) {
        lll.remove(ll);
    }

    /**
     * Listeners are called on the logging thread.
     */
    public void onLog(Level level) {
        for (LogListener ll : lll) {
            ll.onLog(level);
        }
    }
}
