/*
 * Stand-in for the station's feed server, which can't be had here: serves the sample feed in this
 * folder on this machine with the JDK's HTTP server, after a network's delay. The start and the
 * tests run it.
 */
package feed;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

public final class FeedServer {
	/** When set, every request is answered with 500, as by a server in trouble. */
	public static volatile boolean failing;

	private static HttpServer server;

	private FeedServer() {
	}

	/** Serves stubs/feed on localhost, on the port of the config's URL. */
	public static synchronized void serve(String configUrl) throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", new URL(configUrl).getPort()), 0);
		} catch (BindException e) {
			return; // served already, by another class loader of this JVM
		}
		server.createContext("/", exchange -> {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			File file = new File("stubs/feed", exchange.getRequestURI().getPath());
			if (failing || !file.isFile()) {
				exchange.sendResponseHeaders(failing ? 500 : 404, -1);
			} else {
				String type = URLConnection.guessContentTypeFromName(file.getName());
				exchange.getResponseHeaders().set("Content-Type", type == null ? "application/json" : type);
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}
}
