package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the NIA sign-in and the resident services behind it (/nia/, the app's nia service_provider_base_url).
 * mobileapi/register hands an access token (no identity check: the sign-in service itself cannot be had);
 * create_token trades it for a bearer token and a resident from data/cards/resident.json, who gets that file's
 * cards and vouchers with a card number and TOTP secrets of their own. resident_cards, mobile/vouchers/vouchers
 * (active or ?history=true) and their details need the bearer token (else 401). A redeem checks the voucher is
 * active and its TOTP (30 s, 6 digits, SHA-1, one window either side): a wrong code is 403, a used-up voucher 409;
 * a single-use voucher is then redeemed, a reusable one counts a use.
 */
final class ResidentCardsHandler {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
	private static final Set<String> ACCESS_TOKENS = new HashSet<>();
	private static final Map<String, JsonObject> RESIDENTS = new HashMap<>();
	private static int cardNumbers = 130000;

	static void register(StubServer s) {
		s.handle("/nia/", ex -> {
			String path = ex.getRequestURI().getPath().substring("/nia/".length());
			synchronized (RESIDENTS) {
				if (path.equals("mobileapi/register") || path.equals("mobileapi/login")) {
					String access = random(24);
					ACCESS_TOKENS.add(access);
					json(ex, 200, "{\"access_token\":" + Json.quote(access) + "}");
				} else if (path.equals("create_token")) {
					if (!ACCESS_TOKENS.remove(StubServer.query(ex).get("access_token"))) {
						error(ex, 401, "Přihlášení selhalo", "Neplatné přihlášení.");
						return;
					}
					JsonObject resident = JsonParser.parseString(new String(Files.readAllBytes(
							new File(s.data, "cards/resident.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
					for (JsonElement c : resident.getAsJsonArray("cards")) {
						c.getAsJsonObject().addProperty("card_number", String.valueOf(++cardNumbers));
						c.getAsJsonObject().addProperty("totp_secret", random(16));
					}
					for (JsonElement v : resident.getAsJsonArray("vouchers")) v.getAsJsonObject().addProperty("totp_secret", random(16));
					String token = random(32);
					RESIDENTS.put(token, resident);
					json(ex, 200, "{\"token\":" + Json.quote(token) + ",\"user\":" + resident.get("user") + "}");
				} else {
					String auth = ex.getRequestHeaders().getFirst("Authorization");
					JsonObject resident = auth == null ? null : RESIDENTS.get(auth.replace("Bearer ", ""));
					if (resident == null) error(ex, 401, "Přihlášení vypršelo", "Pro pokračování je potřeba se znovu přihlásit.");
					else resident(ex, path, resident);
				}
			}
		});
	}

	private static void resident(HttpExchange ex, String path, JsonObject resident) throws IOException {
		String[] p = path.split("/");
		JsonArray cards = resident.getAsJsonArray("cards"), vouchers = resident.getAsJsonArray("vouchers");
		if (path.equals("resident_cards")) {
			JsonArray active = new JsonArray();
			for (JsonElement v : vouchers) if (isActive(v.getAsJsonObject())) active.add(v.getAsJsonObject().get("id"));
			json(ex, 200, "{\"cards_list\":" + cards + ",\"vouchers_list\":" + active + "}");
		} else if (p.length == 2 && p[0].equals("resident_cards")) {
			JsonObject card = find(cards, p[1]);
			if (card == null) error(ex, 404, "Karta nenalezena", p[1]);
			else json(ex, 200, "{\"card\":" + card + "}");
		} else if (path.equals("mobile/vouchers/vouchers")) {
			boolean history = "true".equals(StubServer.query(ex).get("history"));
			JsonArray list = new JsonArray();
			for (JsonElement v : vouchers) if (isActive(v.getAsJsonObject()) != history) list.add(v);
			json(ex, 200, "{\"vouchers\":" + list + ",\"paging\":{\"page\":1,\"page_size\":" + list.size() + ",\"count\":" + list.size() + "}}");
		} else if (p.length >= 4 && path.startsWith("mobile/vouchers/vouchers/")) {
			JsonObject v = find(vouchers, p[3]);
			if (v == null) error(ex, 404, "Kupón nenalezen", p[3]);
			else if (p.length == 4) json(ex, 200, "{\"voucher\":" + v + "}");
			else if (p.length == 5 && p[4].equals("redeem") && "POST".equals(ex.getRequestMethod())) redeem(ex, v);
			else error(ex, 404, "Neznámá adresa", path);
		} else error(ex, 404, "Neznámá adresa", path);
	}

	private static void redeem(HttpExchange ex, JsonObject v) throws IOException {
		JsonElement totp = JsonParser.parseString(StubServer.body(ex)).getAsJsonObject().get("totp");
		if (!isActive(v)) {
			error(ex, 409, "Kupón nelze uplatnit", "Kupón už byl uplatněn nebo vypršel.");
			return;
		}
		if (totp == null || totp.isJsonNull() || !totpValid(v.get("totp_secret").getAsString(), totp.getAsString())) {
			error(ex, 403, "Kupón nelze uplatnit", "Neplatný ověřovací kód.");
			return;
		}
		v.addProperty("redeemed_at", OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")));
		if ("reusable".equals(v.get("usage_mode").getAsString())) {
			int uses = v.get("uses").getAsInt() + 1;
			v.addProperty("uses", uses);
			if (uses >= v.get("max_uses").getAsInt()) v.addProperty("status", "redeemed");
		} else v.addProperty("status", "redeemed");
		json(ex, 200, "{\"voucher\":" + v + "}");
	}

	private static boolean isActive(JsonObject v) {
		return "active".equals(v.get("status").getAsString());
	}

	private static JsonObject find(JsonArray a, String id) {
		for (JsonElement e : a) if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
		return null;
	}

	// RFC 6238 over the Base32 secret, as an authenticator app makes it.
	static boolean totpValid(String secret, String code) {
		long step = System.currentTimeMillis() / 30_000;
		for (long s = step - 1; s <= step + 1; s++) if (totp(secret, s).equals(code)) return true;
		return false;
	}

	static String totp(String secret, long step) {
		byte[] key = new byte[secret.length() * 5 / 8];
		long buffer = 0;
		int bits = 0, n = 0;
		for (char c : secret.toCharArray()) {
			buffer = buffer << 5 | B32.indexOf(c);
			if ((bits += 5) >= 8) key[n++] = (byte) (buffer >> (bits -= 8));
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
			int o = h[h.length - 1] & 0xf;
			int bin = (h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff);
			return String.format("%06d", bin % 1_000_000);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String random(int length) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < length; i++) b.append(B32.charAt(RANDOM.nextInt(32)));
		return b.toString();
	}

	private static void error(HttpExchange ex, int status, String title, String msg) throws IOException {
		json(ex, status, "{\"error\":{\"title\":" + Json.quote(title) + ",\"msg\":" + Json.quote(msg) + "}}");
	}

	private static void json(HttpExchange ex, int status, String body) throws IOException {
		StubServer.send(ex, status, "application/json", body);
	}
}
