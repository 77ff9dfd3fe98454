// Stand-in for the price and statistics server behind RewardsReceiver's URL (GetjarPrice.jsp), which
// can't be had here. It listens on 127.0.0.1, prints each record it is sent with its aid, and answers
// every record with the JSON object in the data file it is given. It has no pricing rules of its own.
// Run: java stubs/PriceServer.java stubs/prices.json [port, 8089 by default as in res/xml/config.xml]
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class PriceServer {
	public static void main(String[] args) throws Exception {
		byte[] answer = Files.readAllBytes(Path.of(args[0]));
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/gostore/webcontent/function/GetjarPrice.jsp", exchange -> {
			String record = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println(exchange.getRequestURI().getQuery() + " record=" + record);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		System.out.println("price server on http://127.0.0.1:" + port);
	}
}
