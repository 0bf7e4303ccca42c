package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the marketplace (/mp/): a section (slug) is data/marketplace/SLUG.json with its items, what users may do
 * and the categories; GET items?slug= lists them, items/user?slug= the items the requesting user (Bearer id) added,
 * POST item adds an item (a title and a known category needed) with a new id, kept in memory.
 */
public final class MarketplaceHandler {

	public static final Map<String, JsonObject> SECTIONS = new HashMap<>();

	static void register(StubServer s) {
		s.handle("/mp/", ex -> {
			String path = ex.getRequestURI().getPath().substring("/mp/".length());
			String creator = ex.getRequestHeaders().getFirst("Authorization");
			synchronized (SECTIONS) {
				if (path.equals("item") && "POST".equals(ex.getRequestMethod())) {
					JsonObject item = JsonParser.parseString(StubServer.body(ex)).getAsJsonObject();
					JsonObject section = item.has("slug") ? section(s, item.get("slug").getAsString()) : null;
					if (section == null || !item.has("title") || !categoryIds(section).contains(item.has("category") ? item.get("category").getAsString() : "")) {
						StubServer.send(ex, 400, "text/plain", "Vyplňte název a kategorii");
						return;
					}
					JsonArray items = section.getAsJsonArray("items");
					long id = 1;
					for (JsonElement e : items) id = Math.max(id, e.getAsJsonObject().get("id").getAsLong() + 1);
					item.addProperty("id", id);
					if (creator != null) item.addProperty("creator", creator);
					items.add(item);
					StubServer.send(ex, 200, "application/json", "{\"item\": " + item + "}");
					return;
				}
				JsonObject section = section(s, StubServer.query(ex).getOrDefault("slug", ""));
				if (section == null || !(path.equals("items") || path.equals("items/user"))) {
					StubServer.send(ex, 404, "text/plain", "not found");
					return;
				}
				JsonObject res = section.deepCopy();
				if (path.equals("items/user")) {
					JsonArray own = new JsonArray();
					for (JsonElement e : section.getAsJsonArray("items")) {
						JsonElement c = e.getAsJsonObject().get("creator");
						if (c != null && c.getAsString().equals(creator)) own.add(e);
					}
					res.add("items", own);
				}
				StubServer.send(ex, 200, "application/json", res.toString());
			}
		});
	}

	private static JsonObject section(StubServer s, String slug) throws IOException {
		if (!SECTIONS.containsKey(slug)) {
			File f = new File(s.data, "marketplace/" + slug + ".json");
			if (!slug.matches("[a-z0-9_-]+") || !f.isFile()) return null;
			SECTIONS.put(slug, JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
		}
		return SECTIONS.get(slug);
	}

	private static java.util.Set<String> categoryIds(JsonObject section) {
		java.util.Set<String> ids = new java.util.HashSet<>();
		for (JsonElement c : section.getAsJsonObject("filter_conf").getAsJsonArray("categories")) ids.add(c.getAsJsonObject().get("id").getAsString());
		return ids;
	}
}
