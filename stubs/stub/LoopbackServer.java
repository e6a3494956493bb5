// Stand-in for the two web servers the launcher asks, on one loopback HTTP server at the addresses in
// assets theip.obj and ser.obj: /ip, an IP look-up page holding the caller's address, and /switch,
// which answers the switch value the server was started with.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class LoopbackServer {
	private final HttpServer server;

	public LoopbackServer(String swith) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 47806), 0);
		server.createContext("/ip", exchange -> answer(exchange, "<html><head><title>IP</title></head><body><p>您的IP是："
				+ exchange.getRemoteAddress().getAddress().getHostAddress() + "</p></body></html>"));
		server.createContext("/switch", exchange -> answer(exchange, swith));
		server.start();
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes("GBK");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public void stop() {
		server.stop(0);
	}
}
