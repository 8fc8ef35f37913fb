/*
 * Replacement for the app's own registration server (RegistrationIntentService.serverUrl), which
 * cannot be had: an HTTPS server on 127.0.0.1:443 that serves POST /script/reg.php, records and
 * prints each registration, and answers JSON with the in-house ad it was started with (or none).
 * It serves the ad's image as /ad.png. The run points push.example at this machine (stubs/hosts);
 * stubs/push.p12 is both its key store and the app's trust store.
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PushServer {

    /** Each registration received: DEVICEID, PUSHID and LANGUAGE. */
    public static final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private static Properties ad = new Properties();
    private static HttpsServer server;

    /** Starts the server once, or changes the ad it answers with: that of adFile, or none if null. */
    public static synchronized void start(String adFile) throws Exception {
        ad = new Properties();
        if (adFile != null) {
            try (FileInputStream in = new FileInputStream(adFile)) {
                ad.load(in);
            }
        }
        registrations.clear();
        if (server != null) return;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        // Robolectric's Conscrypt breaks the JDK's own TLS for a server in this JVM.
        SSLContext ssl = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/script/reg.php", PushServer::register);
        server.createContext("/ad.png", exchange -> send(exchange, "image/png", Files.readAllBytes(Paths.get("stubs/ad.png"))));
        server.start();
    }

    private static void register(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) fields.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        registrations.add(fields);
        System.out.println("push server: registered " + fields);
        send(exchange, "application/json", new JSONObject((Map) ad).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
