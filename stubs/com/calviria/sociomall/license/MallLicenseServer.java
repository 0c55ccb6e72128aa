// Stand-in for the Soc.io Mall licence server, on 127.0.0.1 (point LicenseSetup at it with the system
// property "sociomall.server"). It knows no purchases: /services/myapps lists no application and
// /services/license answers NOT_LICENSED. A request without user and token is answered 401.
package com.calviria.sociomall.license;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class MallLicenseServer {
    private final HttpServer server;
    /** The path and form of the last request. */
    public volatile String lastPath;
    public volatile Map<String, String> lastForm;

    public MallLicenseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/services/myapps", e -> answer(e, "{\"applications\":[]}"));
        server.createContext("/services/license", e -> answer(e, "{\"status\":\"NOT_LICENSED\"}"));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, String json) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        lastPath = exchange.getRequestURI().getPath();
        lastForm = form;
        boolean user = !form.getOrDefault("u", "").isEmpty() && !form.getOrDefault("p", "").isEmpty();
        byte[] out = (user ? json : "{}").getBytes("UTF-8");
        exchange.sendResponseHeaders(user ? 200 : 401, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
