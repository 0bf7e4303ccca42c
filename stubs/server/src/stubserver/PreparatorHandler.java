package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the preparator export the fragment generation imports into Room. It is made from the same
 * sample content as the content exports: data/content/release/output.json's objects, turned into the
 * preparator's entity lists, plus the section controls of data/preparator/control.json (the old format has
 * none), less the sections of data/preparator/left-out.json (screens only the activity generation serves).
 * GET /preparator/praha13.json returns {"entities": {...}} with the content row naming this address (another path
 * under /preparator/ is 404);
 * GET /config/remote_config.json returns data/config/remote_config.json. {@link #apply} merges a later
 * content diff (data/content/NAME.json) into the state, as the city publishing its next version.
 */
public final class PreparatorHandler {

	private static final Gson GSON = new Gson();
	private static final Map<String, Map<Long, JsonObject>> entities = new LinkedHashMap<>();
	private static File data;

	public static void register(StubServer s) {
		data = s.data;
		load();
		s.handle("/preparator/", ex -> {
			if (ex.getRequestURI().getPath().equals("/preparator/praha13.json")) StubServer.send(ex, 200, "application/json", export());
			else StubServer.send(ex, 404, "text/plain", "not found");
		});
		s.handle("/config/", ex -> s.sendFile(ex, new File(s.data, "config/"
				+ ex.getRequestURI().getPath().substring("/config/".length()))));
	}

	/** Rebuilds the state from the sample content. */
	public static synchronized void load() {
		entities.clear();
		for (String e : new String[] {"section", "item", "attribute", "control", "option", "date", "contactCard", "contact"}) {
			entities.put(e, new TreeMap<>());
		}
		apply("release/output");
		apply("detail/items");
		apply("maps/sections");
		apply("screens/sections");
		for (JsonElement c : read(new File(data, "preparator/control.json")).getAsJsonArray()) {
			entities.get("control").put(c.getAsJsonObject().get("controlGuid").getAsLong(), c.getAsJsonObject());
		}
		for (JsonElement o : read(new File(data, "preparator/option.json")).getAsJsonArray()) {
			entities.get("option").put(o.getAsJsonObject().get("guid").getAsLong(), o.getAsJsonObject());
		}
		for (JsonElement g : read(new File(data, "preparator/left-out.json")).getAsJsonArray()) {
			entities.get("section").remove(g.getAsLong());
		}
	}

	/** Merges a content export or diff: its objects are inserted or updated field by field, "deleted" removed. */
	public static synchronized void apply(String name) {
		JsonObject doc = read(new File(data, "content/" + name + ".json")).getAsJsonObject();
		for (JsonElement o : doc.getAsJsonArray("objects")) {
			JsonObject obj = o.getAsJsonObject();
			String entity = obj.get("entity").getAsString();
			JsonObject converted = convert(entity, obj.get("guid").getAsLong(), obj.getAsJsonObject("properties"));
			if (converted == null) continue;
			Map<Long, JsonObject> list = entities.get(name(entity));
			JsonObject row = list.computeIfAbsent(obj.get("guid").getAsLong(), g -> new JsonObject());
			converted.entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
			JsonObject p = obj.getAsJsonObject("properties");
			if ("Item".equals(entity) && (p.has("startDate") || p.has("endDate"))) {
				JsonObject date = new JsonObject();
				date.addProperty("guid", obj.get("guid").getAsLong());
				date.addProperty("itemGuid", obj.get("guid").getAsLong());
				date.add("startDate", date(p.get("startDate")));
				date.add("endDate", date(p.get("endDate")));
				entities.get("date").put(obj.get("guid").getAsLong(), date);
			}
			if ("Item".equals(entity) && p.has("itemContactCard")) {
				JsonObject card = entities.get("contactCard").computeIfAbsent(p.get("itemContactCard").getAsLong(), g -> new JsonObject());
				card.addProperty("guid", p.get("itemContactCard").getAsLong());
				card.addProperty("itemGuid", obj.get("guid").getAsLong());
			}
		}
		if (doc.has("deleted")) {
			for (JsonElement d : doc.getAsJsonArray("deleted")) {
				String entity = name(d.getAsJsonObject().get("entity").getAsString());
				if (entities.containsKey(entity)) {
					entities.get(entity).remove(d.getAsJsonObject().get("guid").getAsLong());
					if ("item".equals(entity)) entities.get("date").remove(d.getAsJsonObject().get("guid").getAsLong());
				}
			}
		}
	}

	private static String name(String entity) {
		return Character.toLowerCase(entity.charAt(0)) + entity.substring(1);
	}

	// The old entity's properties under the preparator's names; entities the preparator has not are skipped.
	private static JsonObject convert(String entity, long guid, JsonObject p) {
		JsonObject r = new JsonObject();
		r.addProperty("guid", guid);
		switch (entity) {
			case "Section":
				copy(p, r, "title", "title", "type", "type", "sortIndex", "sortIndex", "url", "url", "sectionSection", "parentGuid");
				if (!p.has("url") && !r.has("url")) r.addProperty("url", "cityguide://section?guid=" + guid);
				return r;
			case "Item":
				copy(p, r, "title", "title", "type", "type", "text", "text", "place", "place", "time", "time", "url", "url",
						"latitude", "latitude", "longitude", "longitude", "itemSection", "sectionGuid", "sortIndex", "order",
						"searchText", "keywords", "thumbnailPath", "thumbnailPath", "iconId", "iconId");
				if (p.has("releaseDate")) r.add("publishedAt", date(p.get("releaseDate")));
				return r;
			case "Attribute":
				copy(p, r, "type", "type", "text", "text", "url", "url", "value", "value", "path", "path",
						"sortIndex", "sortIndex", "attributeItem", "itemGuid");
				return r;
			case "ContactCard":
				copy(p, r, "title", "title", "text", "text");
				return r;
			case "Contact":
				copy(p, r, "title", "title", "value", "value", "type", "type", "contactContactCard", "contactCardGuid");
				return r;
			default:
				return null;
		}
	}

	private static void copy(JsonObject from, JsonObject to, String... names) {
		for (int i = 0; i < names.length; i += 2) {
			if (from.has(names[i])) to.add(names[i + 1], from.get(names[i]));
		}
	}

	// "@now±N(d|h)" as the content exports resolve it, written as the preparator's ISO date.
	private static JsonElement date(JsonElement d) {
		if (d == null || d.isJsonNull()) return null;
		long millis = Long.parseLong(ContentExports.resolveDates(d.toString()));
		return GSON.toJsonTree(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(millis)));
	}

	private static JsonElement read(File f) {
		try {
			return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(f + " unreadable", e);
		}
	}

	static synchronized String export() {
		JsonObject all = new JsonObject();
		entities.forEach((name, rows) -> {
			JsonArray a = new JsonArray();
			rows.values().forEach(a::add);
			all.add(name, a);
		});
		JsonObject content = new JsonObject();
		content.addProperty("updateContentUrl", StubServer.URL + "preparator/praha13.json");
		all.add("content", content);
		JsonObject doc = new JsonObject();
		doc.add("entities", all);
		return GSON.toJson(doc);
	}
}
