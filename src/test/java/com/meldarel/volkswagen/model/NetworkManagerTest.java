/*
 * Runs NetworkManager against a JDK HttpServer on a free local port, with five paths that answer
 * fixed bodies, one of them after a delay. request sets a new Listener on the shared manager just
 * before each GET. The tests check that each listener is called exactly once, gets the body parsed
 * as an object or array, and runs on the main looper. waitFor idles until every listener has been
 * called. The failure test adds a port that nothing listens on.
 */
package com.meldarel.volkswagen.model;

import android.content.Context;
import android.os.Looper;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * NetworkManager against a small local server: each answer reaches the listener of the request that asked, through
 * the callback that fits its JSON type, on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    private Context context;
    private HttpServer server;
    private NetworkManager networkManager;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; ask reads it back from the server's address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // /slow waits 500 ms before answering, so the requests sent after it can be answered
        // first.
        answer("/slow", 200, "{\"answer\":\"slow\"}", 500);
        answer("/object", 200, "{\"answer\":\"object\"}", 0);
        answer("/array", 200, "[\"a\",\"b\"]", 0);
        // A 422 with a JSON object and a 500 with a body that is not JSON give the two
        // server-failure cases.
        answer("/refused", 422, "{\"message\":\"Correo ya registrado\"}", 0);
        answer("/broken", 500, "<html>error</html>", 0);
        // A cached pool lets the slow handler sleep without holding up the other answers.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        networkManager = NetworkManager.getInstance(context);
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Registers a handler that sleeps delayMillis, then sends the status with the body's length
     * and writes the body; an interrupted sleep just answers early.
     */
    private void answer(String path, int status, String body, long delayMillis) {
        server.createContext(path, exchange -> {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException ignore) {
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count, not the character count, so non-ASCII
            // bodies are sent whole.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** Records the one callback that fired, what it got and on which thread. */
    private static class Listener implements NetworkManager.OnRequestListener {
        Object result;
        Exception exception;
        int calls;
        /**
         * Starts true and is ANDed with each call's looper check, so a single call off the main
         * thread leaves it false.
         */
        boolean onMainThread = true;

        private void record(Object result) {
            this.result = result;
            calls++;
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onRequestSuccess(JSONObject result) {
            record(result);
        }

        @Override
        public void onRequestSuccess(JSONArray result) {
            record(result);
        }

        /**
         * A failure also records its JSON object, so result holds it and calls counts the failure
         * like a success.
         */
        @Override
        public void onRequestFail(Exception exception, JSONObject result) {
            this.exception = exception;
            record(result);
        }
    }

    /** Sends a GET with a new listener set just before it, as the app's requests do. */
    private Listener request(String url) {
        Listener listener = new Listener();
        // The listener is set on the shared manager just before sending; the tests check that each
        // answer still reaches the listener set for its own request after later requests have set
        // others.
        networkManager.setOnRequestListener(listener);
        networkManager.request(url);
        return listener;
    }

    private Listener ask(String path) {
        return request("http://localhost:" + server.getAddress().getPort() + path);
    }

    private static void waitFor(Listener... listeners) {
        Host.idleUntil(() -> {
            for (Listener listener : listeners) {
                if (listener.calls == 0) {
                    return false;
                }
            }
            return true;
        });
        // One more idle runs anything posted after the last listener fired, so a second call to
        // any listener would show in calls.
        Host.idle();
    }

    @Test
    public void eachRequestsListenerGetsItsObjectOrArrayOnTheMainThread() throws Exception {
        // The object and array requests are sent while the slow one is still unanswered.
        Listener slow = ask("/slow");
        Listener object = ask("/object");
        Listener array = ask("/array");
        waitFor(slow, object, array);

        assertEquals("slow", ((JSONObject) slow.result).getString("answer"));
        assertEquals("object", ((JSONObject) object.result).getString("answer"));
        assertEquals("b", ((JSONArray) array.result).getString(1));
        for (Listener listener : new Listener[] {slow, object, array}) {
            assertEquals(1, listener.calls);
            assertEquals(null, listener.exception);
            assertTrue(listener.onMainThread);
        }
    }

    @Test
    public void aFailureGetsTheServersObjectOrAnEmptyOne() throws Exception {
        int closedPort;
        // Opening and closing a socket on port 0 yields a port with nothing listening, for the
        // unreachable case.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Listener refused = ask("/refused");
        Listener broken = ask("/broken");
        Listener unreachable = request("http://localhost:" + closedPort + "/");
        waitFor(refused, broken, unreachable);

        // The 422 body reaches the listener, and its message becomes the exception's; the 500 and
        // the closed port give an empty object and the two resource messages.
        assertEquals("Correo ya registrado", ((JSONObject) refused.result).getString("message"));
        assertEquals("Correo ya registrado", refused.exception.getMessage());
        assertEquals(0, ((JSONObject) broken.result).length());
        assertEquals(context.getString(R.string.processing_data_error), broken.exception.getMessage());
        assertEquals(0, ((JSONObject) unreachable.result).length());
        assertEquals(context.getString(R.string.no_internet_connection_error), unreachable.exception.getMessage());
        for (Listener listener : new Listener[] {refused, broken, unreachable}) {
            assertEquals(1, listener.calls);
            assertTrue(listener.onMainThread);
        }
    }
}
