/* Stand-in for the maker's house-ad server, which can't be had here: a small HTTPS server on
 * 127.0.0.1:443 for the two names that the app calls. api.example answers
 * GET /appads/data/<acode>.htm with the ad list in stubs/adserver/<acode>.json, and
 * www.adhost.example answers GET /appads/<package>.png with stubs/adserver/<package>.png
 * (-Dadserver.data lists the folders to look in).
 * The JVM's command line points both names here (-Djdk.net.hosts.file) and trusts the server's
 * certificate (-Djavax.net.ssl.trustStore); the build makes both with keytool. */
package tallaria.android.finderbase.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AdServer {
    /** Starts the server once for this JVM; each Robolectric sandbox has its own copy of this class. */
    public static void start() throws Exception {
        synchronized (System.class) {
            if (System.getProperty("adserver.started") == null) {
                serve();
                System.setProperty("adserver.started", "true");
            }
        }
    }

    private static void serve() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("adserver.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        // Robolectric puts Conscrypt first, and the JDK's own TLS breaks under it.
        SSLContext tls = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        tls.init(keyManagers.getKeyManagers(), null, null);
        // The folders of the data files, in the order they are looked in.
        final String[] data = System.getProperty("adserver.data").split(File.pathSeparator);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/appads/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String host = exchange.getRequestHeaders().getFirst("Host");
                String name = null;
                if (host.startsWith("api.example") && path.matches("/appads/data/[\\w.]+\\.htm")) {
                    name = path.substring(13, path.length() - 4) + ".json";
                } else if (host.startsWith("www.adhost.example") && path.matches("/appads/[\\w.]+\\.png")) {
                    name = path.substring(8);
                }
                byte[] body = new byte[0];
                for (String folder : data) {
                    File file = new File(folder, String.valueOf(name));
                    if (name != null && body.length == 0 && file.isFile()) {
                        body = Files.readAllBytes(file.toPath());
                    }
                }
                exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }
}
