package stubserver;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The venue reservations of the MPP API (stand-in), under {@code /mpp/api/mobile/reservations/}: venues with their
 * opening hours, price lists and terms from data/reservation/venues.json; organizations (the price lists of Ticketing
 * Profi users, named by the JWT's "email" or "sub") from organizations.json; reservations in memory, per device
 * (DeviceId header). A reservation with a price is "pending": its payment page ({@code /mpp/pay/ID}) answers unpaid (a
 * POST there takes no money and only returns to the app); only a test's own call of {@link #markPaid} makes it "paid".
 * A free one is "confirmed", and only a confirmed one can be cancelled (before the
 * venue's deadline). A slot taken twice is 409, a slot outside the opening hours 422. The availability calendar (a month)
 * and the day view give the venue's cells of its step within its opening hours, the booked and past ones not pickable.
 */
public final class ReservationHandler {

	private static final String API = "/mpp/api/mobile/reservations/";
	private static final String PAY = "/mpp/pay/";
	private static final ZoneId ZONE = ZoneId.of("Europe/Prague");
	private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);
	private static final Map<String, Booking> RESERVATIONS = new LinkedHashMap<>();
	private static final Map<String, String[]> PAYMENTS = new LinkedHashMap<>();
	/** Reservation numbers, one per created reservation (slots are numbered within theirs, payments on their own). */
	private static final AtomicLong IDS = new AtomicLong(1000);
	private static final AtomicLong PAYMENT_IDS = new AtomicLong(1000);
	private static List<Object> venues;
	private static List<Object> organizations;

	private static final class Booking {
		String owner;
		String organization;
		Map<String, Object> json;
	}

	public static void register(StubServer s) throws IOException {
		venues = read(new File(s.data, "reservation/venues.json"));
		organizations = read(new File(s.data, "reservation/organizations.json"));
		s.handle(API, ex -> {
			try {
				answer(ex);
			} catch (RuntimeException e) {
				StubServer.send(ex, 400, "text/plain", String.valueOf(e));
			}
		});
		s.handle(PAY, ReservationHandler::paymentPage);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> read(File f) throws IOException {
		return (List<Object>) integral(JSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
	}

	// Whole numbers as Long, so the app's Int fields read them.
	@SuppressWarnings("unchecked")
	private static Object integral(Object o) {
		if (o instanceof Double && (Double) o == Math.rint((Double) o)) return ((Double) o).longValue();
		if (o instanceof List) ((List<Object>) o).replaceAll(ReservationHandler::integral);
		if (o instanceof Map) ((Map<String, Object>) o).replaceAll((k, v) -> integral(v));
		return o;
	}

	private static void answer(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().substring(API.length()).split("/");
		Map<String, String> q = StubServer.query(ex);
		String owner = String.valueOf(ex.getRequestHeaders().getFirst("DeviceId"));
		boolean post = "POST".equals(ex.getRequestMethod());
		if (p[0].equals("reservation_venues")) {
			Map<String, Object> venue = p.length > 1 ? venue(p[1]) : null;
			if (p.length > 1 && venue == null) {
				StubServer.send(ex, 404, "text/plain", "no such venue");
			} else if (p.length == 1) {
				List<Object> list = new ArrayList<>();
				for (Object v : venues) list.add(summary(map(v)));
				send(ex, list);
			} else if (p.length == 2) {
				send(ex, venueDetail(venue, priceList(q.get("organization"), user(ex))));
			} else if (p[2].equals("current_terms")) {
				Map<String, Object> terms = new LinkedHashMap<>(map(venue.get("terms")));
				terms.put("id", venue.get("id") + "-terms-" + terms.get("version"));
				terms.put("reservation_venue", summary(venue));
				send(ex, terms);
			} else if (p[2].equals("availability_calendar")) {
				Map<String, Object> days = new LinkedHashMap<>();
				LocalDate first = LocalDate.of(Integer.parseInt(q.get("year")), Integer.parseInt(q.get("month")), 1);
				for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
					Map<String, Object> day = day(venue, d), m = new LinkedHashMap<>();
					m.put("available", day.get("available"));
					m.put("reason", day.get("unavailable_reason"));
					days.put(d.toString(), m);
				}
				send(ex, one("availability_calendar", days));
			} else if (p[2].equals("day_view") && post) {
				List<Object> days = new ArrayList<>();
				for (LocalDate d = LocalDate.parse(q.get("date_from")); !d.isAfter(LocalDate.parse(q.get("date_to"))); d = d.plusDays(1)) days.add(day(venue, d));
				Map<String, Object> body = one("venue_id", venue.get("id"));
				body.put("rules_info", venue.get("reservation_rule"));
				body.put("day_view", days);
				send(ex, body);
			} else {
				StubServer.send(ex, 404, "text/plain", "not here");
			}
		} else if (p[0].equals("my_organizations")) {
			String user = user(ex);
			if (user == null) {
				StubServer.send(ex, 401, "text/plain", "not signed in");
				return;
			}
			List<Object> list = new ArrayList<>();
			for (Object o : organizations) {
				if (((List<?>) map(o).get("members")).contains(user)) list.add(organization(map(o)));
			}
			send(ex, one("organizations_list", list));
		} else if (p[0].equals("reservations") && p.length == 1 && post) {
			create(ex, owner, priceList(q.get("organization"), user(ex)));
		} else if (p[0].equals("reservations") && p.length == 1) {
			List<Object> list = new ArrayList<>();
			synchronized (RESERVATIONS) {
				for (Booking b : RESERVATIONS.values()) {
					if (b.owner.equals(owner) && (q.get("organization") == null || q.get("organization").equals(b.organization))) list.add(b.json);
				}
			}
			send(ex, one("reservations_list", list));
		} else if (p[0].equals("reservations")) {
			Booking b;
			synchronized (RESERVATIONS) {
				b = RESERVATIONS.get(p[1]);
			}
			if (b == null || !b.owner.equals(owner)) {
				StubServer.send(ex, 404, "text/plain", "no such reservation");
			} else if (p.length == 2) {
				send(ex, one("reservation", b.json));
			} else if (p[2].equals("pay") && post) {
				pay(ex, b);
			} else if (p[2].equals("cancel") && post) {
				cancel(ex, b);
			} else {
				StubServer.send(ex, 404, "text/plain", "not here");
			}
		} else {
			StubServer.send(ex, 404, "text/plain", "not here");
		}
	}

	private static void create(HttpExchange ex, String owner, Map<String, Object> priceList) throws IOException {
		Map<String, Object> draft = map(map(JSON.fromJson(StubServer.body(ex))).get("reservation"));
		Map<String, Object> venue = venue(String.valueOf(draft.get("reservation_venue_id")));
		if (venue == null) {
			StubServer.send(ex, 404, "text/plain", "no such venue");
			return;
		}
		Map<String, Object> rule = map(venue.get("reservation_rule"));
		Map<String, Object> price = price(venue, priceList);
		long step = ((Number) rule.get("step_minutes")).longValue();
		double unit = ((Number) price.get("price")).doubleValue();
		double dayCap = price.get("max_day_price") == null ? 0 : ((Number) price.get("max_day_price")).doubleValue();
		String id = "r" + IDS.incrementAndGet();
		List<Object> slots = new ArrayList<>();
		TreeMap<LocalDate, Double> days = new TreeMap<>();
		LocalDateTime first = null, last = null;
		long minutes = 0;
		synchronized (RESERVATIONS) {
			for (Object o : (List<?>) draft.get("slot_picks")) {
				Map<String, Object> pick = map(o);
				LocalDate day = LocalDate.parse(String.valueOf(pick.get("date")));
				LocalTime from = LocalTime.parse(String.valueOf(pick.get("start_at"))), to = LocalTime.parse(String.valueOf(pick.get("end_at")));
				long length = java.time.Duration.between(from, to).toMinutes();
				if (length <= 0 || length % step != 0 || !open(venue, day, from, to)) {
					StubServer.send(ex, 422, "text/plain", "slot outside the opening hours");
					return;
				}
				if (taken(venue, day.atTime(from), day.atTime(to))) {
					StubServer.send(ex, 409, "text/plain", "slot already booked");
					return;
				}
				double amount = unit * length / step;
				days.merge(day, amount, Double::sum);
				minutes += length;
				first = first == null || day.atTime(from).isBefore(first) ? day.atTime(from) : first;
				last = last == null || day.atTime(to).isAfter(last) ? day.atTime(to) : last;
				slots.add(slot(id, slots.size() + 1, day.atTime(from), day.atTime(to), amount));
			}
			if (first == null || (!Boolean.TRUE.equals(rule.get("allow_multi_day")) && days.size() > 1)) {
				StubServer.send(ex, 422, "text/plain", "no slots or more days than the venue allows");
				return;
			}
			double total = 0;
			for (double d : days.values()) total += dayCap > 0 ? Math.min(d, dayCap) : d;
			Map<String, Object> contact = new LinkedHashMap<>(map(draft.get("contact_snapshot")));
			for (String k : new String[] {"contact_name", "contact_email", "contact_phone"}) contact.put(k, venue.get(k));
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("id", id);
			r.put("state", total > 0 ? "pending" : "confirmed");
			r.put("note", draft.get("note"));
			r.put("date_from", first.toLocalDate().toString());
			r.put("date_to", last.toLocalDate().toString());
			r.put("start_at", first.toLocalTime().toString());
			r.put("end_at", last.toLocalTime().toString());
			r.put("currency", "CZK");
			r.put("reservation_venue", summary(venue));
			r.put("reservation_slots", slots);
			r.put("payments", new ArrayList<>());
			r.put("contact_snapshot", contact);
			r.put("rules_snapshot", rule);
			r.put("total_duration_minutes", minutes);
			r.put("price_tier_applied", price.get("tier"));
			r.put("price", total);
			r.put("subtotal", total);
			Booking b = new Booking();
			b.owner = owner;
			b.organization = "organization".equals(price.get("tier")) ? String.valueOf(price.get("organization")) : null;
			b.json = r;
			RESERVATIONS.put(id, b);
			Map<String, Object> body = one("reservation", r);
			send(ex, body);
		}
	}

	private static void pay(HttpExchange ex, Booking b) throws IOException {
		Object redirect = map(JSON.fromJson(StubServer.body(ex))).get("redirect_url");
		synchronized (RESERVATIONS) {
			if (!"pending".equals(b.json.get("state"))) {
				StubServer.send(ex, 409, "text/plain", "nothing to pay");
				return;
			}
			String paymentId = "p" + PAYMENT_IDS.incrementAndGet();
			Map<String, Object> payment = new LinkedHashMap<>();
			payment.put("id", paymentId);
			payment.put("payment_id", paymentId);
			payment.put("order_number", "R" + b.json.get("id").toString().substring(1) + "-" + paymentId.substring(1));
			payment.put("amount", b.json.get("price"));
			payment.put("currency", "CZK");
			payment.put("payment_state", 1);
			payment.put("payment_state_text", "Čeká na zaplacení");
			@SuppressWarnings("unchecked")
			List<Object> payments = (List<Object>) b.json.get("payments");
			payments.add(0, payment);
			PAYMENTS.put(paymentId, new String[] {String.valueOf(b.json.get("id")), String.valueOf(redirect)});
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("payment_id", paymentId);
			body.put("url", StubServer.URL + PAY.substring(1) + paymentId);
			send(ex, body);
		}
	}

	private static void cancel(HttpExchange ex, Booking b) throws IOException {
		synchronized (RESERVATIONS) {
			Object deadline = map(b.json.get("rules_snapshot")).get("cancellation_deadline_hours");
			LocalDateTime start = LocalDate.parse((String) b.json.get("date_from")).atTime(LocalTime.parse((String) b.json.get("start_at")));
			if (!"confirmed".equals(b.json.get("state"))
					|| deadline != null && LocalDateTime.now(ZONE).plusHours(((Number) deadline).longValue()).isAfter(start)) {
				StubServer.send(ex, 409, "text/plain", "cannot be cancelled");
				return;
			}
			b.json.put("state", "cancelled");
			b.json.put("cancellation_reason", "Zrušeno uživatelem");
			send(ex, one("reservation", b.json));
		}
	}

	// The payment page: GET shows what is to be paid; a POST answers unpaid (no money is taken) and returns to the
	// app's redirect address.
	private static void paymentPage(HttpExchange ex) throws IOException {
		String[] payment = PAYMENTS.get(ex.getRequestURI().getPath().substring(PAY.length()));
		Booking b = payment == null ? null : RESERVATIONS.get(payment[0]);
		if (b == null) {
			StubServer.send(ex, 404, "text/plain", "no such payment");
		} else if (!"POST".equals(ex.getRequestMethod())) {
			StubServer.send(ex, 200, "text/html", "<html><body><h1>Platba rezervace " + b.json.get("id") + "</h1><p>"
					+ b.json.get("price") + " Kč</p><form method=\"post\"><button>Zaplatit</button></form></body></html>");
		} else {
			ex.getResponseHeaders().set("Location", payment[1]);
			StubServer.send(ex, 303, "text/plain", "");
		}
	}

	/** Marks a payment paid; only a test calls this, in-process: no HTTP path, step or data file reaches it. */
	public static void markPaid(String paymentId) {
		synchronized (RESERVATIONS) {
			Booking b = RESERVATIONS.get(PAYMENTS.get(paymentId)[0]);
			if ("pending".equals(b.json.get("state"))) {
				b.json.put("state", "paid");
				for (Object o : (List<?>) b.json.get("payments")) {
					Map<String, Object> p = map(o);
					if (paymentId.equals(p.get("id"))) {
						p.put("payment_state", 3);
						p.put("payment_state_text", "Zaplaceno");
					}
				}
			}
		}
	}

	private static Map<String, Object> venueDetail(Map<String, Object> venue, Map<String, Object> priceList) {
		Map<String, Object> detail = new LinkedHashMap<>(venue);
		detail.remove("availabilities");
		detail.remove("prices");
		detail.remove("terms");
		detail.put("enabled", true);
		List<Object> availabilities = new ArrayList<>();
		for (Object o : (List<?>) venue.get("availabilities")) {
			Map<String, Object> a = new LinkedHashMap<>(map(o));
			a.put("reservation_venue_id", venue.get("id"));
			availabilities.add(a);
		}
		List<Object> prices = new ArrayList<>();
		for (Object o : (List<?>) venue.get("prices")) {
			Map<String, Object> p = map(o);
			if (p.get("organization") != null && !p.get("organization").equals(priceList.get("organization"))) continue;
			Map<String, Object> price = new LinkedHashMap<>(p);
			price.put("id", venue.get("id") + "-" + p.get("tier") + (p.get("organization") == null ? "" : "-" + p.get("organization")));
			price.put("currency", "CZK");
			price.put("organization", p.get("organization") == null ? null : organization(organizationById((String) p.get("organization"))));
			prices.add(price);
		}
		Map<String, Object> shown = price(venue, priceList);
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("reservation_venue", detail);
		body.put("reservation_availabilities", availabilities);
		body.put("reservation_prices", prices);
		body.put("displayed_price_tier", shown.get("tier"));
		body.put("displayed_price", shown.get("price"));
		return body;
	}

	// The price list that applies: the organization's when the signed-in user belongs to it, else the public one.
	private static Map<String, Object> priceList(String organization, String user) {
		Map<String, Object> list = new LinkedHashMap<>();
		Map<String, Object> o = organizationById(organization);
		if (o != null && user != null && ((List<?>) o.get("members")).contains(user)) {
			list.put("tier", "organization");
			list.put("organization", organization);
		} else {
			list.put("tier", "public");
		}
		return list;
	}

	private static Map<String, Object> price(Map<String, Object> venue, Map<String, Object> priceList) {
		Map<String, Object> pub = null;
		for (Object o : (List<?>) venue.get("prices")) {
			Map<String, Object> p = map(o);
			if ("public".equals(p.get("tier"))) pub = p;
			if (p.get("tier").equals(priceList.get("tier")) && java.util.Objects.equals(p.get("organization"), priceList.get("organization"))) return p;
		}
		return pub;
	}

	// A day's cells of the venue's step within its opening hours; a booked or past cell is not pickable, nor a day without one.
	private static Map<String, Object> day(Map<String, Object> venue, LocalDate day) {
		long step = ((Number) map(venue.get("reservation_rule")).get("step_minutes")).longValue();
		List<Object> hours = new ArrayList<>(), cells = new ArrayList<>();
		String reason = "closed";
		boolean available = false;
		synchronized (RESERVATIONS) {
			for (Object o : (List<?>) venue.get("availabilities")) {
				Map<String, Object> a = map(o);
				if (((Number) a.get("day_of_week")).intValue() != day.getDayOfWeek().getValue() - 1) continue;
				hours.add(a);
				LocalDateTime end = day.atTime(LocalTime.parse((String) a.get("time_to")));
				for (LocalDateTime from = day.atTime(LocalTime.parse((String) a.get("time_from"))); !from.plusMinutes(step).isAfter(end); from = from.plusMinutes(step)) {
					reason = taken(venue, from, from.plusMinutes(step)) ? "occupied" : from.isBefore(LocalDateTime.now(ZONE)) ? "lead_time" : null;
					available |= reason == null;
					Map<String, Object> c = one("guid", venue.get("id") + "-" + from);
					c.put("venue_id", venue.get("id"));
					c.put("date", day.toString());
					c.put("start_at", from.toLocalTime().toString());
					c.put("end_at", from.plusMinutes(step).toLocalTime().toString());
					c.put("duration_minutes", step);
					c.put("is_pickable", reason == null);
					c.put("unavailable_reason", reason);
					cells.add(c);
				}
			}
		}
		Map<String, Object> m = one("date", day.toString());
		m.put("available", available);
		m.put("unavailable_reason", available ? null : "occupied".equals(reason) ? "fully_occupied" : reason);
		m.put("opening_hours", hours);
		m.put("pickable_cells", cells);
		return m;
	}

	private static boolean open(Map<String, Object> venue, LocalDate day, LocalTime from, LocalTime to) {
		for (Object o : (List<?>) venue.get("availabilities")) {
			Map<String, Object> a = map(o);
			if (((Number) a.get("day_of_week")).intValue() == day.getDayOfWeek().getValue() - 1
					&& !from.isBefore(LocalTime.parse((String) a.get("time_from"))) && !to.isAfter(LocalTime.parse((String) a.get("time_to")))) {
				return true;
			}
		}
		return false;
	}

	private static boolean taken(Map<String, Object> venue, LocalDateTime from, LocalDateTime to) {
		for (Booking b : RESERVATIONS.values()) {
			if (!map(b.json.get("reservation_venue")).get("id").equals(venue.get("id")) || String.valueOf(b.json.get("state")).startsWith("cancel")) continue;
			for (Object o : (List<?>) b.json.get("reservation_slots")) {
				Map<String, Object> s = map(o);
				if (LocalDateTime.parse((String) s.get("_from")).isBefore(to) && LocalDateTime.parse((String) s.get("_to")).isAfter(from)) return true;
			}
		}
		return false;
	}

	private static Map<String, Object> slot(String reservation, int n, LocalDateTime from, LocalDateTime to, double amount) {
		Map<String, Object> s = new LinkedHashMap<>();
		s.put("id", reservation + "-" + n);
		s.put("reservation_id", reservation);
		s.put("start_at", from.toLocalDate() + " " + from.toLocalTime());
		s.put("end_at", to.toLocalDate() + " " + to.toLocalTime());
		s.put("_from", from.toString());
		s.put("_to", to.toString());
		s.put("amount", amount);
		s.put("currency", "CZK");
		return s;
	}

	// The signed-in Ticketing Profi user: the "email" (or "sub") of the bearer JWT.
	private static String user(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String[] jwt = auth == null ? new String[0] : auth.replaceFirst("^Bearer ", "").split("\\.");
		if (jwt.length != 3) return null;
		try {
			Map<String, Object> claims = map(JSON.fromJson(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8)));
			return (String) (claims.get("email") != null ? claims.get("email") : claims.get("sub"));
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private static Map<String, Object> venue(String id) {
		for (Object v : venues) if (map(v).get("id").equals(id)) return map(v);
		return null;
	}

	private static Map<String, Object> organizationById(String id) {
		for (Object o : organizations) if (map(o).get("id").equals(id)) return map(o);
		return null;
	}

	private static Map<String, Object> organization(Map<String, Object> o) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", o.get("id"));
		m.put("name", o.get("name"));
		return m;
	}

	private static Map<String, Object> summary(Map<String, Object> venue) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : new String[] {"id", "name", "venue_type", "status", "thumbnail"}) m.put(k, venue.get(k));
		return m;
	}

	private static Map<String, Object> one(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put(key, value);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return o == null ? new LinkedHashMap<>() : (Map<String, Object>) o;
	}

	private static void send(HttpExchange ex, Object body) throws IOException {
		StubServer.send(ex, 200, "application/json", JSON.toJson(one("body", body)));
	}
}
