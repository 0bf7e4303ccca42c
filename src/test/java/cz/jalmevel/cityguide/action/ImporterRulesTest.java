/*
 * Checks Importer behaviour with the configuration ImportAction builds, replacing only the object
 * context, the error listener and the HTTP client. The HTTP client writes the given JSON document
 * to the importer's storage and returns that file for any URL, so the URL in run is never fetched.
 * The object context records each inserted entity's class name before writing it, and the listener
 * records error reasons. This lets tests assert on insert order and failures. Documents are
 * written with single quotes, which become double quotes before the file is written.
 */
package cz.jalmevel.cityguide.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.entity.ObjectFactoryImpl;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.http.ObjectContextImpl;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.taltevik.ImportProgress;
import org.taltevik.Importer;
import org.taltevik.ImporterConfig;
import org.taltevik.ImporterException;
import org.taltevik.ImporterHttpClient;
import org.taltevik.Parameters;
import org.taltevik.StorageHelper;
import org.taltevik.SyncObject;

/** The importer's rules, with the app's own import configuration and a document handed in directly. */
@RunWith(RobolectricTestRunner.class)
public class ImporterRulesTest {

	/**
	 * JUnit creates a new instance for each test, so both lists start empty.
	 */
	private final List<String> inserted = new ArrayList<>();
	private final List<ImporterException.Reason> errors = new ArrayList<>();

	private ImporterConfig config(final String document) {
		ImporterConfig config = new ImportAction(true).createImporterConfig();
		config.setObjectContext(new ObjectContextImpl(Application.App.getDB().newSession(), ObjectFactoryImpl.getInstance()) {
			@Override
			public void insert(SyncObject object) {
				inserted.add(object.getClass().getSimpleName());
				super.insert(object);
			}
		});
		// Called for each row that fails; the last test relies on it firing whether or not the
		// import then stops.
		config.setOnImporterErrorListener((command, cause) -> errors.add(cause.getReason()));
		config.setImporterHttpClient(new ImporterHttpClient() {
			public File get(URL url, String path, Parameters params, ImportProgress progress) {
				try {
					// saveFile gives the file for the requested path, and the document overwrites
					// it, so every request returns this text.
					return Files.write(StorageHelper.getInstance().saveFile(path, 0).toPath(),
							document.replace('\'', '"').getBytes(StandardCharsets.UTF_8)).toFile();
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
			// POST requests get the same document.
			public File post(URL url, String path, Parameters params, ImportProgress progress) { return get(url, path, params, progress); }
			public long size(URL url) { return 0; }
			public void close() { }
		});
		return config;
	}

	private static void run(ImporterConfig config) {
		// Only the path matters here, since the client ignores the host.
		new Importer(config).importData(true, null, "http://127.0.0.1:18765/content/doc");
	}

	@Test
	public void contentImport_writesEntitiesInFactoryOrder() {
		run(config("{'objects': [{'entity': 'Contact', 'guid': 91}, {'entity': 'Section', 'guid': 92},"
				+ " {'entity': 'ListItem', 'guid': 93}, {'entity': 'MediaCard', 'guid': 94}]}"));
		// The document lists Contact, Section, ListItem and MediaCard, but the inserts follow the
		// factory's order instead, and the ListItem row is inserted as Item.
		assertEquals(Arrays.asList("MediaCard", "Item", "Section", "Contact"), inserted);
	}

	@Test
	public void contentImport_deletesItemWithItsAttributesBeforeWritingNewOnes() {
		run(config("{'objects': [{'entity': 'Item', 'guid': 95}, {'entity': 'Attribute', 'guid': 96, 'properties': {'attributeItem': 95}}]}"));
		// The second document adds attribute 97 to item 95 and deletes item 95 in the same import;
		// the deletion runs first and takes attribute 96 with it, so 97 survives.
		run(config("{'objects': [{'entity': 'Attribute', 'guid': 97, 'properties': {'attributeItem': 95}}],"
				+ " 'deleted': [{'entity': 'Item', 'guid': 95}]}"));
		assertNull(DB.loadItem(95));
		assertNull(DB.loadAttribute(96));
		assertNotNull(DB.loadAttribute(97));
	}

	@Test
	public void contentImport_skipsUpdateNotNewerUnlessTimestampsIgnored() {
		// Two rows for guid 98: timestamp 200 titled B, then timestamp 100 titled C.
		String rows = "{'objects': [{'entity': 'Item', 'guid': 98, 'timestamp': 200, 'properties': {'title': 'B'}},"
				+ " {'entity': 'Item', 'guid': 98, 'timestamp': 100, 'properties': {'title': 'C'}}]}";
		ImporterConfig config = config(rows);
		// With timestamp checks on, the older row C is skipped and B stays.
		config.setIgnoreTimestamps(false);
		run(config);
		assertEquals("B", DB.loadItem(98).getTitle());
		// A fresh config leaves timestamp checks off, so the last row, C, wins.
		run(config(rows));
		assertEquals("C", DB.loadItem(98).getTitle());
	}

	@Test
	public void contentImport_reportsFailedRowAndStopsOnlyWhenNotToIgnore() {
		String rows = "{'objects': [{'entity': 'Item', 'guid': 99, 'properties': {'title': 'ok'}},"
				+ " {'entity': 'Item', 'guid': 100, 'properties': {'noSuchField': 1}}]}";
		ImporterConfig config = config(rows);
		// With this off, the first error stops the import with an exception, and row 99 from the
		// same document is not kept either.
		config.setAlwaysFinishIgnoreErrors(false);
		try {
			run(config);
			fail();
		} catch (ImporterException e) {
			assertEquals(ImporterException.Reason.CANNOT_CREATE_ENTITY, e.getReason());
		}
		assertNull(DB.loadItem(99));
		// The default config finishes despite the error: row 99 is saved and row 100 is only
		// reported.
		run(config(rows));
		assertEquals("ok", DB.loadItem(99).getTitle());
		// One reason comes from each run, since the listener fires whether or not the import
		// stops.
		assertEquals(Arrays.asList(ImporterException.Reason.CANNOT_CREATE_ENTITY, ImporterException.Reason.CANNOT_CREATE_ENTITY), errors);
	}
}
