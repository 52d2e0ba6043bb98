/*
 * Stand-in for the shop backend that the app talks to (the hosts named in the http tasks), for the
 * tests and the start. It is an HTTP server on a loopback port that the app reaches as its HTTP
 * proxy, so every host name lands here: /app.php answers the action named by "act", any other
 * path serves a file (a placeholder image, or an update package for .apk).
 */
package backend;

import com.nordelix.soyaosong.http.aes.AES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ShopServer implements HttpHandler {
	private static ShopServer instance;
	private final HttpServer server;
	private final byte[] image;
	private Shop shop = new Shop();

	private ShopServer() throws IOException {
		image = Files.readAllBytes(Paths.get("stubs/shop/placeholder.png"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/**
	 * Starts the server once per process and points the app's HTTP proxy setting at it.
	 */
	public static synchronized ShopServer start() throws IOException {
		if (instance == null) {
			instance = new ShopServer();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
		return instance;
	}

	/**
	 * Forgets all users, carts and orders: a fresh shop with the catalogue.
	 */
	public synchronized Shop reset() {
		shop = new Shop();
		return shop;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String act = uri.getQuery() == null ? "" : uri.getQuery().replaceFirst("^.*act=([^&]*).*$", "$1");
		Object fault = uri.getPath().equals("/app.php") ? shop.faults.get(act) : null;
		int status = 200;
		byte[] body;
		if (fault instanceof Integer) {
			status = (Integer) fault;
			body = ("error " + status).getBytes("UTF-8");
		} else if (fault != null) {
			body = AES.encrypt((String) fault).getBytes("UTF-8");
		} else if (uri.getPath().equals("/app.php")) {
			body = AES.encrypt(answer(act, read(exchange.getRequestBody())).toString()).getBytes("UTF-8");
		} else if (uri.getPath().endsWith(".apk")) {
			body = ("update package " + uri.getPath()).getBytes("UTF-8");
		} else {
			body = image;
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Runs the action and wraps its result, or its refusal, in the envelope that the app reads.
	 */
	private JSONObject answer(String act, String body) {
		try {
			String plain = AES.decrypt(body);
			JSONObject request = plain == null ? new JSONObject() : new JSONObject(plain);
			JSONObject result;
			synchronized (this) {
				result = (JSONObject) Shop.class.getMethod(act, JSONObject.class).invoke(shop, request);
			}
			return new JSONObject().put("status", new JSONObject().put("succeed", 1)).put("result", result);
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			String desc = cause instanceof Shop.Refused ? cause.getMessage() : "服务器错误：" + act + " " + cause;
			try {
				return new JSONObject().put("status",
						new JSONObject().put("succeed", 0).put("error_code", 1).put("error_desc", desc));
			} catch (Exception never) {
				throw new IllegalStateException(never);
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
