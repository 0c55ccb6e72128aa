/*
 * Stand-in for the SeldaNia ad server (params file host, OpenX beacon/conversion endpoints,
 * app-wall/banner pages and click redirects), on 127.0.0.1 only. Point the SDK at it with
 * Debug.DEBUGGING_OFF.setDebugUrls(server.paramsUrl(appId), null, null, null, null); every
 * other URL then comes from the params file it serves.
 *
 *   GET /params/<appId>.params.xml   params file: base-server-url <root>/ox, appwall-url
 *                                    <root>/wall/{platform}, launch auid "<appId>-launch",
 *                                    cvid = the conversion ids given to the constructor
 *   GET /ox/ma/1.0/arx?...           launch beacon (200, empty)
 *   GET /ox/w/1.0/rai?cvid=...       conversion (200, empty)
 *   GET /wall/<platform>[/banner]    ad page: one link to /ox/click?app=<advertised package>
 *   GET /ox/click?app=X              302 to /ox/track?app=X, which 302s to the Google Play
 *                                    page of X (never fetched by the SDK)
 * Every request's path and query is recorded, in order.
 */
package com.seldania.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SeldaNiaServer implements HttpHandler {
	private final String advertisedPackage;
	private final String[] conversionIds;
	private final List<String> requests = new ArrayList<String>();
	private HttpServer server;

	public SeldaNiaServer(String advertisedPackage, String... conversionIds) {
		this.advertisedPackage = advertisedPackage;
		this.conversionIds = conversionIds;
	}

	public SeldaNiaServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String root() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String paramsUrl(String appId) {
		return root() + "/params/" + appId + ".params.xml";
	}

	/** Paths (with query) of the requests so far, in order. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** How many requests so far had a path starting with the prefix. */
	public int count(String pathPrefix) {
		int n = 0;
		for (String r : requests()) {
			if (r.startsWith(pathPrefix)) n++;
		}
		return n;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String query = ex.getRequestURI().getRawQuery();
		synchronized (requests) {
			requests.add(query == null ? path : path + "?" + query);
		}
		String app = (query != null && query.startsWith("app=")) ? query.substring(4) : null;
		if (path.startsWith("/params/") && path.endsWith(".params.xml")) {
			String appId = path.substring(8, path.length() - 11);
			StringBuilder xml = new StringBuilder("<params>\n");
			xml.append("<file-expiry-interval>3600</file-expiry-interval>\n");
			xml.append("<base-server-url>").append(root()).append("/ox</base-server-url>\n");
			xml.append("<appwall-url>").append(root()).append("/wall/{platform}</appwall-url>\n");
			xml.append("<launch-beacon-auid>").append(appId).append("-launch</launch-beacon-auid>\n");
			xml.append("<cvid>").append(String.join(",", conversionIds)).append("</cvid>\n");
			xml.append("</params>\n");
			send(ex, 200, "text/xml", xml.toString());
		} else if (path.equals("/ox/ma/1.0/arx") || path.equals("/ox/w/1.0/rai")) {
			send(ex, 200, "text/plain", "");
		} else if (path.startsWith("/wall/")) {
			String kind = path.endsWith("/banner") ? "banner" : "appwall";
			send(ex, 200, "text/html", "<html><body class=\"" + kind + "\"><a href=\"" + root()
					+ "/ox/click?app=" + advertisedPackage + "\">" + advertisedPackage + "</a></body></html>");
		} else if (path.equals("/ox/click") && app != null) {
			redirect(ex, root() + "/ox/track?app=" + app);
		} else if (path.equals("/ox/track") && app != null) {
			redirect(ex, "https://play.google.com/store/apps/details?id=" + app);
		} else {
			send(ex, 404, "text/plain", "not found");
		}
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
