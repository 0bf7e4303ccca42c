package stubserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The office's appointment booking (stand-in): each item has a slot calendar (working days 8:00-11:30, every 30
 * minutes); free slots are answered as FREE_SLOT attributes (type 20) of the item, a reservation as a BOOKING
 * attribute (type 4). A slot taken twice is 409 (CONFLICT), a wrong user 401, an unknown slot 406.
 */
public final class BookingHandler {

	private static final Map<String, Set<String>> TAKEN = new HashMap<>();
	private static final AtomicLong GUIDS = new AtomicLong(900_000_000L);
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d.M.yyyy");

	public static void register(StubServer s) {
		registerV2(s);
		s.handle("/api/booking/terms", ex -> {
			Map<String, String> q = StubServer.query(ex);
			LocalDate day = LocalDate.parse(q.get("day"), DAY);
			String item = q.get("attributeItem");
			StringBuilder rows = new StringBuilder();
			for (String time : slots(day)) {
				if (!taken(item, day).contains(time)) {
					rows.append(rows.length() == 0 ? "" : ",\n").append(attribute(20, time, time, item));
				}
			}
			StubServer.send(ex, 200, "application/json", "{\"objects\": [" + rows + "]}");
		});
		s.handle("/api/booking/reserve", ex -> {
			Map<String, String> q = StubServer.query(ex);
			boolean known = q.containsKey("userToken")
					? AccountHandler.byToken(q.get("userToken")) != null
					: !q.getOrDefault("name", "").isEmpty() && !q.getOrDefault("email", "").isEmpty();
			if (!known) {
				StubServer.send(ex, 401, "text/plain", "unknown user");
				return;
			}
			LocalDate day = LocalDate.parse(q.get("day"), DAY);
			String time = q.get("time");
			if (!slots(day).contains(time)) {
				StubServer.send(ex, 406, "text/plain", "no such slot");
				return;
			}
			synchronized (TAKEN) {
				if (!taken(q.get("attributeItem"), day).add(time)) {
					StubServer.send(ex, 409, "text/plain", "slot already booked");
					return;
				}
			}
			String when = day.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) + " " + time + ":00";
			StubServer.send(ex, 200, "application/json", "{\"objects\": ["
					+ attribute(4, when, "Rezervace termínu", q.get("attributeItem")) + "]}");
		});
	}

	/**
	 * The fragment generation's booking (multipart forms, answers as preparator attributes): v2/dates lists the next
	 * 30 days with a free slot, v2/terms a day's free slots (FREE_SLOT, 20), v2/reserve books one (BOOKING, 4) with
	 * the same calendar and errors as above.
	 */
	private static void registerV2(StubServer s) {
		s.handle("/api/booking/v2/", ex -> {
			Map<String, Object> q = ReportHandler.multipart(ex);
			String item = q == null ? "0" : (String) q.getOrDefault("attributeItem", "0");
			StringBuilder rows = new StringBuilder();
			switch (ex.getRequestURI().getPath().substring("/api/booking/v2/".length())) {
				case "dates":
					for (LocalDate d = LocalDate.now().plusDays(1); d.isBefore(LocalDate.now().plusDays(31)); d = d.plusDays(1)) {
						Set<String> free = new HashSet<>(slots(d));
						free.removeAll(taken(item, d));
						if (!free.isEmpty()) rows.append(rows.length() == 0 ? "" : ",").append(attributeV2(20, d.format(DAY), item));
					}
					break;
				case "terms": {
					LocalDate day = LocalDate.parse((String) q.get("day"), DAY);
					for (String time : slots(day)) {
						if (!taken(item, day).contains(time)) rows.append(rows.length() == 0 ? "" : ",").append(attributeV2(20, time, item));
					}
					break;
				}
				case "reserve": {
					if (((String) q.getOrDefault("name", "")).isEmpty() || ((String) q.getOrDefault("email", "")).isEmpty()) {
						StubServer.send(ex, 401, "text/plain", "unknown user");
						return;
					}
					LocalDate day = LocalDate.parse((String) q.get("day"), DAY);
					String time = (String) q.get("time");
					if (!slots(day).contains(time)) {
						StubServer.send(ex, 406, "text/plain", "no such slot");
						return;
					}
					synchronized (TAKEN) {
						if (!taken(item, day).add(time)) {
							StubServer.send(ex, 409, "text/plain", "slot already booked");
							return;
						}
					}
					rows.append(attributeV2(4, day.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) + " " + time + ":00", item));
					break;
				}
				default:
					StubServer.send(ex, 404, "text/plain", "not found");
					return;
			}
			StubServer.send(ex, 200, "application/json", "{\"entities\": {\"attribute\": [" + rows + "]}}");
		});
	}

	private static String attributeV2(int type, String value, String item) {
		return "{\"guid\": " + GUIDS.incrementAndGet() + ", \"itemGuid\": " + item + ", \"type\": " + type + ", \"value\": " + Json.quote(value) + "}";
	}

	private static Set<String> slots(LocalDate day) {
		Set<String> slots = new java.util.LinkedHashSet<>();
		if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
			for (LocalTime t = LocalTime.of(8, 0); t.isBefore(LocalTime.of(12, 0)); t = t.plusMinutes(30)) {
				slots.add(t.toString());
			}
		}
		return slots;
	}

	private static Set<String> taken(String item, LocalDate day) {
		synchronized (TAKEN) {
			return TAKEN.computeIfAbsent(item + "/" + day, k -> new HashSet<>());
		}
	}

	private static String attribute(int type, String value, String text, String item) {
		return "{\"entity\": \"Attribute\", \"guid\": " + GUIDS.incrementAndGet() + ", \"properties\": {\"type\": " + type
				+ ", \"value\": " + Json.quote(value) + ", \"text\": " + Json.quote(text) + ", \"attributeItem\": " + item + "}}";
	}
}
