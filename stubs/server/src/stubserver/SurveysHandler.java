package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the old surveys service: a POST with email, surveyName, questions[i]/answers[i] pairs, validTo and
 * the device ids is checked (an e-mail, every question answered) and kept in memory; GET lists what was received.
 */
final class SurveysHandler {

	static final List<Map<String, String>> RECEIVED = new ArrayList<>();

	static void register(StubServer s) {
		s.handle("/surveys", ex -> {
			Map<String, String> q = StubServer.query(ex);
			if ("GET".equals(ex.getRequestMethod())) {
				StubServer.send(ex, 200, "text/plain", String.valueOf(RECEIVED));
				return;
			}
			boolean answered = q.containsKey("questions[0]");
			for (int i = 0; q.containsKey("questions[" + i + "]"); i++) {
				answered &= !q.getOrDefault("answers[" + i + "]", "").isEmpty();
			}
			if (!q.getOrDefault("email", "").contains("@") || !answered) {
				StubServer.send(ex, 400, "text/plain", "missing answers or e-mail");
				return;
			}
			synchronized (RECEIVED) {
				RECEIVED.add(q);
			}
			StubServer.send(ex, 200, "text/plain", "OK");
		});
	}
}
