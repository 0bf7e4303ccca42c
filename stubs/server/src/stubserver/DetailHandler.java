package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Item detail's live data (stand-in). Parking availability: each asked {@code g[itemGuid]=parkingId} is answered as a
 * PARKING_AVAILABILITY attribute (type 31, "free/total") of that item from the car parks' state ({@link #PARKING},
 * seeded from data/detail/parking.txt "id total free"); an unknown car park is 409 (CONFLICT). Defect comments: the
 * office's comments on the N-th received defect report ({@link #COMMENTS}, seeded from data/detail/defect_comments.txt
 * "report author text"), answered as DEFECT_COMMENT attributes (type 16) of the defect's item.
 */
public final class DetailHandler {

	public static final Map<String, int[]> PARKING = new LinkedHashMap<>();
	public static final List<String[]> COMMENTS = new ArrayList<>();

	public static void register(StubServer s) throws IOException {
		for (String line : Files.readAllLines(new File(s.data, "detail/parking.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			PARKING.put(f[0], new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2])});
		}
		String now = new SimpleDateFormat("d.M.yyyy HH:mm").format(new Date());
		for (String line : Files.readAllLines(new File(s.data, "detail/defect_comments.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			COMMENTS.add(new String[] {f[0], now + " " + f[1], f[2]});
		}
		s.handle("/api/smartparking", ex -> {
			StringBuilder rows = new StringBuilder();
			for (Map.Entry<String, String> e : StubServer.query(ex).entrySet()) {
				int[] park = PARKING.get(e.getValue());
				if (!e.getKey().matches("g\\[\\d+]") || park == null) {
					StubServer.send(ex, 409, "text/plain", "unknown car park " + e.getValue());
					return;
				}
				long item = Long.parseLong(e.getKey().replaceAll("\\D", ""));
				rows.append(rows.length() == 0 ? "" : ",\n").append(attribute(900_000_000L + item, 31, park[1] + "/" + park[0], null, item));
			}
			StubServer.send(ex, 200, "application/json", "{\"objects\": [" + rows + "]}");
		});
	}

	/** The comment rows of defect item guid (the stand-in's report N is item 700000000 + N). */
	static String commentRows(long defect) {
		StringBuilder rows = new StringBuilder();
		synchronized (COMMENTS) {
			for (int i = 0; i < COMMENTS.size(); i++) {
				String[] c = COMMENTS.get(i);
				if (700_000_000L + Long.parseLong(c[0]) == defect) {
					rows.append(",\n").append(attribute(defect * 100 + i, 16, c[1], c[2], defect));
				}
			}
		}
		return rows.toString();
	}

	private static String attribute(long guid, int type, String value, String text, long item) {
		return "{\"entity\": \"Attribute\", \"guid\": " + guid + ", \"properties\": {\"type\": " + type + ", \"value\": "
				+ Json.quote(value) + ", \"text\": " + Json.quote(text) + ", \"attributeItem\": " + item + "}}";
	}
}
