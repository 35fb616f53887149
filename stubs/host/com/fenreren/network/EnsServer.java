/*
 * Stand-in for the ENS server, a game's server that is not rebuilt here: a small HTTP server on
 * 127.0.0.1 at a free port, serving <base>/api/register_token.asp and <base>/api/purchase_log.asp.
 * It records each request's parameters and headers and answers 200 with a short body; a request
 * that lacks a parameter its service needs gets 400 with a body that names it; anything else 404.
 * start() points ENSRequest at it through the system property ens.baseurl.
 */
package com.fenreren.network;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnsServer {

	private static final String BASE = "/web/smart_app";
	private static final Map<String, String[]> SERVICES = Map.of(
			BASE + "/api/register_token.asp", new String[] {"udid", "mdn", "appId", "version", "token"},
			BASE + "/api/purchase_log.asp", new String[] {"udid", "mdn", "appId", "version", "code", "status"});

	/** One request as the server got it. */
	public static class Request {
		public final String service;
		public final Map<String, String> params;
		public final Headers headers;

		Request(String service, Map<String, String> params, Headers headers) {
			this.service = service;
			this.params = params;
			this.headers = headers;
		}
	}

	/** Every request that reached a service, in order. */
	public static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	private static HttpServer server;

	/** Starts the server once, and points ENSRequest at it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", EnsServer::handle);
			server.start();
		}
		System.setProperty("ens.baseurl", "http://127.0.0.1:" + server.getAddress().getPort() + BASE);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String[] needed = SERVICES.get(path);
		int status = 404;
		String body = "no such service: " + path;
		if (needed != null) {
			Map<String, String> params = new HashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			String service = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
			requests.add(new Request(service, params, exchange.getRequestHeaders()));
			status = 200;
			body = "OK " + service;
			for (String name : needed) {
				if (params.getOrDefault(name, "").isEmpty()) {
					status = 400;
					body = "missing parameter: " + name;
					break;
				}
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
