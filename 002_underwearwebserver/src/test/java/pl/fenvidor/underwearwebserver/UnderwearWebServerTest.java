/*
 * Integration tests that run UnderwearWebServer against real HTTP requests. One shared server is
 * started before all tests on a free port, over a temporary copy of htdocs plus a few extra files,
 * and stopped after them. The get and body helpers build requests and read replies for every test.
 * One test starts the login-protected example through main on port 8080, and another starts and
 * stops its own server.
 */
package pl.fenvidor.underwearwebserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnderwearWebServerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static UnderwearWebServer server;
    private static int port;

    /** A server without login on a free port, over a copy of the example's htdocs. */
    @BeforeClass
    public static void startServer() throws IOException {
        // The TemporaryFolder class rule deletes this folder after the class. The two pages are
        // copied from htdocs relative to the working directory, so the tests must run from the
        // project folder.
        File htdocs = tmp.newFolder("htdocs");
        for (String name : new String[] {"index.html", "exception.html"})
            Files.copy(new File("htdocs", name).toPath(), new File(htdocs, name).toPath());
        // The three bytes are arbitrary, since only the content type and expiry of this file are
        // checked.
        Files.write(new File(htdocs, "logo.png").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(htdocs, "notes.txt").toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        // .css goes through the action too: index.css is rendered by IndexAction, and fails to parse
        Files.write(new File(htdocs, "index.css").toPath(), "<#if true>".getBytes(StandardCharsets.UTF_8));
        // This file sits beside htdocs, not inside it, so it is the target of the path test near
        // the end of servesFilesFromHtdocsOnly.
        Files.write(tmp.newFile("secret.txt").toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        port = freePort();
        server = new UnderwearWebServer(port, htdocs.getPath(), "pl.fenvidor.underwearwebserver.example");
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void exampleMainServesIndexPageBehindItsLogin() throws IOException {
        // The assertions expect main to listen on 8080 and accept only test:test. This test never
        // stops that server.
        UnderwearWebServer.main(new String[0]);

        assertEquals(401, get(8080, "/", null).getResponseCode());
        assertEquals(401, get(8080, "/", "test:wrong").getResponseCode());
        HttpURLConnection ok = get(8080, "/", "test:test");
        assertEquals(200, ok.getResponseCode());
        assertTrue(body(ok).contains("testParameter-value"));
    }

    @Test
    public void servesFilesFromHtdocsOnly() throws IOException {
        HttpURLConnection image = get(port, "/logo.png", null);
        assertEquals(200, image.getResponseCode());
        assertEquals("image/png", image.getContentType());
        // 27 days is 27*24*3600*1000 = 2,332,800,000 ms, which is above Integer.MAX_VALUE, hence
        // the long 27L.
        assertTrue(image.getExpiration() > System.currentTimeMillis() + 27L * 24 * 3600 * 1000);

        HttpURLConnection other = get(port, "/notes.txt", null);
        assertEquals("binary/octet-stream", other.getContentType());
        assertEquals("notes", body(other));

        HttpURLConnection missing = get(port, "/missing.png", null);
        assertEquals(404, missing.getResponseCode());
        // &#39; is the HTML-escaped apostrophe in the rendered error page.
        assertTrue(body(missing).contains("File &#39;/missing.png&#39; not found!"));

        // The path is sent with the dot segments intact, and a file outside htdocs must give 404.
        assertEquals(404, get(port, "/../secret.txt", null).getResponseCode());
    }

    @Test
    public void errorPageForMissingActionAndFailingTemplate() throws IOException {
        HttpURLConnection noAction = get(port, "/x.html", null);
        // The page names the action class it looked for: the page name x becomes XAction in the
        // package given to the constructor.
        assertTrue(body(noAction).contains("pl.fenvidor.underwearwebserver.example.XAction"));

        HttpURLConnection broken = get(port, "/index.css", null);
        // The unclosed <#if true> in index.css makes rendering fail, which must give status 500.
        assertEquals(500, broken.getResponseCode());
        assertTrue(body(broken).contains("<h1>Error</h1>"));
    }

    @Test
    public void stopEndsTheServer() throws IOException {
        int stopPort = freePort();
        // This server serves the project's own htdocs relative to the working directory.
        UnderwearWebServer other = new UnderwearWebServer(stopPort, "htdocs", "pl.fenvidor.underwearwebserver.example");
        other.start();
        assertEquals(200, get(stopPort, "/", null).getResponseCode());
        other.stop();
        // A successful connect means the socket is still open, so only an IOException passes.
        try (Socket s = new Socket("localhost", stopPort)) {
            fail("still listening");
        }
        catch (IOException expected) {
        }
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port, and the socket is closed before the number is
        // returned.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static HttpURLConnection get(int port, String path, String login) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        // The header is Base64 of user:password in UTF-8, so test:test becomes dGVzdDp0ZXN0.
        if (login != null)
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    private static String body(HttpURLConnection c) throws IOException {
        // For status 400 or above getInputStream throws, so the error stream is read instead.
        InputStream in = (c.getResponseCode() < 400) ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
