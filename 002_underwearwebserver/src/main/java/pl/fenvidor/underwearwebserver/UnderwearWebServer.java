/*
 * Starts an HttpServer whose single "/" context routes every path to one MainHttpHandler, so
 * templates, static files and actions share one handler instance. The constructor binds the port
 * and builds the handler; start then begins serving on background threads without blocking the
 * caller. An optional Authenticator set on the context guards every path, and stop waits up to 15
 * seconds for open exchanges before shutting down.
 */
package pl.fenvidor.underwearwebserver;

import com.sun.net.httpserver.Authenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.fenvidor.underwearwebserver.auth.MapBasicAuthenticator;

public class UnderwearWebServer {

    private static Logger logger = Logger.getLogger(UnderwearWebServer.class.getName());



    public static void main(String[] arg) {
        try {
            // Serves ./htdocs relative to the working directory and looks up actions in the
            // example package.
            UnderwearWebServer uws = new UnderwearWebServer(8080, "./htdocs", "pl.fenvidor.underwearwebserver.example");
            
            // The constructor may throw NoSuchAlgorithmException, caught below, when the named
            // digest algorithm is unavailable.
            MapBasicAuthenticator auth = new MapBasicAuthenticator("Test", "SHA-1");
            auth.putLogin("test", "a94a8fe5ccb19ba61c4c0873d391e987982fbbd3");
            uws.setAuthenticator(auth); //optionally

            uws.start(); //async - non blocking thread
        }
        catch (NoSuchAlgorithmException ex) {
            logger.log(Level.SEVERE, "UnderwearWebServer Exception!", ex);
        }
        catch (IOException ex) {
            logger.log(Level.SEVERE, "UnderwearWebServer Exception!", ex);
        }
    }



    private HttpServer server;
    private HttpContext mainCtx;
    private int port;



    public UnderwearWebServer(int port, String htdocsRootDir, String appActionsPackage) throws IOException {
        this.port = port;

        // A backlog of 0 lets the system choose the queue length for pending connections.
        server = HttpServer.create(new InetSocketAddress(port), 0);

        mainCtx = server.createContext("/", new MainHttpHandler(htdocsRootDir, appActionsPackage)); 

        server.setExecutor(null); //use the default executor
    }



    public void setAuthenticator(Authenticator authenticator) {
        mainCtx.setAuthenticator(authenticator);
    }



    public Authenticator getAuthenticator() {
        return mainCtx.getAuthenticator();
    }




    public void start() {
        server.start();
        logger.info("UnderwearWebServer is listening on port: " + port);
    }


    public void stop() {
        // Blocks for up to 15 seconds while running exchanges finish, then closes the server.
        server.stop(15);
        logger.info("UnderwearWebServer is down.");
    }


}
