package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The city's report intake (stand-in): defect and highlight reports and new events come as multipart uploads and
 * are kept in memory with their photos ({@link #REPORTS}, {@link #EVENTS}); a user's defect reports are listed back as
 * items of the defects section (7), their photos served under /api/report/photo/N, and as a JSON list
 * (/api/report/defects?userId=) for the fragment generation's defects screen.
 */
public final class ReportHandler {

	public static final List<Map<String, Object>> REPORTS = new ArrayList<>();
	public static final List<Map<String, Object>> EVENTS = new ArrayList<>();

	public static void register(StubServer s) {
		s.handle("/api/report/photo/", ex -> {
			int n = Integer.parseInt(ex.getRequestURI().getPath().replaceAll(".*/", ""));
			synchronized (REPORTS) {
				StubServer.send(ex, 200, "image/jpeg", (byte[]) REPORTS.get(n).get("attachments[1]"));
			}
		});
		s.handle("/api/report/my", ex -> {
			Map<String, String> q = StubServer.query(ex);
			String user = q.get("userId");
			if (q.containsKey("defectId")) {
				StubServer.send(ex, 200, "application/json", "{\"objects\": [" + DetailHandler.commentRows(Long.parseLong(q.get("defectId"))).replaceFirst(",\n", "") + "]}");
				return;
			}
			StringBuilder rows = new StringBuilder(), files = new StringBuilder();
			synchronized (REPORTS) {
				for (int i = 0; i < REPORTS.size(); i++) {
					Map<String, Object> r = REPORTS.get(i);
					if (user == null || !user.equals(r.get("userId"))) continue;
					long guid = 700_000_000L + i;
					rows.append(rows.length() == 0 ? "" : ",\n").append("{\"entity\": \"Item\", \"guid\": ").append(guid)
							.append(", \"properties\": {\"title\": ").append(Json.quote((String) r.get("name")))
							.append(", \"text\": ").append(Json.quote((String) r.get("desc")))
							.append(", \"place\": ").append(Json.quote((String) r.get("address")))
							.append(", \"latitude\": ").append(r.get("latitude")).append(", \"longitude\": ").append(r.get("longitude"))
							.append(", \"releaseDate\": ").append(r.get("received")).append(", \"itemSection\": 7}}")
							.append(DetailHandler.commentRows(guid));
					if (r.containsKey("attachments[1]")) {
						files.append(files.length() == 0 ? "" : ",\n").append("{\"element\": \"Item\", \"guid\": ").append(guid)
								.append(", \"attribute\": \"thumbnailPath\", \"url\": \"").append(StubServer.URL)
								.append("api/report/photo/").append(i).append("\"}");
					}
				}
			}
			StubServer.send(ex, 200, "application/json", "{\"objects\": [" + rows + "], \"files\": [" + files + "]}");
		});
		s.handle("/api/report/defects", ex -> {
			String user = StubServer.query(ex).get("userId");
			StringBuilder b = new StringBuilder();
			synchronized (REPORTS) {
				for (int i = 0; i < REPORTS.size(); i++) {
					Map<String, Object> r = REPORTS.get(i);
					if (user == null || !user.equals(r.get("userId"))) continue;
					b.append(b.length() == 0 ? "" : ",").append("{\"id\": ").append(i);
					for (String k : new String[] {"name", "desc", "address", "category", "time"}) {
						if (r.get(k) instanceof String) b.append(", \"").append(k).append("\": ").append(Json.quote((String) r.get(k)));
					}
					b.append('}');
				}
			}
			StubServer.send(ex, 200, "application/json", "[" + b + "]");
		});
		s.handle("/api/report", ex -> store(ex, REPORTS));
		s.handle("/api/event", ex -> store(ex, EVENTS));
	}

	private static void store(HttpExchange ex, List<Map<String, Object>> into) throws IOException {
		Map<String, Object> parts = multipart(ex);
		if (parts == null) {
			StubServer.send(ex, 400, "text/plain", "multipart/form-data expected");
			return;
		}
		parts.put("received", System.currentTimeMillis());
		synchronized (into) {
			into.add(parts);
		}
		StubServer.send(ex, 200, "text/plain", "OK");
	}

	/** Form fields as strings, files (parts with a filename) as bytes; null when the body is not multipart. */
	static Map<String, Object> multipart(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) return null;
		byte[] body = ex.getRequestBody().readAllBytes();
		// ISO-8859-1 keeps one char per byte, so offsets in the string are offsets in the body
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		Map<String, Object> parts = new LinkedHashMap<>();
		int at = raw.indexOf(boundary);
		while (at >= 0) {
			int head = at + boundary.length() + 2;
			int next = raw.indexOf(boundary, head);
			if (next < 0) break;
			int split = raw.indexOf("\r\n\r\n", head);
			String headers = raw.substring(head, split);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
			name.find();
			byte[] value = java.util.Arrays.copyOfRange(body, split + 4, next - 2);
			parts.put(name.group(1), headers.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
			at = next;
		}
		return parts;
	}
}
