package pl.fenvidor.underwearwebserver.auth;

import com.sun.net.httpserver.BasicAuthenticator;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

/**
 * Basic auth whose logins are kept in a map: user name to the lowercase hex digest of the
 * password, made with the MessageDigest algorithm given to the constructor.
 */
public class MapBasicAuthenticator extends BasicAuthenticator {

    private MessageDigest digest;
    private Map<String, String> logins = new HashMap<String, String>();



    public MapBasicAuthenticator(String realm, String digestAlgorithm) throws NoSuchAlgorithmException {
        super(realm);
        digest = MessageDigest.getInstance(digestAlgorithm);
    }



    /**
     * A second put for the same user replaces the old digest.
     */
    public synchronized void putLogin(String user, String passwordDigestHex) {
        logins.put(user, passwordDigestHex);
    }



    @Override
    public synchronized boolean checkCredentials(String user, String password) {
        String stored = logins.get(user);
        if (stored == null)
            return false;
        // HexFormat.of() writes lowercase hex, so a digest stored in uppercase never matches.
        String sent = HexFormat.of().formatHex(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        return sent.equals(stored);
    }


}
