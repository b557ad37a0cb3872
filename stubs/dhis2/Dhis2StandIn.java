/*
 * Stand-in for the DHIS2 Web API, not a DHIS2 server. It keeps the objects of a JSON data file in
 * memory and serves only the calls the server-facing tools make, so that they can run on this
 * machine. Sign-in is not rebuilt: any Basic user and password pass.
 */
package dhis2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import export.CodeGenerator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dhis2StandIn {

	/**
	 * Takes the port and the data file, whose top-level keys are object types such as
	 * organisationUnits, each an array of objects.
	 */
	public static void main(String[] args) throws IOException {
		String data = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
		start(Integer.parseInt(args[0]), new JSONObject(data));
		System.out.println("DHIS2 stand-in listening on http://localhost:" + args[0]);
	}

	/**
	 * Serves the data on the loopback address; port 0 takes a free port. PUT requests change the
	 * given object.
	 */
	public static HttpServer start(int port, JSONObject data) throws IOException {
		// Without it each small answer waits about 40 ms for the client's delayed acknowledgement.
		System.setProperty("sun.net.httpserver.nodelay", "true");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				answer(exchange, data);
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(exchange, 500, null);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, JSONObject data) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String path = exchange.getRequestURI().getPath();
		int api = path.indexOf("/api/");
		if (authorization == null || !authorization.startsWith("Basic ")) {
			send(exchange, 401, null);
			return;
		}
		if (api < 0) {
			send(exchange, 404, null);
			return;
		}
		// For example /dhis2-dev/api/users/abc/metadata.json gives users, abc, metadata.
		String[] parts = path.substring(api + 5).replaceAll("\\.json$", "").split("/");
		String type = parts[0];
		List<String> filters = new ArrayList<String>();
		String limit = "1";
		String query = exchange.getRequestURI().getRawQuery();
		for (String parameter : query == null ? new String[0] : query.split("&")) {
			String[] pair = parameter.split("=", 2);
			String value = pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "";
			if (pair[0].equals("filter"))
				filters.add(value);
			else if (pair[0].equals("limit"))
				limit = value;
		}
		JSONArray objects = data.optJSONArray(type) == null ? new JSONArray() : data.getJSONArray(type);
		String method = exchange.getRequestMethod();

		if (method.equals("GET") && type.equals("system") && parts.length == 2 && parts[1].equals("id")) {
			JSONArray codes = new JSONArray();
			for (int i = 0; i < Integer.parseInt(limit); i++)
				codes.put(CodeGenerator.generateCode());
			send(exchange, 200, new JSONObject().put("codes", codes));
		} else if (method.equals("GET") && parts.length == 1) {
			JSONArray found = new JSONArray();
			for (Object o : objects) {
				boolean matches = true;
				for (String filter : filters)
					matches &= matches((JSONObject) o, filter);
				if (matches)
					found.put(o);
			}
			send(exchange, 200, new JSONObject().put(type, found));
		} else if (method.equals("GET") && parts.length == 3 && parts[2].equals("metadata")) {
			JSONObject object = find(objects, parts[1]);
			send(exchange, object == null ? 404 : 200, object == null ? null : new JSONObject().put(type, new JSONArray().put(object)));
		} else if (method.equals("PUT") && parts.length == 3 && parts[2].equals("translations")) {
			JSONObject object = find(objects, parts[1]);
			if (object == null) {
				send(exchange, 404, null);
				return;
			}
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType == null || !contentType.startsWith("application/json")) {
				send(exchange, 415, null);
				return;
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			JSONObject translations = new JSONObject(new String(body, StandardCharsets.UTF_8));
			object.put("translations", translations.getJSONArray("translations"));
			send(exchange, 204, null);
		} else {
			send(exchange, 404, null);
		}
	}

	/**
	 * A filter is property:operator:value. eq compares exactly; ilike (contains), $ilike (starts
	 * with) and ilike$ (ends with) ignore case.
	 */
	private static boolean matches(JSONObject object, String filter) {
		String[] f = filter.split(":", 3);
		if (f.length < 3 || !object.has(f[0]))
			return false;
		String actual = String.valueOf(object.get(f[0]));
		String lower = actual.toLowerCase();
		String value = f[2].toLowerCase();
		switch (f[1]) {
		case "eq":
			return actual.equals(f[2]);
		case "ilike":
			return lower.contains(value);
		case "$ilike":
			return lower.startsWith(value);
		case "ilike$":
			return lower.endsWith(value);
		default:
			return false;
		}
	}

	private static JSONObject find(JSONArray objects, String id) {
		for (Object o : objects) {
			if (id.equals(((JSONObject) o).optString("id")))
				return (JSONObject) o;
		}
		return null;
	}

	private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}
}
