/*
 * Stand-in, not part of the SDK: starts the local servers that play the outside services the code
 * talks to (the hub server, the InstallCube gateway, the ad-agent server). The host names in the
 * code reach 127.0.0.1 through stubs/hosts (-Djdk.net.hosts.file); HTTPS uses the key store that
 * the build makes with keytool, which is also the client's trust store (-Djavax.net.ssl.trustStore).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {
	private static final int[] HTTP_PORTS = {80};
	private static final int[] HTTPS_PORTS = {443, 8443, 7443};
	private static final List<HttpServer> servers = new ArrayList<HttpServer>();

	private StubServers() {
	}

	/** Starts every stand-in server once; later calls do nothing. */
	public static synchronized void start() {
		if (!servers.isEmpty()) {
			return;
		}
		try {
			// The address the host names resolve to (127.0.0.1 by stubs/hosts).
			InetAddress address = InetAddress.getByName("service.example");
			for (int port : HTTP_PORTS) {
				servers.add(HttpServer.create(new InetSocketAddress(address, port), 50));
			}
			SSLContext ssl = sslContext();
			for (int port : HTTPS_PORTS) {
				HttpsServer https = HttpsServer.create(new InetSocketAddress(address, port), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				servers.add(https);
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in servers cannot start (ports 80/443/8443/7443 need root)", e);
		}
		for (HttpServer server : servers) {
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		// Each stand-in registers the paths it serves (one line each).
		InstallCubeGateway.install();
		AdAgentServer.install();
		HubServer.install();
	}

	/** Serves path (a prefix) with handler on every stand-in server. */
	public static synchronized void route(String path, HttpHandler handler) {
		start();
		for (HttpServer server : servers) {
			server.createContext(path, handler);
		}
	}

	private static SSLContext sslContext() throws Exception {
		String file = System.getProperty("javax.net.ssl.trustStore");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	/** The request body as text (UTF-8). */
	public static String body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Sends status and body and closes the exchange. */
	public static void reply(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
