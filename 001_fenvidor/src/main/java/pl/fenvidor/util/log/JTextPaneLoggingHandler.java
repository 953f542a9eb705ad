package pl.fenvidor.util.log;

import java.awt.Color;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Źródło logowania dla okna aplikacji.
 * 
 */
public class JTextPaneLoggingHandler extends Handler {

    public static final int MAX_SIZE = 50000;
    public static final int CUT_SIZE = 300;
    private static JTextPaneLogConnector jTextPaneLogConnector = JTextPaneLogConnector.getInstance();
    private boolean doneHeader;
    private JTextPane jTextPane = null;
    private Style currentStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
    private boolean bold = false;
    private boolean underline = false;
    private boolean italic = false;
    private String lineSeparator = "\n";

    /**
     * Tworzy handler z formaterem JTextPaneLogFormatter i domyślnym stylem.
     *
     */
    public JTextPaneLoggingHandler() {
        super();
        setFormatter(new JTextPaneLogFormatter());
        resetStyle();
    }

    /**
     * Loguje do JTextPane. Obsługa kodów sterujących IRC: pogrubienie, kolor, kursywa, podkreślenie, reset.
     *
     * @param message komunikat;
     */
    void messageDecode(String message) {
        if (message.indexOf('\u0002') < 0
                && message.indexOf('\u0003') < 0
                && message.indexOf('\u0016') < 0
                && message.indexOf('\u000F') < 0
                && message.indexOf('\u001F') < 0) {
            // jeśli nie ma kodów sterujących, to zrób to szybko
            resetStyle();
            messageDecodeWrite(new StringBuffer(message));
        } else {
            StringBuffer buf = new StringBuffer();
            int len = message.length();
            for (int i = 0; i < len; i++) {
                char c = message.charAt(i);
                switch (c) {
                    case '\u0002': //bold
                        messageDecodeWrite(buf);
                        toggleStyleBold();
                        break;
                    case '\u0003': //color
                        if (i < len - 1) {
                            // kolor jedno- lub dwucyfrowy
                            char c1 = message.charAt(i + 1);
                            if (c1 >= '0' && c1 <= '9') {
                                if (i < len - 2) {
                                    char c2 = message.charAt(i + 2);
                                    if (c2 >= '0' && c2 <= '9') {
                                        messageDecodeWrite(buf);
                                        setStyleForeground(((c1 - '0') * 10) + c2 - '0');
                                        i = i + 2;
                                        break;
                                    }
                                }
                                messageDecodeWrite(buf);
                                setStyleForeground(c1 - '0');
                                i = i + 1;
                            }
                        }
                        break;
                    case '\u000F': //reset
                        messageDecodeWrite(buf);
                        resetStyle();
                        break;
                    case '\u0016': //italic
                        messageDecodeWrite(buf);
                        toggleStyleItalic();
                        break;
                    case '\u001F': //underline
                        messageDecodeWrite(buf);
                        toggleStyleUnderline();
                        break;
                    default:
                        buf.append(c);
                }
            }
            messageDecodeWrite(buf);
        }
    }

    /**
     * Wypisuje komunikat i zeruje bufor. Wyrzuca cały blok tekstu.
     *
     * @param buffer
     */
    private void messageDecodeWrite(StringBuffer buffer) {
        if (connectToJTextPane() == null) {
            return;
        }
        StyledDocument document = (StyledDocument) jTextPane.getDocument();
        try {
            while (document.getLength() > MAX_SIZE) {
                int cutEnd = document.getText(0, CUT_SIZE).lastIndexOf('\n');
                if (cutEnd <= 0) {
                    cutEnd = CUT_SIZE;
                }
                document.remove(0, cutEnd + 1);
            }
            document.insertString(document.getLength(), buffer.toString(), currentStyle);
            jTextPane.setCaretPosition(document.getLength());
        } catch (Throwable ignore) {
        }
        buffer.setLength(0);
    }

    /**
     * Resetuje style.
     */
    private void resetStyle() {
        setStyleBold(false);
        setStyleItalic(false);
        setStyleUnderline(false);
        setStyleForeground(1);
    }

    synchronized void setStyleBold(boolean bold) {
        currentStyle.removeAttribute(StyleConstants.Bold);
        if (bold) {
            currentStyle.addAttribute(StyleConstants.Bold, Boolean.TRUE);
        }
        this.bold = bold;
    }

    synchronized void setStyleItalic(boolean italic) {
        currentStyle.removeAttribute(StyleConstants.Italic);
        if (italic) {
            currentStyle.addAttribute(StyleConstants.Italic, Boolean.TRUE);
        }
        this.italic = italic;
    }

    private void toggleStyleBold() {
        setStyleBold(!bold);
    }

    private synchronized void setStyleUnderline(boolean underline) {
        currentStyle.removeAttribute(StyleConstants.Underline);
        if (underline) {
            currentStyle.addAttribute(StyleConstants.Underline, Boolean.TRUE);
        }
        this.underline = underline;
    }

    private void toggleStyleItalic() {
        setStyleItalic(!italic);
    }

    private void toggleStyleUnderline() {
        setStyleUnderline(!underline);
    }

    private void setStyleForeground(int index) {
        setStyleForeground(LogColors.indexedColors[index]);
    }

    private void setStyleForeground(Color col) {
        currentStyle.removeAttribute(StyleConstants.Foreground);
        currentStyle.addAttribute(StyleConstants.Foreground, col);
    }

    @Override
    public synchronized void publish(LogRecord record) {
        
        jTextPaneLogConnector.onLog(record.getLevel());
        
        if (!isLoggable(record)) {
            return;
        }
        String msg;
        int rawMessageLength = 0;
        try {
            msg = getFormatter().format(record);
            String rawMessage = getFormatter().formatMessage(record);
            if (rawMessage != null) {
                rawMessageLength = rawMessage.length();
            }
        } catch (Exception ex) {
            reportError(null, ex, ErrorManager.FORMAT_FAILURE);
            return;
        }
        try {
            if (!doneHeader) {
                logMessage(record.getLevel(), getFormatter().getHead(this), rawMessageLength);
                doneHeader = true;
            }
            logMessage(record.getLevel(), msg, rawMessageLength);
        } catch (Exception ex) {
            reportError(null, ex, ErrorManager.WRITE_FAILURE);
        }
    }

    @Override
    public synchronized void flush() {
    }

    private synchronized void flushAndClose() throws SecurityException {
        flush();
    }

    @Override
    public synchronized void close() throws SecurityException {
        flush();
    }

    private synchronized void logMessage(Level level, String message, int rawMessageLength) {
        if (level.equals(Level.SEVERE)
                || level.equals(Level.WARNING)
                || level.equals(Level.FINE)) {
            // kod koloru wstawiany przed treścią komunikatu, zależnie od poziomu
            int timeStampPos = message.length() - rawMessageLength - lineSeparator.length();
            if (level.equals(Level.SEVERE)) {
                if (timeStampPos >= 0) {
                    message = message.substring(0, timeStampPos) + '\u0003' + "04" + message.substring(timeStampPos);
                }
            } else if (level.equals(Level.WARNING)) {
                if (timeStampPos >= 0) {
                    message = message.substring(0, timeStampPos) + '\u0003' + "12" + message.substring(timeStampPos);
                }
            } else if (level.equals(Level.FINE)) {
                if (timeStampPos >= 0) {
                    message = message.substring(0, timeStampPos) + '\u0003' + "03" + message.substring(timeStampPos);
                }
            }
        }
        messageDecode(message);
        resetStyle();
    }

    private JTextPane connectToJTextPane() {
        if (jTextPane == null) {
            jTextPane = JTextPaneLogConnector.getInstance().getJTextPane();
        }
        return jTextPane;
    }
}
