package pl.fenvidor.util.log;

import java.io.FileInputStream;
import java.util.logging.LogManager;

public class LoggingHelper {

    public static void putLogManagerConfig(String configFilePath) {
        try {
            LogManager lm = LogManager.getLogManager();
            // The java.util.logging.config.file system property, when set, overrides the given
            // path.
            String logPropFile = System.getProperty("java.util.logging.config.file");
            if (logPropFile == null) {
                logPropFile = configFilePath;
            }
            FileInputStream fis = new FileInputStream(logPropFile);
            try {
                lm.readConfiguration(fis);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            // Any failure is only printed. A missing file leaves the current configuration; a file
            // that fails to parse leaves it reset.
            e.printStackTrace();
        }
    }
}
