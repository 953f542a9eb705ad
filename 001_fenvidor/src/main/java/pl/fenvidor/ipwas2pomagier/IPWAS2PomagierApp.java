/*
 * Starts the desktop monitor: main configures logging and launches the framework, whose startup
 * builds the pass executor, starts the status web server on the configured port and template
 * directory, shows the main window, then starts background passes.
 */
package pl.fenvidor.ipwas2pomagier;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import pl.fenvidor.ipwas2pomagier.config.Config;
import pl.fenvidor.ipwas2pomagier.desktopgui.IPWAS2PomagierView;
import pl.fenvidor.underwearwebserver.UnderwearWebServer;
import pl.fenvidor.util.log.LoggingHelper;

/**
 * Start programu: okno monitora, strona statusu i przebiegi w tle.
 */
public class IPWAS2PomagierApp extends SingleFrameApplication {

    private static Logger logger = Logger.getLogger(IPWAS2PomagierApp.class.getName());
    private PomagierExecutor executor;

    public static void main(String[] args) {
        LoggingHelper.putLogManagerConfig("logging.properties");
        launch(IPWAS2PomagierApp.class, args);
    }

    /**
     * Executor powstaje pierwszy: widok i IndexAction czytają go w inicjalizatorach statycznych.
     */
    @Override
    protected void startup() {
        try {
            executor = new PomagierExecutor();
            Config cfg = Config.getInstance();
            new UnderwearWebServer(cfg.wwwPort, cfg.wwwDir, "pl.fenvidor.ipwas2pomagier.webactions").start();
            show(new IPWAS2PomagierView(this));
            // Started last, so the first pass runs with the main window already showing.
            executor.start();
        } catch (Exception ex) {
            // Any failure above, such as an unreadable config file or a web port that cannot be
            // used, is logged and ends the program instead of leaving it half started.
            logger.log(Level.SEVERE, "Nie można uruchomić programu", ex);
            exit();
        }
    }

    public static IPWAS2PomagierApp getApplication() {
        return Application.getInstance(IPWAS2PomagierApp.class);
    }

    public PomagierExecutor getExecutor() {
        return executor;
    }

    public static String getTitle() {
        // This is the same Application.title key the about box uses for its heading.
        return getApplication().getContext().getResourceMap().getString("Application.title");
    }
}
