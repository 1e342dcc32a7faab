// Stand-in for the content server that GlobalVar names (content.server.example), which can't be
// had here: it answers the splash check (checkloginbaby.php), the registration (loginbaby.php)
// and the video list (DATA/BABY/xml/STEP1.xml) on 127.0.0.1. Registrations live in memory; the
// valid product numbers are listed in stubs/serials.txt and the video list is the file under
// stubs/DATA/ at the same path.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ContentServer {
	private static final Path ROOT = Paths.get("stubs");

	private final HttpServer m_server;
	// phone number -> { user_id, serial_number }
	private final Map<String, String[]> m_users = new HashMap<String, String[]>();
	// the valid product numbers, read once from stubs/serials.txt
	private final Set<String> m_validSerials;

	/** Starts the server on 127.0.0.1 at the given port, 0 for any free one. */
	public ContentServer(int port) throws IOException {
		m_validSerials = new HashSet<String>(Files.readAllLines(ROOT.resolve("serials.txt"), StandardCharsets.UTF_8));
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	/** The address that GlobalVar's URLs are pointed at, e.g. http://127.0.0.1:8080 */
	public String baseUrl() {
		return "http://127.0.0.1:" + m_server.getAddress().getPort();
	}

	public void stop() {
		m_server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] reply;
		try {
			if (path.equals("/checkloginbaby.php")) {
				reply = check(form(ex).get("phone_number"));
			} else if (path.equals("/loginbaby.php")) {
				Map<String, String> form = form(ex);
				reply = register(form.get("phone_number"), form.get("serial_number"));
			} else if (path.equals("/DATA/BABY/xml/STEP1.xml")) {
				reply = Files.readAllBytes(ROOT.resolve("DATA/BABY/xml/STEP1.xml"));
			} else {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
		} catch (Exception e) {
			reply = result(99, null, null);
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, reply.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(reply);
		}
	}

	private synchronized byte[] check(String phone) {
		String[] user = m_users.get(phone);
		return user == null ? result(1, null, null) : result(0, user[0], user[1]);
	}

	private synchronized byte[] register(String phone, String serial) {
		if (phone == null || phone.isEmpty() || serial == null || serial.isEmpty())
			return result(1, null, null);
		if (m_users.containsKey(phone))
			return result(2, null, null);
		for (String[] user : m_users.values())
			if (user[1].equals(serial))
				return result(3, null, null);
		if (!m_validSerials.contains(serial))
			return result(4, null, null);
		String userId = String.valueOf(m_users.size() + 1);
		m_users.put(phone, new String[] { userId, serial });
		return result(0, userId, serial);
	}

	// The app reads ver, result, serial_number and user_id in that order, each with a text.
	private static byte[] result(int result, String userId, String serial) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<login><ver>1.0</ver><result>" + result
				+ "</result><serial_number>" + (serial == null ? "-" : serial)
				+ "</serial_number><user_id>" + (userId == null ? "-" : userId)
				+ "</user_id></login>\n").getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}
}
