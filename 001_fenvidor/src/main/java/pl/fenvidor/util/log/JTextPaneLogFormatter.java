package pl.fenvidor.util.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Formater okna logu: czas, poziom, a na końcu treść komunikatu i "\n"
 * (JTextPaneLoggingHandler wstawia kod koloru tuż przed treścią).
 */
public class JTextPaneLogFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        // A new SimpleDateFormat is made per call because that class is not thread-safe, and
        // records may come from several threads.
        return new SimpleDateFormat("HH:mm:ss").format(new Date(record.getMillis()))
                + " " + record.getLevel().getLocalizedName() + ": " + formatMessage(record) + "\n";
    }

    /**
     * Nagłówek wypisywany przed pierwszym komunikatem.
     */
    @Override
    public String getHead(Handler h) {
        // The header carries the time it is written.
        return "Log od " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + "\n";
    }
}
