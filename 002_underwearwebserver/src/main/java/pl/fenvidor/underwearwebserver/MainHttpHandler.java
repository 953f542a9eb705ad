/*
 * Serves every request under the root context: GET paths ending in .html, .css or .js are rendered
 * as FreeMarker templates from the htdocs directory, and every other GET path is streamed as a raw
 * file. For templates, handle passes the path to an Action found by ActionControler; the Action
 * fills a data model and may name a different template. Any failure goes to makeExceptionResponse,
 * which renders the template named by ExceptionAction. The helpers read the exchange field, so
 * they only work after handle has stored the current request there. Non-GET requests get no
 * response from this class.
 */
package pl.fenvidor.underwearwebserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.fenvidor.underwearwebserver.actions.Action;
import pl.fenvidor.underwearwebserver.actions.ActionControler;
import pl.fenvidor.underwearwebserver.actions.ExceptionAction;

public class MainHttpHandler implements HttpHandler {

    private static Logger logger = Logger.getLogger(MainHttpHandler.class.getName());
    /**
     * US locale keeps day and month names in English, as HTTP dates need; "z" prints the zone of
     * the JVM default time zone.
     */
    private static final java.text.SimpleDateFormat httpDateFormat = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", java.util.Locale.US);

    /**
     * Root for both template loading and raw file serving, so templates and static files share one
     * directory tree.
     */
    private File htdocsRootDir;
    private ActionControler actionControler;
    private Configuration freeMarkerCfg;

    //current request
    private HttpExchange exchange = null;


    /**
     * FreeMarker resolves template names relative to the htdocs root, so "index.html" loads
     * htdocsRootDirPath/index.html.
     */
    public MainHttpHandler(String htdocsRootDirPath, String appActionsPackage) throws IOException {

        htdocsRootDir = new File(htdocsRootDirPath);

        freeMarkerCfg = new Configuration();
        freeMarkerCfg.setDirectoryForTemplateLoading(htdocsRootDir);
        freeMarkerCfg.setObjectWrapper(new DefaultObjectWrapper());

        actionControler = new ActionControler(appActionsPackage);
    }



    public void handle(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        String requestMethod = exchange.getRequestMethod();
        if (requestMethod.equalsIgnoreCase("GET")) {
            String reqPath = exchange.getRequestURI().getPath();
            // "/" and an empty path both fall back to index.html, which then goes down the
            // template branch.
            if (reqPath == null || reqPath.equals("/") || reqPath.equals(""))
                reqPath = "/index.html";
            // Only these three suffixes are rendered as templates; for example "/logo.png" is
            // copied byte for byte, while "/style.css" is processed by FreeMarker.
            if (!reqPath.endsWith(".html") && !reqPath.endsWith(".css") && !reqPath.endsWith(".js"))
                makeFileResponse(reqPath);
            else
                makeFTLResponse(reqPath);
            // The body is closed here for both branches, which ends the exchange even when a
            // helper left its writer open.
            exchange.getResponseBody().flush();
            exchange.getResponseBody().close();
        }
    }


    private void makeExceptionResponse(String reqPath, int status, Throwable ex) {
        try {
            // The IOException is caught and only logged, so the error page body is still written
            // even if headers cannot be sent with this status.
            setFTLHeaders(status);
        }
        catch (IOException ioEx) {
            logger.log(Level.SEVERE, null, ioEx);
        }
        OutputStreamWriter osw = new OutputStreamWriter(exchange.getResponseBody());
        try {
            // ex.getMessage() may be null; ExceptionAction stores null for the message in that
            // case.
            ExceptionAction ea = actionControler.getExceptionAction(ex.getMessage(), ex);
            String template = ea.execute(exchange);
            freeMarkerCfg.getTemplate(template).process(ea.getDataModel(), osw);
            osw.flush();
            osw.close();
        }
        catch (Exception processEx) {
            logger.log(Level.SEVERE, "UnderwearWebServer Exception!", processEx);
            try {
                // Fallback when the error template itself fails: the raw message goes out as text,
                // and String.valueOf turns a null message into "null".
                osw.write(String.valueOf(processEx.getMessage()));
                osw.flush();
            }
            catch (IOException writeEx) {
                logger.log(Level.SEVERE, "UnderwearWebServer Exception!", writeEx);
            }
        }
    }





    private void makeFTLResponse(String reqPath) {
        //init vars
        logger.fine("Requested path: " + reqPath);
        // Strips the leading slash to get a template name relative to the htdocs root, e.g.
        // "/index.html" becomes "index.html".
        String reqTempl = ((reqPath + "").length() == 0) ? "" : reqPath.substring(1);
        logger.fine("Requested template ID: " + reqTempl);

        OutputStreamWriter osw = new OutputStreamWriter(exchange.getResponseBody());
        try {
            // A missing action class does not throw here; ActionControler returns an
            // ExceptionAction, whose "exception.html" is then rendered with status 200.
            Action act = actionControler.getAction(reqTempl);
            String actTempl = act.execute(exchange);
            // A null from execute means the action keeps the requested template.
            Template tpl = freeMarkerCfg.getTemplate((actTempl == null) ? reqTempl : actTempl);
            // Headers are sent only after getTemplate succeeds, so a missing template still
            // reaches the error page with status 500 before any headers go out.
            setFTLHeaders(HttpURLConnection.HTTP_OK);
            tpl.process(act.getDataModel(), osw);
            osw.flush();
            osw.close();
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "UnderwearWebServer Exception!", ex);
            makeExceptionResponse(reqPath, HttpURLConnection.HTTP_INTERNAL_ERROR, ex);
        }
    }



    private void makeFileResponse(String reqPath) {
        //init vars
        FileInputStream fis = null;
        OutputStream out = exchange.getResponseBody();
        try {
            logger.fine("Requested path: " + reqPath);
            // reqPath begins with a slash, so the joined path contains a doubled separator, which
            // File normalizes.
            File file = new File(htdocsRootDir.getPath() + File.separator + reqPath);
            // only files inside the htdocs root are served
            boolean insideRoot = file.getCanonicalPath().startsWith(htdocsRootDir.getCanonicalPath() + File.separator);
            // Missing, unreadable or outside files all become a 404 rendered through the exception
            // template.
            if (insideRoot && file.exists() && file.canRead()) {
                setFileHeaders(HttpURLConnection.HTTP_OK, reqPath);
                fis = new FileInputStream(file);
                // Copies in 1024-byte chunks, flushing after each, so large files never sit whole
                // in memory.
                byte[] buffer = new byte[1024];
                int read = 0;
                while ((read = fis.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    out.flush();
                }
                out.flush();
            }
            else
                makeExceptionResponse(reqPath, HttpURLConnection.HTTP_NOT_FOUND, new Exception("File '" + reqPath + "' not found!"));
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "UnderwearWebServer Exception!", ex);
            makeExceptionResponse(reqPath, HttpURLConnection.HTTP_INTERNAL_ERROR, ex);
        }
        finally {
            try {
                // The input file is closed whether copying succeeded or not; the response body is
                // left to handle.
                if (fis != null)
                    fis.close();
            }
            catch (IOException ex) {
                logger.log(Level.SEVERE, "UnderwearWebServer Exception!", ex);
            }
        }
    }


    private void setFTLHeaders(int status) throws IOException {
        Headers responseHeaders = exchange.getResponseHeaders();
        responseHeaders.set("Content-Type", "text/html");
        responseHeaders.set("Pragma", "no-cache");
        responseHeaders.set("Cache-Control", "private, no-cache");
        // An Expires date at time zero is long past, so clients treat the page as already stale.
        responseHeaders.set("Expires", httpDateFormat.format(new java.util.Date(0)));
        // Length 0 tells HttpServer to use chunked encoding, so the body length need not be known
        // in advance.
        exchange.sendResponseHeaders(status, 0);
    }


    private void setFileHeaders(int status, String reqPath) throws IOException {
        Headers responseHeaders = exchange.getResponseHeaders();
        String ext = "";
        try {
            // With no dot, lastIndexOf gives -1 and the whole lowercased path becomes the
            // extension; the catch leaves ext empty only if reqPath is null.
            ext = reqPath.substring(reqPath.lastIndexOf('.') + 1).toLowerCase();
        }
        catch (Exception ex) {
        }

        // "/img/Logo.PNG" yields "png", so it is sent as "image/png" and may be cached for one
        // month.
        if (ext.equals("png") || ext.equals("gif") || ext.equals("jpg") || ext.equals("tif")) {
            responseHeaders.set("Content-Type", "image/" + ext);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new java.util.Date());
            calendar.add(Calendar.MONTH, 1);
            responseHeaders.set("Expires", httpDateFormat.format(calendar.getTime()));
        }
        else {
            // Every other file type is sent as a generic binary stream and marked as not
            // cacheable.
            responseHeaders.set("Content-Type", "binary/octet-stream");
            responseHeaders.set("Pragma", "no-cache");
            responseHeaders.set("Cache-Control", "private, no-cache");
            responseHeaders.set("Expires", httpDateFormat.format(new java.util.Date(0)));
        }
        exchange.sendResponseHeaders(status, 0);
    }


}
