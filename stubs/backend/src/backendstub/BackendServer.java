// Part of the backend stand-in (stubs/backend): the HTTPS server, its routing and its start/stop API.
package backendstub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the app's REST backend: HTTPS on 127.0.0.1, POST /api/v1/ws_module/name for the
 * endpoints, GET /files/name for uploaded files. Answers are computed from the Store, which is
 * loaded from seed.json (system property backend.seed, default stubs/backend/seed.json) at each
 * start. Key store: system properties backend.keystore (PKCS12, default target/tls/server.p12)
 * and backend.keystorePassword (default "changeit").
 */
public final class BackendServer {

    /** One line per app module: its class registers the endpoints of its ws_ folder. */
    static void registerModules(Router r) {
        CommonApi.register(r);   // ws_common
        UtentiApi.register(r);   // ws_utenti
        InterventiApi.register(r);   // ws_interventi (and InterventiAttivitaApi)
        ClientiApi.register(r);  // ws_clienti
        ContattiApi.register(r); // ws_contatti
        CommesseApi.register(r); // ws_commesse
        ImpiantiApi.register(r); // ws_impianti
        ProdottiApi.register(r); // ws_prodotti
        TicketApi.register(r);   // ws_ticket
        OpportunitaApi.register(r); // ws_opportunita
        PreventiviApi.register(r); // ws_preventivi
        BachecaApi.register(r);  // ws_common/bacheca_agenda
        NoteApi.register(r);     // the note endpoints of every module but ws_ticket
        AllegatiApi.register(r); // ws_allegati
        ChecklistApi.register(r);   // ws_checklist
        TimbratureApi.register(r);   // ws_timbrature
    }

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Router router = new Router();

    private BackendServer(int port, Path dataDir) throws Exception {
        Path seed = Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        store = Store.load(seed, dataDir);
        registerModules(router);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        executor = Executors.newSingleThreadExecutor(); // one request at a time: the store needs no locking
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port); uploads go to dataDir/uploads. */
    public static BackendServer start(int port, Path dataDir) throws Exception {
        return new BackendServer(port, dataDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The data of this run, for tests that change or check it. */
    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** args: port [dataDir, default target/backend]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "target/backend");
        BackendServer s = start(port, dataDir);
        System.out.println("Backend stand-in: https://localhost:" + s.port() + "/api/v1/ (data in " + dataDir.toAbsolutePath() + ")");
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("backend.keystore", "target/tls/server.p12");
        char[] password = System.getProperty("backend.keystorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(file))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex) throws IOException {
        String uri = ex.getRequestURI().getPath();
        try {
            if (uri.startsWith("/files/")) {
                serveFile(ex, uri.substring("/files/".length()));
                return;
            }
            if (!uri.startsWith("/api/v1/")) {
                send(ex, 404, Json.obj("status_code", -1, "message", "not found: " + uri));
                return;
            }
            String path = uri.substring("/api/v1/".length()).replaceAll("/+", "/").replaceAll("^/|/$", "");
            Router.Endpoint endpoint = router.find(path);
            if (endpoint == null) {
                send(ex, 404, Json.obj("status_code", -1, "message", "unknown endpoint: " + path));
                return;
            }
            if (ex.getRequestHeaders().getFirst("WS-API-KEY") == null) {
                send(ex, 403, Json.obj("status_code", -1, "message", "missing WS-API-KEY header"));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Request q = new Request(path, store, baseUrl(ex), ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), body);
            send(ex, 200, endpoint.handle(q));
        } catch (Reply.Failure f) {
            send(ex, f.httpCode, f.body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, Json.obj("status_code", -1, "message", String.valueOf(e)));
        }
    }

    private static String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "https://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path file = store.uploadedFile(name);
        if (file == null) {
            send(ex, 404, Json.obj("status_code", -1, "message", "no such file: " + name));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().add("Content-Type", type != null ? type : "application/octet-stream");
        log(ex, 200);
        ex.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = Json.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        log(ex, code);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void log(HttpExchange ex, int code) {
        System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + code);
    }
}
