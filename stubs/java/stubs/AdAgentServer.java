/*
 * Stand-in for the ad-agent server (an outside ad service, not rebuilt). popup.adagent.example
 * takes the install report at /xml/install.asp (GET with UDID, APPID, COUNTRY, MODELNAME),
 * records it and answers a small XML receipt numbering it (or 503 while a test makes it refuse).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdAgentServer {
	/** Tests set it to make the server refuse every report (HTTP 503). */
	public static volatile boolean refuse = false;
	/** Every report sent to it, refused ones too, as its query fields, in order. */
	public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private AdAgentServer() {
	}

	public static void install() {
		StubServers.route("/xml/", AdAgentServer::handle);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (!"popup.adagent.example".equals(host) || !exchange.getRequestURI().getPath().equals("/xml/install.asp")
				|| !exchange.getRequestMethod().equals("GET")) {
			StubServers.reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		boolean refused = refuse;
		Map<String, String> report = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			report.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		int number;
		synchronized (reports) {
			reports.add(report);
			number = reports.size();
		}
		if (refused) {
			StubServers.reply(exchange, 503, "text/plain", new byte[0]);
			return;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RESULT><CODE>0</CODE><INSTALL>" + number + "</INSTALL></RESULT>";
		StubServers.reply(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}
}
