/*
 * Stand-in for the app's backend: a small HTTP server on localhost:8089 that answers the app's API
 * (/api/<name of the URL string resource>), its web pages (/web/<name>) and the images that its
 * data points at (/web/img/<name>.png). It keeps accounts and their data in memory and reads its
 * reference data from stubs/backend/data and the app's assets. It replaces the real backend for
 * development and tests only.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Start with {@link #start()} (once per JVM), clear the state between tests with
 * {@link #reset()}. Run alone with {@code java backend.BackendServer}. The system properties
 * backend.data and backend.assets name the data folders (default stubs/backend/data and assets,
 * relative to the working folder).
 */
public final class BackendServer {

    public static final int PORT = 8089;

    private static final String RUNNING_KEY = "backend.server";

    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static Store sStore;
    private static Api sApi;

    private BackendServer() {
    }

    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        sStore = Store.fromSystemProperties();
        sStore.reset();
        sApi = new Api(sStore);

        // A test runner may load this class more than once (one copy per class loader): the newest copy takes the
        // port over from the one that holds it, found through the JVM-wide system properties.
        Object running = System.getProperties().get(RUNNING_KEY);
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/api/", BackendServer::api);
        server.createContext("/web/", BackendServer::web);
        sExecutor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(sExecutor);
        server.start();
        sServer = server;
        System.getProperties().put(RUNNING_KEY, server);
    }

    public static synchronized void stop() {
        if (sServer == null) {
            return;
        }
        sServer.stop(0);
        System.getProperties().remove(RUNNING_KEY, sServer);
        sExecutor.shutdownNow();
        sServer = null;
    }

    /** Back to the initial data: only the accounts of accounts.json, no sessions. */
    public static synchronized void reset() {
        if (sStore != null) {
            sStore.reset();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Servidor de prueba escuchando en http://localhost:" + PORT + "/");
        Thread.currentThread().join();
    }

    private static void api(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/api/".length());
            Params params = new Params(exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body(exchange));
            Object answer = sApi.handle(name, params);
            if (answer == null) {
                send(exchange, 404, "application/json", Json.obj("message", "No existe el servicio " + name).toString());
            } else {
                send(exchange, 200, "application/json", answer.toString());
            }
        } catch (ApiError error) {
            send(exchange, error.status, "application/json", error.body.toString());
        } catch (RuntimeException error) {
            error.printStackTrace();
            send(exchange, 500, "application/json", Json.obj("message", "Error interno del servidor").toString());
        }
    }

    /**
     * A small page naming what it is, from web_pages.json; a dealer's page (concesionario/<id_c>)
     * names the dealer. Names under img/ are images.
     */
    private static void web(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String name = uri.getPath().substring("/web/".length());
        if (name.startsWith("img/")) {
            image(exchange, name);
            return;
        }
        JSONObject page = sStore.dataObject("web_pages.json").optJSONObject(name);
        if (name.startsWith("concesionario/")) {
            String dealer = sStore.dealerName(name.substring("concesionario/".length()));
            page = dealer == null ? null : Json.obj("title", dealer, "text", "Página de la concesionaria " + dealer + ".");
        }
        if (page == null) {
            send(exchange, 404, "text/html", html("Página no encontrada", "No existe la página " + escape(name) + "."));
            return;
        }
        String text = escape(page.optString("text"));
        if (uri.getRawQuery() != null) {
            text += "</p><p>Datos recibidos: " + escape(uri.getQuery());
        }
        send(exchange, 200, "text/html", html(escape(page.optString("title")), text));
    }

    /** A plain PNG for any image name the data points at, its colour taken from the name. */
    private static void image(HttpExchange exchange, String name) throws IOException {
        if (!name.endsWith(".png")) {
            send(exchange, 404, "text/plain", "");
            return;
        }
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.size() == 0 ? null : new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html>\n<html lang=\"es\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head>\n<body><h1>" + title + "</h1><p>" + text + "</p></body></html>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
