package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The city's user accounts (stand-in): registration and log-in, users kept in memory. Both answer the user's fields
 * as the Content row the importer writes; a wrong password is 401 (UNAUTHORIZED), a taken e-mail 406 (NOT_ACCEPTABLE).
 */
public final class AccountHandler {

	static final Map<String, Map<String, String>> USERS = new LinkedHashMap<>();

	public static void register(StubServer s) {
		s.handle("/api/register", ex -> {
			Map<String, String> q = StubServer.query(ex);
			String email = q.getOrDefault("email", "").trim().toLowerCase();
			synchronized (USERS) {
				if (email.isEmpty() || USERS.containsKey(email)) {
					StubServer.send(ex, 406, "text/plain", "e-mail already registered");
					return;
				}
				q.put("email", email);
				q.put("token", UUID.randomUUID().toString());
				USERS.put(email, q);
			}
			StubServer.send(ex, 200, "application/json", content(q));
		});
		s.handle("/api/login", ex -> {
			Map<String, String> q = StubServer.query(ex);
			Map<String, String> user = check(q.get("email"), q.get("password"));
			if (user == null) {
				StubServer.send(ex, 401, "text/plain", "wrong e-mail or password");
				return;
			}
			StubServer.send(ex, 200, "application/json", content(user));
		});
	}

	/** The user with this e-mail and password, or null. */
	static Map<String, String> check(String email, String password) {
		synchronized (USERS) {
			Map<String, String> user = email == null ? null : USERS.get(email.trim().toLowerCase());
			return user != null && user.get("password").equals(password) ? user : null;
		}
	}

	static Map<String, String> byToken(String token) {
		synchronized (USERS) {
			for (Map<String, String> user : USERS.values()) {
				if (user.get("token").equals(token)) return user;
			}
			return null;
		}
	}

	private static String content(Map<String, String> u) {
		String[][] fields = {{"userToken", "token"}, {"userEmail", "email"}, {"userPassword", "password"},
				{"userFirstName", "firstname"}, {"userLastName", "surname"}, {"userPhoneNumber", "phone"},
				{"userStreet", "street"}, {"userHouseNumber", "houseNumber"},
				{"userLandRegistryNumber", "landRegistryNumber"}, {"userCity", "city"}, {"userZip", "zip"}};
		StringBuilder p = new StringBuilder();
		for (String[] f : fields) {
			p.append(p.length() == 0 ? "" : ", ").append(Json.quote(f[0])).append(": ").append(Json.quote(u.get(f[1])));
		}
		return "{\"objects\": [{\"entity\": \"Content\", \"guid\": 1, \"timestamp\": " + System.currentTimeMillis()
				+ ", \"properties\": {" + p + "}}]}";
	}
}
