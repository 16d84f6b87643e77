package com.bramemex.app.wowtu.net;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Test
    public void resultsOfSuccessAndFailure() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) body.write(b);
            byte[] out = (exchange.getRequestHeaders().getFirst("User-Agent") + "|" + body).getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        try {
            ApiResult ok = HttpClient.get(base + "/ok");
            assertTrue(ResponseUtils.isSuccess(ok));
            assertEquals(HttpClient.prefix + "|", ok.getBody());
            assertTrue(HttpClient.prefix.startsWith("Sample Android App V"));
            ok.setData("parsed");
            assertEquals(HttpClient.prefix + "|", ok.getBody());

            Map<String, String> params = new HashMap<>();
            params.put("comment_id", "5");
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "UA");
            assertEquals("UA|comment_id=5", HttpClient.post(base + "/vote", params, headers).getData());

            ApiResult missing = HttpClient.get(base + "/missing");
            assertFalse(ResponseUtils.isSuccess(missing));
            assertEquals("404", missing.getErrorCode());
            assertNull(missing.getBody());
        } finally {
            server.stop(0);
        }
        // no response at all, or no URL: a failure, never null
        for (String url : new String[]{"http://localhost:" + server.getAddress().getPort() + "/", ""}) {
            ApiResult none = HttpClient.get(url);
            assertNotNull(none);
            assertFalse(ResponseUtils.isSuccess(none));
            assertNull(none.getBody());
        }
        assertFalse(ResponseUtils.isSuccess(null));
    }
}
