/*
 * Tests the HTTP layer against a local server that is started for each test. STBAPI and BaseAPI
 * are checked for methods, Basic credentials and the per-URL cache, RESTClient for how statuses
 * map to results, and BasicAuth for its encoding. The JSON handler echoes the method, the
 * Authorization header and the body, and counts its hits. A test can therefore tell a cached
 * answer from a new request by the counter. tearDown() stops the server, so each test starts from
 * zero hits.
 */
package com.brisabex.sitce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.brisabex.sitce.api.BaseAPI;
import com.brisabex.sitce.api.STBAPI;
import com.brisabex.sitce.restclient.basic.BasicAuth;
import com.brisabex.sitce.restclient.restclient.RESTClient;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    HttpServer server;
    String base;
    /**
     * Counts every request to /json. The handler's threads share it with the test, hence the
     * atomic type.
     */
    final AtomicInteger hits = new AtomicInteger();
    /**
     * Written by the handler thread and read by the test thread, hence volatile.
     */
    volatile String lastBody;

    /** A JSON service that answers who asked and how, the status given as ?status=, and an image. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            JSONObject answer = new JSONObject();
            answer.put("method", exchange.getRequestMethod());
            answer.put("auth", exchange.getRequestHeaders().getFirst("Authorization"));
            answer.put("body", lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer.put("hits", hits.incrementAndGet());
            byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            // The status is read after the seven characters of status=, so status=404 gives 404;
            // with no query it is 200. The body is sent whatever the status.
            exchange.sendResponseHeaders(query == null ? 200 : Integer.parseInt(query.substring(7)), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/array", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("[1,2]".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.createContext("/image", exchange -> {
            // The path is relative to the working directory the tests run in.
            byte[] body = Files.readAllBytes(Paths.get("stubs/data/splash.png"));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getsPostsWithBasicAuthAndCachesByUrl() throws Exception {
        STBAPI api = STBAPI.getInstance();
        api.setCredentials("user", "pass");
        JSONObject first = (JSONObject) api.getData(base + "/json", "GET", true);
        assertEquals("Basic dXNlcjpwYXNz", first.get("auth"));
        // The second GET, with caching allowed, returns the very same object without reaching the
        // server, so the hit count stays at one.
        assertSame(first, api.getData(base + "/json", "GET", true));
        assertEquals(1, hits.get());

        JSONObject param = new JSONObject();
        param.put("name", "Ann");
        JSONObject posted = (JSONObject) api.getData(base + "/json/post", "POST", param, false);
        // For POST, the JSON parameters travel as the request body.
        assertEquals("POST {\"name\":\"Ann\"}", posted.get("method") + " " + posted.get("body"));
        param.put("name", "Ann \u6771\u4eac");
        api.getData(base + "/json/put", "PUT", param, false);
        // Non-ASCII characters must reach the server intact. The handler decodes the body as UTF-8
        // before storing it.
        assertEquals("{\"name\":\"Ann \u6771\u4eac\"}", lastBody);
        assertTrue(api.getImage(base + "/image") instanceof Bitmap);
    }

    @Test
    public void cacheIsSkippedWhenRefusedAndClearedWhenTurnedOff() throws Exception {
        BaseAPI api = new BaseAPI();
        // Counting the hits: the uncached GET is hit one and the cached GET is hit two. After
        // caching is turned off, the third GET is hit three and leaves nothing cached.
        api.getData(base + "/json", "GET", false);
        assertNull(api.getCachedData(base + "/json"));
        api.getData(base + "/json", "GET", true);
        api.setAllowCache(false);
        assertNull(api.getCachedData(base + "/json"));
        api.getData(base + "/json", "GET", true);
        assertNull(api.getCachedData(base + "/json"));
        assertEquals(2 + 1, hits.get());
    }

    @Test
    public void errorStatusesGiveNullOthersTheirBody() throws Exception {
        RESTClient client = new RESTClient();
        for (int status : new int[] { 401, 404, 500 }) {
            // 401, 404 and 500 each give null. Each still reaches the server, which takes the hit
            // count to three.
            assertNull(client.get(base + "/json?status=" + status));
        }
        // The fourth hit, status 400, is not mapped to null. Its body comes back parsed, and hits
        // reads 4 as a Long from the JSON parser.
        assertEquals(4L, ((JSONObject) client.get(base + "/json?status=400")).get("hits"));
        // A JSON array is returned as well as an object.
        assertEquals("[1,2]", client.get(base + "/array").toString());
        // A failed connection also gives null.
        assertNull(client.get("http://127.0.0.1:1/json"));
    }

    @Test
    public void basicAuthPadsTheLastGroup() {
        // These passwords make a:b, a:bc and a:bcd, which are three, four and five bytes long.
        // That covers each remainder modulo 3, so the encodings end with no padding, two = and one
        // = respectively.
        for (String password : new String[] { "b", "bc", "bcd" }) {
            String expected = Base64.getEncoder().encodeToString(("a:" + password).getBytes(StandardCharsets.UTF_8));
            assertEquals(expected, BasicAuth.encode("a", password));
        }
    }
}
