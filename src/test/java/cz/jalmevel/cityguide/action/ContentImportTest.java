/*
 * Runs content updates the way the app does. update builds ActionActivity with a URL and a result
 * handler. runActionService then creates the ActionService the activity asked to start and pumps
 * the looper until the screen finishes. The result is decoded through
 * ActionActivity.onActionResult into an ActionResult. The first test walks a chain of exports by
 * reading the next update URL from Content after each import. The second lets UpdateService's
 * planned task fire a day later and counts new messages. Screens and other tests reuse update and
 * runActionService.
 */
package cz.jalmevel.cityguide.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cz.jalmevel.action.ActionResult;
import cz.jalmevel.action.ActionService;
import cz.jalmevel.cityguide.ActionActivity;
import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.UpdateService;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.util.ResourceUtils;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The content update: the progress screen runs ImportAction against the server stand-in's exports. */
@RunWith(RobolectricTestRunner.class)
public class ContentImportTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/** Opens the progress screen as DashboardActivity.updateApp does and returns its result. */
	public static ActionResult update(String url) throws InterruptedException {
		// letMeHandle makes RESOURCE_DOES_NOT_EXIST come back as a result for the caller; the last
		// step of the chain test expects that result with no toast shown.
		Intent intent = new Intent().putExtra("url", url)
				.putExtra("resultHandler", ActionResult.createHandler().letMeHandle("RESOURCE_DOES_NOT_EXIST"));
		ActivityController<ActionActivity> screen = Robolectric.buildActivity(ActionActivity.class, intent).setup();
		runActionService(() -> screen.get().isFinishing());
		Activity a = screen.get();
		return ActionActivity.onActionResult(55446, 55446, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	/** Plays the OS: creates the ActionService that ActionService.execute started, then runs the main looper until done. */
	public static void runActionService(BooleanSupplier done) throws InterruptedException {
		// Takes the service intent recorded when the activity asked for the service; Robolectric
		// does not create services on its own, so without this the action would not run.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// create and then startCommand follow the order in which the system brings up a started
		// service.
		Robolectric.buildService(ActionService.class, started).create().startCommand(0, 1);
		// Up to 400 rounds of 50 ms, about 20 seconds, for the download and the import to finish.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void contentUpdate_importsExportThenNextOfChain() throws Exception {
		// Each call reads the update URL from Content again, because an import stores the next URL
		// of the chain.
		assertTrue(update(DB.loadContent().getUpdateContentUrl()).is("SUCCESS"));
		assertEquals("Koncert v KD Mlejn", DB.loadItem(1002).getTitle());
		assertEquals(4, DB.loadContactCard(1L).getContactCardContacts().size());
		File pdf = ResourceUtils.pathFile(null, DB.loadAttribute(40101).getPath());
		// The attribute's file must exist on disk, end in .pdf and not be empty.
		assertTrue(pdf.getName().endsWith(".pdf") && pdf.length() > 0);
		// The release timestamp taken before the second import lets the count below see only
		// messages released by that import.
		long before = DB.getLastReleaseDateTimestamp();

		assertTrue(update(DB.loadContent().getUpdateContentUrl()).is("SUCCESS"));
		Item concert = DB.loadItem(1002);
		assertEquals("Koncert v KD Mlejn – nový termín", concert.getTitle());
		assertEquals("KD Mlejn", concert.getPlace());
		// The second export deletes item 1003, and its attribute goes with it.
		assertNull(DB.loadItem(1003));
		assertNull(DB.loadAttribute(100301));
		assertEquals(1, DB.getMessageCountReleasedAfter(before));

		// The third URL has nothing behind it; the update reports RESOURCE_DOES_NOT_EXIST without
		// a toast and keeps the content already imported.
		assertTrue(update(DB.loadContent().getUpdateContentUrl()).is("RESOURCE_DOES_NOT_EXIST"));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNotNull(DB.loadItem(1103));
	}

	@Test
	public void backgroundUpdate_plannedTaskImportsAndCountsNewMessages() throws Exception {
		UpdateService.planUpdateTask(RuntimeEnvironment.getApplication());
		// Advancing the clock by 24 hours fires the planned update, which starts ActionService.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(24));
		// Polls until the new-message counter rises, the sign that the import has finished.
		runActionService(() -> Application.App.getPreferences().getNewMessagesCount() > 0);
		assertEquals(2, Application.App.getPreferences().getNewMessagesCount());
		assertNotNull(DB.loadItem(401));
	}
}
