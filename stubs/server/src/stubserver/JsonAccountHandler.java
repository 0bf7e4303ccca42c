package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The city's user accounts as the fragment generation's JSON service asks for them (/json/login, /json/register,
 * multipart fields): the same users as {@link AccountHandler}; answers the user's e-mail, names and phone. A wrong
 * password is 401, a taken or missing e-mail or missing field 406; the phone may be empty.
 */
public final class JsonAccountHandler {

	static void register(StubServer s) {
		s.handle("/json/register", ex -> {
			Map<String, String> q = multipart(ex);
			String email = q.getOrDefault("email", "").trim().toLowerCase();
			synchronized (AccountHandler.USERS) {
				for (String k : new String[]{"password", "firstname", "surname"}) {
					if (q.getOrDefault(k, "").isBlank()) email = "";
				}
				if (email.isEmpty() || AccountHandler.USERS.containsKey(email)) {
					StubServer.send(ex, 406, "text/plain", "E-mail je již registrován nebo chybí údaje");
					return;
				}
				q.put("email", email);
				q.put("token", UUID.randomUUID().toString());
				AccountHandler.USERS.put(email, q);
			}
			StubServer.send(ex, 200, "application/json", user(q));
		});
		s.handle("/json/login", ex -> {
			Map<String, String> q = multipart(ex);
			Map<String, String> user = AccountHandler.check(q.get("email"), q.get("password"));
			if (user == null) {
				StubServer.send(ex, 401, "text/plain", "Nesprávný e-mail nebo heslo");
				return;
			}
			StubServer.send(ex, 200, "application/json", user(user));
		});
	}

	private static String user(Map<String, String> u) {
		return "{\"email\": " + Json.quote(u.get("email")) + ", \"firstname\": " + Json.quote(u.get("firstname"))
				+ ", \"surname\": " + Json.quote(u.get("surname")) + ", \"phone\": " + Json.quote(u.get("phone")) + "}";
	}

	/** The text fields of a multipart/form-data body. */
	private static Map<String, String> multipart(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = StubServer.body(ex);
		if (type == null || !type.contains("boundary=")) return m;
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int name = part.indexOf("name=\"");
			int start = part.indexOf("\r\n\r\n");
			if (name < 0 || start < 0) continue;
			String value = part.substring(start + 4);
			m.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
		}
		return m;
	}
}
