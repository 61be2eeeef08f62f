package rocket.cmbr.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs the app under Robolectric, against the backend that backend/start.sh runs and a local https
 * host that answers for the web addresses the app names (src/test/resources/hosts).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** What the https host serves: path and query to body; other paths answer 404. */
    static final Map<String, byte[]> WEB = new ConcurrentHashMap<>();
    private static HttpsServer server;
    private static final PausedExecutorService BACKGROUND = new PausedExecutorService();

    static void startWebHost() throws Exception {
        if (server != null) {
            return;
        }
        // The test certificate is the trust store that the build makes (pom.xml).
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(input, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = WEB.get(exchange.getRequestURI().toString());
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    // A body under a "/cut/" path breaks off once sent, as on a dropped connection.
                    boolean cut = exchange.getRequestURI().getPath().contains("/cut/");
                    exchange.sendResponseHeaders(200, cut ? 0 : body.length);
                    exchange.getResponseBody().write(body);
                    if (cut) {
                        exchange.getResponseBody().flush();
                        throw new IOException("connection dropped");
                    }
                }
                exchange.close();
            }
        });
        server.start();
    }

    /** Sends a request with the master key to the backend's REST API and returns the status. */
    static int backend(String method, String path, String json) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        HttpURLConnection connection = (HttpURLConnection) new URL(app.getString(R.string.parse_server_url) + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", app.getString(R.string.parse_app_id));
        String masterKey = System.getenv("PARSE_MASTER_KEY");
        connection.setRequestProperty("X-Parse-Master-Key", masterKey == null ? "local-master-key" : masterKey);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream output = connection.getOutputStream()) {
                output.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }

    /** Runs every AsyncTask on a background thread, then what they post to the main thread. */
    static void finishBackgroundWork() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (BACKGROUND.runAll() > 0);
    }

    static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishBackgroundWork();
        return activity;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    @Before
    public void holdAsyncTasks() {
        // AsyncTasks wait in BACKGROUND until finishBackgroundWork runs them.
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
    }

    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }
}
