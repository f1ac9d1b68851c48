/*
 * Stand-in for the game's own server, which is not rebuilt: it answers the two calls that SDK
 * posts, on a loopback port of the system's choosing.
 *   /check_token (uid, token): "valid" is "true" only for the pair that the platform's stand-in
 *   has signed in.
 *   /role_id (chrname, time, sign): with sign = MD5(chrname + time + key), code 1 and as msg the
 *   id kept for that role name (a new one for a new name); else code 0.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.supersdk.presenter.SuperHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	private final HttpServer server;
	private final String key;
	private final Map<String, String> roleIds = new HashMap<String, String>();

	public GameServer(String key) throws IOException {
		this.key = key;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/check_token", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = form(exchange);
				boolean valid = SuperHelper.geApi().isSignedIn(form.get("uid"), form.get("token"));
				answer(exchange, "valid", String.valueOf(valid));
			}
		});
		server.createContext("/role_id", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = form(exchange);
				String name = form.get("chrname");
				if (name == null || !md5(name + form.get("time") + GameServer.this.key).equals(form.get("sign"))) {
					answer(exchange, "code", 0, "msg", "bad sign");
					return;
				}
				String id;
				synchronized (roleIds) {
					id = roleIds.get(name);
					if (id == null) {
						id = String.valueOf(roleIds.size() + 1);
						roleIds.put(name, id);
					}
				}
				answer(exchange, "code", 1, "msg", id);
			}
		});
		server.start();
	}

	/** The server's address, without a trailing slash. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, Object... keysAndValues) throws IOException {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
