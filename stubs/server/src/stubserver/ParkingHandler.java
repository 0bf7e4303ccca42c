package stubserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the section map's parking service (fragment generation): each asked g[itemGuid]=carParkId is answered
 * as {"itemGuid": "free/total"} from the car parks' state (data/maps/parking.txt "id total free"); unknown car parks
 * are left out.
 */
public final class ParkingHandler {

	public static final Map<String, int[]> PARKING = new LinkedHashMap<>();

	static void register(StubServer s) throws IOException {
		for (String line : Files.readAllLines(new File(s.data, "maps/parking.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			PARKING.put(f[0], new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2])});
		}
		s.handle("/parking", ex -> {
			JsonObject spots = new JsonObject();
			for (Map.Entry<String, String> e : StubServer.query(ex).entrySet()) {
				int[] park = PARKING.get(e.getValue());
				if (e.getKey().matches("g\\[\\d+]") && park != null) spots.addProperty(e.getKey().replaceAll("\\D", ""), park[1] + "/" + park[0]);
			}
			StubServer.send(ex, 200, "application/json", spots.toString());
		});
	}
}
