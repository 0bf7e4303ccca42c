package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the editor service (/editor/) users add their own items to: POST items?parent_section= keeps the
 * JSON item (its "creator" and "title") under a new id; GET items?parent_section=&creator= lists that user's items;
 * PUT items/{id}?creator= renames an item of that creator (else 403 or 404); DELETE items/{id}?creator= removes one,
 * answering errorCode 200, else 403 or 404.
 */
public final class EditorHandler {

	public static final Map<Integer, String[]> ITEMS = new LinkedHashMap<>();
	private static int nextId = 1;

	static void register(StubServer s) {
		s.handle("/editor/items", ex -> {
			Map<String, String> q = StubServer.query(ex);
			String rest = ex.getRequestURI().getPath().substring("/editor/items".length());
			String creator = q.getOrDefault("creator", "");
			synchronized (ITEMS) {
				switch (ex.getRequestMethod()) {
					case "POST": {
						String body = StubServer.body(ex);
						int id = nextId++;
						ITEMS.put(id, new String[]{field(body, "creator"), field(body, "title"), q.getOrDefault("parent_section", "")});
						StubServer.send(ex, 200, "application/json", "{\"errorCode\":200,\"id\":" + id + "}");
						return;
					}
					case "GET": {
						StringBuilder b = new StringBuilder("{\"items\":[");
						boolean first = true;
						for (Map.Entry<Integer, String[]> e : ITEMS.entrySet()) {
							String[] it = e.getValue();
							if (!it[0].equals(creator) || !it[2].equals(q.getOrDefault("parent_section", ""))) continue;
							b.append(first ? "" : ",").append("{\"id\":").append(e.getKey()).append(",\"creator\":")
									.append(Json.quote(it[0])).append(",\"title\":").append(Json.quote(it[1])).append('}');
							first = false;
						}
						StubServer.send(ex, 200, "application/json", b.append("]}").toString());
						return;
					}
					case "PUT": {
						Integer id = rest.matches("/\\d+") ? Integer.valueOf(rest.substring(1)) : null;
						String[] it = id == null ? null : ITEMS.get(id);
						int code = it == null ? 404 : !it[0].equals(creator) ? 403 : 200;
						if (code == 200) it[1] = field(StubServer.body(ex), "title");
						StubServer.send(ex, code, "application/json", "{\"errorCode\":" + code + "}");
						return;
					}
					case "DELETE": {
						Integer id = rest.matches("/\\d+") ? Integer.valueOf(rest.substring(1)) : null;
						String[] it = id == null ? null : ITEMS.get(id);
						int code = it == null ? 404 : !it[0].equals(creator) ? 403 : 200;
						if (code == 200) ITEMS.remove(id);
						StubServer.send(ex, 200, "application/json", "{\"errorCode\":" + code + "}");
						return;
					}
					default:
						StubServer.send(ex, 405, "text/plain", "method not allowed");
				}
			}
		});
	}

	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}
}
