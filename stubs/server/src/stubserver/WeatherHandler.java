package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the weather service (current weather and daily forecast, OpenWeatherMap's JSON shape as
 * weatherlib's WeatherDataJSONParser reads it). The weather is computed from the asked point and day (a seasonal
 * curve plus a variation seeded by place and day), in the asked units; the place is the nearest one in
 * data/weather/places.txt.
 */
final class WeatherHandler {

	private static final int[] CODES = {800, 801, 802, 803, 804, 500, 501, 300, 211, 600, 701};

	static void register(StubServer s) {
		s.handle("/data/2.5/", ex -> {
			Map<String, String> q = StubServer.query(ex);
			String path = ex.getRequestURI().getPath();
			// Unlike OpenWeatherMap, which answers 401 without a valid appid key, this stub never
			// reads appid; its only check is that lat and lon are present.
			if (!q.containsKey("lat") || !q.containsKey("lon")) {
				StubServer.send(ex, 400, "application/json", "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}");
				return;
			}
			double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
			String units = q.getOrDefault("units", "standard");
			String name = nearestPlace(s.data, lat, lon);
			long now = System.currentTimeMillis() / 1000;
			if (path.endsWith("/weather")) {
				// OpenWeatherMap's answer also carries humidity, pressure and wind, and each
				// weather entry a main, description and icon; this stub sends only the temperature
				// and a condition id.
				StubServer.send(ex, 200, "application/json", String.format(Locale.ROOT,
						"{\"coord\":{\"lat\":%.4f,\"lon\":%.4f},\"name\":\"%s\",\"dt\":%d,\"main\":{\"temp\":%.2f},%s}",
						lat, lon, name, now, temp(lat, lon, now / 86400, units), weather(lat, lon, now / 86400)));
			} else if (path.endsWith("/forecast/daily")) {
				int cnt = Math.min(16, Integer.parseInt(q.getOrDefault("cnt", "7")));
				long noon = (now / 86400) * 86400 + 43200;
				if (noon <= now) noon += 86400;
				StringBuilder list = new StringBuilder();
				for (int i = 0; i < cnt; i++) {
					long dt = noon + i * 86400L;
					list.append(i > 0 ? "," : "").append(String.format(Locale.ROOT, "{\"dt\":%d,\"temp\":{\"day\":%.2f},%s}",
							dt, temp(lat, lon, dt / 86400, units), weather(lat, lon, dt / 86400)));
				}
				StubServer.send(ex, 200, "application/json", String.format(Locale.ROOT,
						"{\"city\":{\"name\":\"%s\",\"coord\":{\"lat\":%.4f,\"lon\":%.4f}},\"cnt\":%d,\"list\":[%s]}",
						name, lat, lon, cnt, list));
			} else {
				StubServer.send(ex, 404, "application/json", "{\"cod\":\"404\",\"message\":\"Internal error\"}");
			}
		});
	}

	private static Random random(double lat, double lon, long day) {
		return new Random(Math.round(lat * 100) * 31_000_000L + Math.round(lon * 100) * 1000L + day);
	}

	/** Day temperature in Celsius from latitude and season, varied per place and day, then in the asked units. */
	private static double temp(double lat, double lon, long day, String units) {
		double season = Math.cos(2 * Math.PI * (day % 365 - 196) / 365.0) * Math.signum(lat == 0 ? 1 : lat);
		double c = 28 - 0.4 * Math.abs(lat) + 10 * season + random(lat, lon, day).nextGaussian() * 3;
		return "imperial".equals(units) ? c * 9 / 5 + 32 : "metric".equals(units) ? c : c + 273.15;
	}

	private static String weather(double lat, double lon, long day) {
		Random r = random(lat, lon, day);
		r.nextGaussian();
		return "\"weather\":[{\"id\":" + CODES[r.nextInt(CODES.length)] + "}]";
	}

	private static String nearestPlace(File data, double lat, double lon) throws IOException {
		String best = "";
		double bestD = Double.MAX_VALUE;
		for (String line : Files.readAllLines(new File(data, "weather/places.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.isBlank()) continue;
			String[] p = line.split(" ", 3);
			double d = Math.pow(Double.parseDouble(p[0]) - lat, 2) + Math.pow(Double.parseDouble(p[1]) - lon, 2);
			if (d < bestD) {
				bestD = d;
				best = p[2];
			}
		}
		return best;
	}
}
