// Stand-in for the two servers the app reads texts from, which can't be had here: an HTTPS server on
// this machine (127.0.0.1:443; -Djdk.net.hosts.file=stubs/hosts points the code's host names here and
// -Djavax.net.ssl.trustStore trusts the build's self-signed certificate, whose keystore it serves with).
// It serves the ads flag from the text file it is given. The config check is the app's licence check:
// that path, like any other, is always refused with HTTP 403.
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RemoteTextServer {
    static final String FLAG_PATH = "/apps/developer/app/enableads.txt";
    private static HttpsServer server;
    private static volatile File flagFile;

    /** Starts the server once per JVM; a later call only changes the flag file. */
    public static synchronized void start(File flag) throws Exception {
        flagFile = flag;
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals(FLAG_PATH)) {
                byte[] body = Files.readAllBytes(flagFile.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(403, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
