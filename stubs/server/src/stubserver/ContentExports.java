package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the city's content exports (the importer's wire format, see README.md): /content/NAME answers
 * data/content/NAME.json zipped as data.json, with its "@now±N(d|h)" dates made absolute; an unknown export is 404.
 * /api/image_download answers the importer document that downloads one file into a row.
 */
public final class ContentExports {

	private static final Pattern DATE = Pattern.compile("\"@now(?:([+-]\\d+)([dh]))?\"");

	public static void register(StubServer server) {
		server.handle("/content/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/content/".length());
			File f = new File(server.data, "content/" + name + ".json");
			if (name.contains("..") || !f.isFile()) {
				StubServer.send(ex, 404, "text/plain", "no such export");
				return;
			}
			StubServer.send(ex, 200, "application/zip", zip(resolveDates(Files.readString(f.toPath()))));
		});
		imageDownload(server);
	}

	/** /api/image_download: a document asking the importer to download url into element guid's attribute. */
	private static void imageDownload(StubServer server) {
		server.handle("/api/image_download", ex -> {
			java.util.Map<String, String> q = StubServer.query(ex);
			String file = String.format("{\"element\": \"%s\", \"guid\": %d, \"attribute\": \"%s\", \"url\": \"%s\"}",
					q.get("element"), Long.parseLong(q.get("guid")), q.get("attribute"), q.get("url"));
			StubServer.send(ex, 200, "application/json", "{\"files\": [" + file + "]}");
		});
	}

	static String resolveDates(String json) {
		long now = System.currentTimeMillis();
		Matcher m = DATE.matcher(json);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			long shift = m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * ("d".equals(m.group(2)) ? 86400000L : 3600000L);
			m.appendReplacement(out, String.valueOf(now + shift));
		}
		return m.appendTail(out).toString();
	}

	private static byte[] zip(String json) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("data.json"));
			zip.write(json.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}
}
