/*
 * Stand-in server for the four placeholder hosts the app names, run on this machine (no real
 * server can be had). The Host header tells the requests apart:
 * - stats.example/statistics/ stores the form field "json" and answers "ok feedback.example";
 * - stats.example/stat/*.php stores the form fields API and Param and answers {"rsp":1};
 * - files.example serves the files of the folder it is given: the update's version file
 *   upload/file_manager_version.php (version code, apk URL, description; written by whoever sets
 *   up the folder) and the apk it names;
 * - feedback.example stores the Base64-decoded content, email and qq and answers 1;
 * - token.example issues the token "<qsdInfo>@<message>" for the form field sid.
 * The app's URLs stay as written: the JVM setting -Djdk.net.hosts.file=stubs/hosts maps the hosts
 * to 127.0.0.1, and this listens there on port 80:
 *   java -cp target/classes example.hosts.HostsServer [port=80] [folder=.]
 */
package example.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HostsServer implements HttpHandler {

	private final HttpServer server;
	private final File folder;
	private final List<String> statistics = new CopyOnWriteArrayList<String>();
	private final List<String[]> statRecords = new CopyOnWriteArrayList<String[]>();
	private final List<String[]> feedback = new CopyOnWriteArrayList<String[]>();
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	private HostsServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static HostsServer start(int port, File folder) throws IOException {
		return new HostsServer(port, folder);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File folder = new File(args.length > 1 ? args[1] : ".");
		start(port, folder);
		System.out.println("Serving stats/files/feedback/token.example on port " + port + " from " + folder.getAbsolutePath());
	}

	public void stop() {
		server.stop(0);
	}

	/** The "json" fields posted to /statistics/. */
	public List<String> getStatistics() {
		return statistics;
	}

	/** The {API, Param} pairs posted to /stat/. */
	public List<String[]> getStatRecords() {
		return statRecords;
	}

	/** The decoded {content, email, qq} of each feedback. */
	public List<String[]> getFeedback() {
		return feedback;
	}

	/** The reply issued for each sid. */
	public Map<String, String> getTokens() {
		return tokens;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		byte[] reply;
		if (host.equals("stats.example") && path.startsWith("/statistics/")) {
			statistics.add(fields(body, true).get("json"));
			reply = "ok feedback.example".getBytes(StandardCharsets.UTF_8);
		} else if (host.equals("stats.example") && path.startsWith("/stat/")) {
			Map<String, String> form = fields(body, true);
			statRecords.add(new String[] { form.get("API"), form.get("Param") });
			reply = "{\"rsp\":1}".getBytes(StandardCharsets.UTF_8);
		} else if (host.equals("files.example") && new File(folder, path).isFile()) {
			reply = Files.readAllBytes(new File(folder, path).toPath());
		} else if (host.equals("feedback.example")) {
			// the body is not URL-encoded: a '+' of the Base64 stays a '+'
			Map<String, String> form = fields(body, false);
			feedback.add(new String[] { decode(form.get("feedbackcontent")), decode(form.get("email")), decode(form.get("qq")) });
			reply = "1".getBytes(StandardCharsets.UTF_8);
		} else if (host.equals("token.example")) {
			String sid = fields(body, true).get("sid");
			String token = tokens.computeIfAbsent(sid, s -> UUID.randomUUID() + "@" + UUID.randomUUID());
			reply = token.getBytes(StandardCharsets.UTF_8);
		} else {
			status = 404;
			reply = "not found".getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static Map<String, String> fields(String body, boolean urlEncoded) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			String value = nameValue.length > 1 ? nameValue[1] : "";
			fields.put(nameValue[0], urlEncoded ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
		}
		return fields;
	}

	private static String decode(String base64) {
		return base64 == null ? null : new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
	}
}
