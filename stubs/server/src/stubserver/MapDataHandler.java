package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the live bus positions and the install reward, answered as importer documents (README):
 * /bus_positions (sectionGuid, buses[], icons[]): the buses of the asked lines as items of the section, two per
 * line on its route (data/maps/bus_routes.txt), a step further on every request; a line the data lacks is a notice
 * item (icon 8999). /promo?userId= (over TLS): the reward item of data/promo/reward.json with a code made for the user.
 */
final class MapDataHandler {

	private static final Map<String, Integer> steps = new HashMap<>();

	static void register(StubServer s) {
		s.handle("/bus_positions", ex -> {
			Map<String, List<String>> q = form(ex);
			long section = Long.parseLong(first(q, "sectionGuid"));
			List<String> buses = q.getOrDefault("buses[]", new ArrayList<>());
			List<String> icons = q.getOrDefault("icons[]", new ArrayList<>());
			Map<String, String[]> routes = new HashMap<>();
			for (String row : lines(s, "maps/bus_routes.txt")) {
				String[] f = row.split(";");
				routes.put(f[0], f);
			}
			int step;
			synchronized (steps) {
				step = steps.merge(String.valueOf(section), 1, Integer::sum);
			}
			StringBuilder rows = new StringBuilder();
			for (int i = 0; i < buses.size(); i++) {
				String[] route = routes.get(buses.get(i));
				String icon = i < icons.size() ? icons.get(i) : "9000";
				for (int bus = 0; route != null && bus < 2; bus++) {
					double[] at = along(route[2].split(" "), (step * 0.08 + bus * 0.5) % 1.0);
					item(rows, 700_000_000L + section * 100 + i * 10 + bus, section, "Linka " + route[0], "Směr " + route[1], icon, at);
				}
				if (route == null) {
					double[] at = along(lines(s, "maps/bus_routes.txt").get(0).split(";")[2].split(" "), 0);
					item(rows, 700_000_000L + section * 100 + i * 10, section, "Linka " + buses.get(i), "Linka nyní nejede", "8999", at);
				}
			}
			StubServer.send(ex, 200, "application/json", "{\"objects\": [" + rows + "]}");
		});
		s.handle("/promo", ex -> {
			String user = first(form(ex), "userId");
			if (user == null || user.isEmpty()) {
				StubServer.send(ex, 400, "text/plain", "no user");
				return;
			}
			String code = "P13-" + Integer.toHexString(user.hashCode() & 0xFFFFF).toUpperCase();
			String doc = new String(Files.readAllBytes(new File(s.data, "promo/reward.json").toPath()), StandardCharsets.UTF_8);
			StubServer.send(ex, 200, "application/json", ContentExports.resolveDates(doc).replace("@code", code));
		});
	}

	private static void item(StringBuilder rows, long guid, long section, String title, String text, String icon, double[] at) {
		rows.append(rows.length() == 0 ? "" : ",\n").append("{\"entity\": \"Item\", \"guid\": ").append(guid)
				.append(", \"properties\": {\"title\": ").append(Json.quote(title)).append(", \"text\": ").append(Json.quote(text))
				.append(", \"iconId\": ").append(Integer.parseInt(icon)).append(", \"latitude\": ").append((float) at[0])
				.append(", \"longitude\": ").append((float) at[1]).append(", \"itemSection\": ").append(section).append("}}");
	}

	/** The point at the given fraction of the route's length. */
	private static double[] along(String[] points, double fraction) {
		double[][] p = new double[points.length][];
		double total = 0;
		for (int i = 0; i < points.length; i++) {
			String[] ll = points[i].split(",");
			p[i] = new double[]{Double.parseDouble(ll[0]), Double.parseDouble(ll[1])};
			if (i > 0) total += Math.hypot(p[i][0] - p[i - 1][0], p[i][1] - p[i - 1][1]);
		}
		double left = total * fraction;
		for (int i = 1; i < p.length; i++) {
			double d = Math.hypot(p[i][0] - p[i - 1][0], p[i][1] - p[i - 1][1]);
			if (left <= d) {
				return new double[]{p[i - 1][0] + (p[i][0] - p[i - 1][0]) * left / d, p[i - 1][1] + (p[i][1] - p[i - 1][1]) * left / d};
			}
			left -= d;
		}
		return p[p.length - 1];
	}

	private static List<String> lines(StubServer s, String name) throws IOException {
		List<String> rows = new ArrayList<>();
		for (String row : Files.readAllLines(new File(s.data, name).toPath(), StandardCharsets.UTF_8)) {
			if (!row.startsWith("#") && !row.trim().isEmpty()) rows.add(row);
		}
		return rows;
	}

	/** Query and form fields, keeping repeated names (buses[], icons[]). */
	private static Map<String, List<String>> form(HttpExchange ex) throws IOException {
		Map<String, List<String>> m = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		String body = "POST".equals(ex.getRequestMethod()) ? StubServer.body(ex) : "";
		for (String p : ((q == null ? "" : q) + "&" + body).split("&")) {
			if (p.isEmpty()) continue;
			int i = p.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8);
			m.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static String first(Map<String, List<String>> q, String key) {
		List<String> v = q.get(key);
		return v == null ? null : v.get(0);
	}
}
