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
            lm.readConfiguration(fis);
            fis.close();
        } catch (Exception e) {
            // Any failure, including a missing file, is only printed and the current configuration
            // stays.
            e.printStackTrace();
        }
    }
}
