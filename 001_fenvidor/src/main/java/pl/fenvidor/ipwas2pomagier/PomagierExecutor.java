package pl.fenvidor.ipwas2pomagier;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import org.jdesktop.application.Task;

import pl.fenvidor.ipwas2pomagier.config.Config;
import pl.fenvidor.ipwas2pomagier.config.ConfigException;
import pl.fenvidor.ipwas2pomagier.connector.AllConnectors;

/**
 * Uruchamia przebiegi: wątek w tle czeka czestotliwosc_ms między przebiegami i, gdy monitor
 * jest aktywny, zbiera statystyki wszystkich konektorów jako Task aplikacji.
 */
public class PomagierExecutor {

    private static Logger logger = Logger.getLogger(PomagierExecutor.class.getName());
    static Config cfg = Config.getInstance();
    private AllConnectors allConnectors;
    /**
     * Read by the pass thread; a scheduled pass runs only while this is true.
     */
    private boolean enable = true;
    private boolean testConnections = false;
    /** przebieg na żądanie (przycisk "do now"), aktywny czy nie */
    private boolean runNow = false;

    public PomagierExecutor() throws ConfigException {
        allConnectors = new AllConnectors();
    }

    /** statystyki z ostatniego przebiegu */
    public TreeModel getStats() {
        return allConnectors.getTreeModel();
    }

    public int getMsFrequency() {
        return cfg.msFrequency;
    }

    public synchronized boolean isEnable() {
        return enable;
    }

    public synchronized void setEnable(boolean enable) {
        this.enable = enable;
    }

    public synchronized boolean isTestConnections() {
        return testConnections;
    }

    public synchronized void setTestConnections(boolean testConnections) {
        this.testConnections = testConnections;
    }

    /**
     * Budzi wątek, żeby przebieg zaczął się od razu.
     */
    public synchronized void executeNow(boolean now) {
        runNow = now;
        notifyAll();
    }

    /**
     * Startuje wątek przebiegów.
     */
    public void start() {
        Thread thread = new Thread(new Runnable() {

            public void run() {
                runPasses();
            }
        }, "PomagierExecutor");
        // Daemon, so this endless loop never keeps the JVM alive after exit.
        thread.setDaemon(true);
        thread.start();
    }

    private void runPasses() {
        while (true) {
            try {
                if (sleepUntilPass()) {
                    // Task przez TaskService aplikacji, żeby TaskMonitor widoku widział "started" i "done"
                    StatsTask task = new StatsTask();
                    IPWAS2PomagierApp.getApplication().getContext().getTaskService().execute(task);
                    // Waiting for the task keeps passes from overlapping. A failure inside it
                    // surfaces here, the catch below logs it, and the loop goes on.
                    task.get();
                }
            } catch (InterruptedException ex) {
                // An interrupt is the only way out of the loop; it ends the thread.
                return;
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Błąd przebiegu", ex);
            }
        }
    }

    /**
     * Czeka getMsFrequency() ms albo do executeNow.
     *
     * @return czy uruchomić przebieg
     */
    private synchronized boolean sleepUntilPass() throws InterruptedException {
        // The deadline is fixed up front. A wake-up by executeNow(false), or a spurious one,
        // recomputes the time left instead of restarting the full interval.
        long end = System.currentTimeMillis() + getMsFrequency();
        long left = getMsFrequency();
        // A frequency of zero or less skips waiting entirely.
        while (!runNow && left > 0) {
            wait(left);
            left = end - System.currentTimeMillis();
        }
        // A requested pass runs even with the monitor inactive. The flag is cleared so that one
        // request gives one pass.
        boolean run = runNow || enable;
        runNow = false;
        return run;
    }

    private class StatsTask extends Task<DefaultTreeModel, Void> {

        StatsTask() {
            super(IPWAS2PomagierApp.getApplication());
        }

        @Override
        protected DefaultTreeModel doInBackground() {
            return allConnectors.buildConnectorsStats(isTestConnections());
        }
    }
}
