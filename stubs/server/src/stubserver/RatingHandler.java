package stubserver;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the rating service (/rating/): add_rating (form guid, rating 1-5, description) keeps each rating of
 * an item in memory; get_ratings_info answers the average and count, get_ratings the newest ratings with comments.
 */
public final class RatingHandler {

	public static final Map<String, List<String[]>> RATINGS = new HashMap<>();

	static void register(StubServer s) {
		registerMp(s);
		s.handle("/rating/", ex -> {
			Map<String, String> q = StubServer.query(ex);
			String path = ex.getRequestURI().getPath().substring("/rating/".length());
			String guid = q.getOrDefault("guid", "");
			List<String[]> list;
			synchronized (RATINGS) {
				list = new ArrayList<>(RATINGS.getOrDefault(guid, new ArrayList<>()));
			}
			switch (path) {
				case "add_rating": {
					int rating;
					try {
						rating = Integer.parseInt(q.getOrDefault("rating", ""));
					} catch (NumberFormatException e) {
						rating = 0;
					}
					if (guid.isEmpty() || rating < 1 || rating > 5 || !"POST".equals(ex.getRequestMethod())) {
						StubServer.send(ex, 400, "text/plain", "guid and a rating 1-5 expected");
						return;
					}
					synchronized (RATINGS) {
						RATINGS.computeIfAbsent(guid, k -> new ArrayList<>()).add(0,
								new String[]{String.valueOf(rating), q.getOrDefault("description", ""), Instant.now().toString()});
					}
					StubServer.send(ex, 200, "text/plain", "OK");
					return;
				}
				case "get_ratings_info": {
					double sum = 0;
					for (String[] r : list) sum += Integer.parseInt(r[0]);
					String avg = list.isEmpty() ? "0" : String.valueOf(sum / list.size());
					StubServer.send(ex, 200, "application/json", "{\"rating\":" + avg + ",\"count\":" + list.size() + "}");
					return;
				}
				case "get_ratings": {
					int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
					StringBuilder b = new StringBuilder("[");
					for (int i = 0; i < Math.min(limit, list.size()); i++) {
						String[] r = list.get(i);
						b.append(i > 0 ? "," : "").append("{\"rating\":").append(r[0]).append(",\"description\":")
								.append(Json.quote(r[1])).append(",\"created\":").append(Json.quote(r[2])).append('}');
					}
					StubServer.send(ex, 200, "application/json", b.append(']').toString());
					return;
				}
				default:
					StubServer.send(ex, 404, "text/plain", "not found");
			}
		});
	}

	/** The marketplace's item rating (/mp/item/rate): a signed-in user's JSON {itemId, rating 1-5}, kept per item. */
	public static final Map<Long, List<Integer>> MP_RATINGS = new HashMap<>();

	private static void registerMp(StubServer s) {
		s.handle("/mp/item/rate", ex -> {
			String body = StubServer.body(ex);
			java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"itemId\"\\s*:\\s*(\\d+)").matcher(body);
			java.util.regex.Matcher rating = java.util.regex.Pattern.compile("\"rating\"\\s*:\\s*(\\d+)").matcher(body);
			if (ex.getRequestHeaders().getFirst("Authorization") == null) {
				StubServer.send(ex, 401, "text/plain", "sign-in expected");
			} else if (!id.find() || !rating.find() || Integer.parseInt(rating.group(1)) < 1 || Integer.parseInt(rating.group(1)) > 5) {
				StubServer.send(ex, 400, "text/plain", "itemId and a rating 1-5 expected");
			} else {
				synchronized (MP_RATINGS) {
					MP_RATINGS.computeIfAbsent(Long.parseLong(id.group(1)), k -> new ArrayList<>()).add(Integer.parseInt(rating.group(1)));
				}
				StubServer.send(ex, 200, "application/json", "{}");
			}
		});
	}
}
