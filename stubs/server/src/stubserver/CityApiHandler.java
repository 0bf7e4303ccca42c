package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * Bus departures and the police officer lookup (stand-in). Departures (BUSSTOP_DEPART attributes, type 7,
 * "line;from;to;HH:mm;delay[;accessible]") are the next ones of a stop's timetable (every line each 12 minutes,
 * offset by the stop id) counted from now; an unknown stop is 409 (CONFLICT). The officer of a street
 * (data/sos/officers.txt) is answered as item 5000 of the SOS section; none for the address is 404.
 */
public final class CityApiHandler {

	private static final String[][] LINES = {{"136", "Sídliště Čakovice", "Jižní Město"}, {"174", "Veleslavín", "Na Knížecí"},
			{"184", "Opatov", "Luka"}};

	public static void register(StubServer s) {
		s.handle("/api/departs", ex -> {
			Map<String, String> q = StubServer.query(ex);
			int stop;
			try {
				stop = Integer.parseInt(q.getOrDefault("busStopId", ""));
			} catch (NumberFormatException e) {
				stop = 0;
			}
			if (stop <= 0) {
				StubServer.send(ex, 409, "text/plain", "unknown stop");
				return;
			}
			LocalTime now = LocalTime.now();
			StringBuilder rows = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				String[] line = LINES[i % LINES.length];
				int minutes = (now.getHour() * 60 + now.getMinute()) + (stop % 12) + i * 4 + 1;
				String time = LocalTime.of((minutes / 60) % 24, minutes % 60).format(DateTimeFormatter.ofPattern("HH:mm"));
				String value = line[0] + ";" + line[1] + ";" + line[2] + ";" + time + ";" + (i % 3) + ";" + (i % 2);
				rows.append(rows.length() == 0 ? "" : ",\n").append("{\"entity\": \"Attribute\", \"guid\": ")
						.append(800_000_000L + stop * 100L + i).append(", \"properties\": {\"type\": 7, \"value\": \"")
						.append(value).append("\", \"sortIndex\": ").append(i).append(", \"attributeItem\": ")
						.append(Long.parseLong(q.get("attributeItem"))).append("}}");
			}
			StubServer.send(ex, 200, "application/json", "{\"objects\": [" + rows + "]}");
		});
		s.handle("/api/bobbies", ex -> {
			Map<String, String> q = StubServer.query(ex);
			String street = q.getOrDefault("street", "");
			for (String row : Files.readAllLines(new File(s.data, "sos/officers.txt").toPath(), StandardCharsets.UTF_8)) {
				String[] f = row.split(";");
				if (row.startsWith("#") || f.length < 4 || !f[0].equalsIgnoreCase(street)
						|| !(f[1].isEmpty() || f[1].equals(q.get("landRegistryNumber")))) {
					continue;
				}
				StubServer.send(ex, 200, "application/json", "{\"objects\": [{\"entity\": \"Item\", \"guid\": 5000,"
						+ " \"properties\": {\"title\": \"Váš okrskář: " + f[2] + "\", \"subtitle\": \"" + f[3]
						+ "\", \"text\": \"Okrsek " + f[0] + ", telefon " + f[3] + "\", \"itemSection\": 5}}]}");
				return;
			}
			StubServer.send(ex, 404, "text/plain", "no officer for the address");
		});
	}
}
