/*
 * Carries an error into the error page: the constructor stores the message and stack trace,
 * XHTML-escaped, in the data model. execute always selects "exception.html", which reads these
 * values.
 */
package pl.fenvidor.underwearwebserver.actions;

import com.sun.net.httpserver.HttpExchange;

import freemarker.template.utility.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionAction extends BaseAction implements Action {

    private Throwable exception;



    public ExceptionAction(String message, Throwable exception) {
        this.exception = exception;

        // Escaping stops markup in a message or trace from being interpreted when the template
        // inserts them.
        dataModel.put("message", (message == null) ? null : StringUtil.XHTMLEnc(message));
        // Without a throwable the stack trace is an empty string, so the template still finds the
        // key.
        if (exception != null)
            dataModel.put("stackTrace", StringUtil.XHTMLEnc(stackTraceToString(exception)));
        else
            dataModel.put("stackTrace", "");
    }



    public Throwable getException() {
        return exception;
    }





    public String execute(HttpExchange exchange) {
        return "exception.html";
    }



    private String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }


}
