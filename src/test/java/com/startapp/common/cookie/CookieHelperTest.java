/*
 * Checks that cookies set by a local server are sent on later requests, are still sent after the
 * helper is initialised again, and stop being sent once expired.
 */
package com.startapp.common.cookie;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.net.*;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CookieHelperTest {

    private static String request(String url) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        CookieHelper.applyCookies(con, url);
        // The header is read after cookies are applied and before the response's cookies are
        // stored, so it shows only what was sent.
        String sent = con.getRequestProperty("Cookie");
        CookieHelper.storeCookies(con, url);
        return sent;
    }

    @Test
    public void keepsCookiesForTheNextRequestsAndManager() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each query part split on & comes back as its own Set-Cookie header.
            exchange.getResponseHeaders().put("Set-Cookie", Arrays.asList(exchange.getRequestURI().getQuery().split("&")));
            exchange.sendResponseHeaders(204, -1);
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/?";
        CookieHelper.initCookiesIfSupported(RuntimeEnvironment.getApplication());
        assertNull(request(url + "x=0"));
        // The reply sets a=1, deletes x with Max-Age=0 and gives c a one-second life.
        assertEquals("x=0", request(url + "a=1&x=0;Max-Age=0&c=3;Max-Age=1"));
        Thread.sleep(1100);
        CookieHelper.initCookiesIfSupported(RuntimeEnvironment.getApplication());
        // After 1.1 s, c has expired, so only a=1 is expected.
        assertEquals("a=1", request(url + "d=4"));
        server.stop(0);
    }
}
