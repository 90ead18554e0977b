/*
 * Stand-in for the game's delivery server behind an order's NoticeUrl, which cannot be had here.
 * It listens on loopback, reads the form that the SDK POSTs after a paid order, answers "success"
 * when game_order is not empty and amount is a whole number above 0, else "fail", and keeps every
 * form it received for its caller.
 * On its own: java stubs/delivery/DeliveryServer.java [port]   (prints its notice URL)
 */
package delivery;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeliveryServer {

	private final HttpServer server;
	private final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();

	public DeliveryServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			received.add(form);
			System.out.println("delivery notice received: " + form);
			byte[] answer = (delivered(form) ? "success" : "fail").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	private static boolean delivered(Map<String, String> form) {
		String order = form.get("game_order");
		try {
			return order != null && !order.isEmpty() && Integer.parseInt(form.get("amount")) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The URL to give as the order's NoticeUrl. */
	public String noticeUrl() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/notice";
	}

	/** Every form received so far, in order. */
	public List<Map<String, String>> received() {
		return received;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		DeliveryServer server = new DeliveryServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("delivery stand-in listening: " + server.noticeUrl());
	}
}
