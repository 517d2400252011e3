/*
 * Stand-in for the InstallCube gateway (an outside reward service, not rebuilt). It answers
 * IdentifyPoint's two calls on the hosts getOpenAPI_URL names (gw.example:8443, and
 * test-gw.example:7443 in test mode), each keeping its own joins in memory: a check of a service
 * with a running event answers 0 until that service has joined, then 4000; a join answers 0 once,
 * then 4000; a service it does not know answers 3001. Answers for 1005 say MSGVIEW YES (the client
 * asks consent, showing NOTIMSG), the others NO. Every answer is the XML IdentifyPoint reads.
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InstallCubeGateway {
	/** Tests set it to make the gateway refuse every call (HTTP 503). */
	public static volatile boolean refuse = false;
	/** The form fields of every call answered, in order. */
	public static final List<Map<String, String>> posted = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** Services with a running event. */
	private static final Set<String> SERVICES = Set.of("1001", "1002", "1003", "1004", "1005");
	/** Services whose event asks the player's consent before joining. */
	private static final Set<String> CONSENT = Set.of("1005");
	/** "host service_id" of each service that has joined. */
	private static final Set<String> joined = ConcurrentHashMap.newKeySet();

	private InstallCubeGateway() {
	}

	public static void install() {
		StubServers.route("/evneLixAPI/", InstallCubeGateway::handle);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		String path = exchange.getRequestURI().getPath();
		boolean check = path.equals("/evneLixAPI/serviceIdentifyPoint.action");
		boolean join = path.equals("/evneLixAPI/ServiceIdentifyPointUpdate.action");
		if (!("gw.example:8443".equals(host) || "test-gw.example:7443".equals(host))
				|| !(check || join) || !exchange.getRequestMethod().equals("POST")) {
			StubServers.reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		if (refuse) {
			StubServers.reply(exchange, 503, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : StubServers.body(exchange).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		posted.add(form);

		String service = form.get("service_id");
		String code;
		String message;
		if (!SERVICES.contains(service)) {
			code = "3001";
			message = "No event is running for this service.";
		} else if (joined.contains(host + " " + service)) {
			code = "4000";
			message = "This service has already joined.";
		} else {
			if (join) {
				joined.add(host + " " + service);
			}
			code = "0";
			message = "OK";
		}
		String reward = join && code.equals("0") && form.containsKey("promotion_id") ? "promotion " + form.get("promotion_id") : "";
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RESULT><RESULT_CODE>" + code + "</RESULT_CODE><RESULT_message>" + message
				+ "</RESULT_message><MSGVIEW>" + (CONSENT.contains(service) ? "YES" : "NO")
				+ "</MSGVIEW><NOTIMSG>Send this device's details to the service?</NOTIMSG><REWARD>" + reward + "</REWARD></RESULT>";
		StubServers.reply(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}
}
