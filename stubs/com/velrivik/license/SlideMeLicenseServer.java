// Stand-in for SlideME's VelriVik licence server, on 127.0.0.1 (point the VelriVik LicenseManager at it
// with the system property "velrivik.server"). GET /velrivik2/<device id>/<unique id> answers the
// licence data of that device: the stand-in knows no purchases, so the data holds no entry. Any other
// path is answered 404.
package com.velrivik.license;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class SlideMeLicenseServer {
    private final HttpServer server;
    /** The path and User-Agent of the last request. */
    public volatile String lastPath;
    public volatile String lastUserAgent;

    public SlideMeLicenseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/velrivik2/", this::answer);
        server.start();
    }

    /** The address to put in "velrivik.server". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/velrivik2/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        lastPath = exchange.getRequestURI().getPath();
        lastUserAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        String[] ids = lastPath.substring("/velrivik2/".length()).split("/");
        boolean known = ids.length == 2 && !ids[0].isEmpty() && !ids[1].isEmpty();
        exchange.sendResponseHeaders(known ? 200 : 404, -1);
        exchange.close();
    }
}
