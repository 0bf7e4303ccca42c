package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the departures service: the next departures from a bus stop, computed from the stop's lines in
 * data/departures/timetable.txt (first, last, interval) for the current time, as preparator attributes of type
 * BUSSTOP_DEPART (7) whose value is "line;direction;HH:mm;minutes;delay code" ("1" normal).
 */
final class DeparturesHandler {

	static void register(StubServer s) {
		s.handle("/departures", ex -> {
			Map<String, String> q = StubServer.query(ex);
			long item = Long.parseLong(q.getOrDefault("attributeItem", "0"));
			int now = LocalTime.now().toSecondOfDay() / 60;
			List<String> attrs = new ArrayList<>();
			for (String[] l : lines(s.data, q.getOrDefault("busStopId", ""))) {
				int first = minutes(l[3]), last = minutes(l[4]), every = Integer.parseInt(l[5]);
				for (int t = first, n = 0; t <= last && n < 3; t += every) {
					if (t < now) continue;
					n++;
					attrs.add(String.format("{\"guid\":%d,\"itemGuid\":%d,\"type\":7,\"sortIndex\":%d,\"value\":\"%s;%s;%02d:%02d;%d;1\"}",
							item * 100 + attrs.size(), item, t, l[1], l[2], t / 60, t % 60, t - now));
				}
			}
			attrs.sort((a, b) -> Integer.compare(sort(a), sort(b)));
			StubServer.send(ex, 200, "application/json", "{\"entities\":{\"attribute\":[" + String.join(",", attrs) + "]}}");
		});
	}

	private static List<String[]> lines(File data, String stop) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String l : Files.readAllLines(new File(data, "departures/timetable.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] p = l.split(";");
			if (!l.startsWith("#") && p.length == 6 && p[0].equals(stop)) out.add(p);
		}
		return out;
	}

	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	private static int sort(String attr) {
		int i = attr.indexOf("\"sortIndex\":") + 12;
		return Integer.parseInt(attr.substring(i, attr.indexOf(',', i)));
	}
}
