package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the city's ticket service (/mpp/api/): sign_in of the Ticketing Profi users in data/tickets/users.json
 * (a token per sign-in), the tickets and their categories from data/tickets/tickets.json for a signed-in user (Bearer
 * token), PUT tickets/{id} changing a ticket's state, category or text in memory; the surveys of data/tickets/surveys.json
 * and their answers (POST surveys/{id}/answer, every question answered), kept in memory.
 */
public final class TicketsHandler {

	public static final Map<String, List<JsonObject>> ANSWERS = new HashMap<>();
	static final Map<String, JsonObject> SESSIONS = new HashMap<>();
	private static JsonObject tickets;

	static void register(StubServer s) {
		s.handle("/mpp/api/sign_in", ex -> {
			JsonObject user = JsonParser.parseString(StubServer.body(ex)).getAsJsonObject().getAsJsonObject("user");
			for (JsonElement e : read(s, "users.json").getAsJsonArray()) {
				JsonObject u = e.getAsJsonObject();
				if (user != null && u.get("login").getAsString().equals(str(user, "login"))
						&& u.get("password").getAsString().equals(str(user, "password"))) {
					// A JWT-shaped token naming the user (the reservations stand-in reads its "email"), unsigned.
					String claims = "{\"email\": " + Json.quote(str(u, "email")) + ", \"sub\": " + Json.quote(str(u, "login"))
							+ ", \"jti\": " + Json.quote(UUID.randomUUID().toString()) + "}";
					Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
					String jwt = b64.encodeToString("{\"alg\": \"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
							+ b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".stub";
					JsonObject data = u.deepCopy();
					data.remove("password");
					synchronized (SESSIONS) {
						SESSIONS.put(jwt, data);
					}
					JsonObject res = new JsonObject();
					res.addProperty("jwt", jwt);
					res.add("data", data);
					StubServer.send(ex, 200, "application/json", res.toString());
					return;
				}
			}
			StubServer.send(ex, 401, "application/json", "{\"error\": \"Neplatné přihlašovací údaje\"}");
		});
		s.handle("/mpp/api/tickets", ex -> {
			if (user(ex) == null) {
				StubServer.send(ex, 401, "application/json", "{\"error\": \"Nepřihlášený uživatel\"}");
				return;
			}
			String id = ex.getRequestURI().getPath().substring("/mpp/api/tickets".length()).replace("/", "");
			synchronized (TicketsHandler.class) {
				if (tickets == null) tickets = read(s, "tickets.json").getAsJsonObject();
				if (id.isEmpty()) {
					StubServer.send(ex, 200, "application/json", "{\"body\": " + tickets + "}");
					return;
				}
				for (JsonElement e : tickets.getAsJsonArray("tickets_list")) {
					JsonObject t = e.getAsJsonObject();
					if (!t.get("id").getAsString().equals(id)) continue;
					if ("PUT".equals(ex.getRequestMethod())) {
						JsonObject draft = JsonParser.parseString(StubServer.body(ex)).getAsJsonObject();
						for (String k : new String[]{"status", "category_id", "text"}) {
							if (draft.has(k) && !draft.get(k).isJsonNull()) t.add(k, draft.get(k));
						}
					}
					StubServer.send(ex, 200, "application/json", "{\"body\": {\"ticket\": " + t + "}}");
					return;
				}
			}
			StubServer.send(ex, 404, "application/json", "{\"error\": \"Tiket nenalezen\"}");
		});
		s.handle("/mpp/api/surveys", ex -> {
			String[] path = ex.getRequestURI().getPath().substring("/mpp/api/surveys".length()).split("/");
			JsonArray surveys = read(s, "surveys.json").getAsJsonArray();
			if (path.length < 3) {
				StubServer.send(ex, 200, "application/json", "{\"body\": {\"list\": " + surveys + "}}");
				return;
			}
			for (JsonElement e : surveys) {
				JsonObject survey = e.getAsJsonObject();
				if (!survey.get("id").getAsString().equals(path[1]) || !"answer".equals(path[2])) continue;
				Map<String, String> answers = new HashMap<>();
				for (JsonElement a : JsonParser.parseString(StubServer.body(ex)).getAsJsonArray()) {
					answers.put(str(a.getAsJsonObject(), "question_id"), str(a.getAsJsonObject(), "answer"));
				}
				for (JsonElement q : survey.getAsJsonArray("questions")) {
					String answer = answers.get(q.getAsJsonObject().get("id").getAsString());
					if (answer == null || answer.isBlank()) {
						StubServer.send(ex, 400, "application/json", "{\"error\": \"Odpovězte na všechny otázky\"}");
						return;
					}
				}
				synchronized (ANSWERS) {
					ANSWERS.computeIfAbsent(path[1], k -> new ArrayList<>()).add(new Gson().toJsonTree(answers).getAsJsonObject());
				}
				StubServer.send(ex, 200, "application/json", "{}");
				return;
			}
			StubServer.send(ex, 404, "application/json", "{\"error\": \"Anketa nenalezena\"}");
		});
	}

	/** The signed-in Ticketing Profi user of the request's Bearer token, or null. */
	static JsonObject user(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		synchronized (SESSIONS) {
			return auth == null ? null : SESSIONS.get(auth.replace("Bearer ", ""));
		}
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static JsonElement read(StubServer s, String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(s.data, "tickets/" + name).toPath()), StandardCharsets.UTF_8));
	}
}
