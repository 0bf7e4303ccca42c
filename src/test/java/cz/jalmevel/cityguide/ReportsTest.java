/*
 * Fills the report and event forms as a user would and checks what reaches ReportHandler's lists
 * on the stub server. Each test fills the form's views, picks a place with pickPlace and a photo
 * with choosePhoto, and taps the action. It then runs the started service with runService, because
 * Robolectric only records started services. Finally it polls the shared list until it grows past
 * the size read before the tap; the new entry sits at that old size as its index.
 */
package cz.jalmevel.cityguide;

import static cz.jalmevel.cityguide.FormSteps.idleUntil;
import static cz.jalmevel.cityguide.FormSteps.opened;
import static cz.jalmevel.cityguide.FormSteps.returned;
import static cz.jalmevel.cityguide.FormSteps.row;
import static cz.jalmevel.cityguide.FormSteps.runAction;
import static cz.jalmevel.cityguide.FormSteps.tapAction;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import cz.jalmevel.cityguide.camera.ReportService;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.entity.ItemDao;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.cityguide.widget.DateTimePickerStaticWidget;
import cz.jalmevel.cityguide.widget.PositionButtonStaticWidget;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;

import stubdevices.CameraStandIn;
import stubdevices.MapsStandIn;
import stubserver.ReportHandler;
import stubserver.StubServer;

/** Defect and highlight reports and new events, sent with a photo and a place to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressBook.class)
public class ReportsTest {

	/**
	 * Each sent report's attachment is compared byte for byte with this file.
	 */
	private final File photo = new File("stubs/devices/photo.jpg");

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** The user picks a photo from the gallery (the stand-in's) through the form's photo menu. */
	private static void choosePhoto(Activity form, View trigger) throws InterruptedException {
		trigger.performClick();
		// Item 1 of the photo menu is the gallery choice; item 0, used in the highlight test,
		// opens the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		returned(form, opened(form, CameraStandIn.class));
		// The trigger is expected to hide once the photo is attached, which marks the form as
		// ready.
		idleUntil(() -> !trigger.isShown());
	}

	/** The user drags the marker of the map picker the form opens (at its default point) and saves. */
	private static void pickPlace(Activity form, View button) throws InterruptedException {
		button.performClick();
		LocationPickerMapActivity picker = opened(form, LocationPickerMapActivity.class);
		// Pending main-thread work runs first, so the picker has finished its setup before the
		// drag.
		shadowOf(Looper.getMainLooper()).idle();
		MapsStandIn.drag(new LatLng(50.047, 14.326));
		tapAction(picker);
		returned(form, picker);
	}

	/** Runs the (intent) service the screen started last, past Play services' bindings (no component). */
	private static void runService(Class<? extends IntentService> service) {
		Intent started;
		do {
			// Intents with no component, or for another class, are skipped; the loop stops at the
			// first one for the given class.
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (started.getComponent() == null || !started.getComponent().getClassName().equals(service.getName()));
		// startCommand(0, 1) passes no flags and start id 1. An intent service handles its intent
		// on its own worker thread, which is why callers poll afterwards.
		Robolectric.buildIntentService(service, started).create().startCommand(0, 1);
	}

	private static int sent(List<Map<String, Object>> list) {
		// Reads the size under the list's own lock, the same monitor that writers on other threads
		// are expected to hold.
		synchronized (list) {
			return list.size();
		}
	}

	@Test
	public void defectReport_withPhotoAndPlace_reachesTheServerAndMyDefects() throws Exception {
		DefectsReportActivity form = Robolectric.setupActivity(DefectsReportActivity.class);
		((EditText) form.findViewById(R.id.editHeader)).setText("Nesvítí lampa");
		((EditText) form.findViewById(R.id.editDescription)).setText("U rybníka nesvítí lampa.");
		((Spinner) form.findViewById(R.id.category_spinner)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		pickPlace(form, form.findViewById(R.id.select_location));
		// The picked point is turned into an address in FetchAddressIntentService, which has to be
		// run by hand like the report service.
		runService(cz.jalmevel.cityguide.map.FetchAddressIntentService.class);
		TextView place = form.findViewById(R.id.location);
		idleUntil(() -> place.getText().length() > 0);
		assertEquals("Sluneční náměstí 13, Praha", place.getText().toString());
		// the phone's first fix comes after the user has picked the place on the map: the picked place stays
		Location late = new Location(LocationManager.GPS_PROVIDER);
		late.setLatitude(50.1);
		late.setLongitude(14.5);
		shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(late);
		shadowOf(Looper.getMainLooper()).idle();
		choosePhoto(form, form.findViewById(R.id.photoTrigger));

		int before = sent(ReportHandler.REPORTS);
		tapAction(form);
		runService(ReportService.class);
		idleUntil(() -> sent(ReportHandler.REPORTS) > before);
		Map<String, Object> report = ReportHandler.REPORTS.get(before);
		assertEquals("Nesvítí lampa", report.get("name"));
		assertEquals("osvetleni", report.get("category"));
		// The latitude arrives as text and must match the dragged 50.047 within 1e-4, which shows
		// the late fix did not replace it.
		assertEquals(50.047, Double.parseDouble((String) report.get("latitude")), 1e-4);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), (byte[]) report.get("attachments[1]"));

		// Opening My defects and running its action should store the sent report as an item of
		// section 7, with the resolved address as its place.
		DefectsActivity mine = Robolectric.buildActivity(DefectsActivity.class,
				DefectsActivity.intent(RuntimeEnvironment.getApplication())).setup().get();
		runAction(mine);
		List<Item> listed = DB.createSession().getItemDao().queryBuilder()
				.where(ItemDao.Properties.ItemSection.eq(7L), ItemDao.Properties.Title.eq("Nesvítí lampa")).list();
		assertEquals("Sluneční náměstí 13, Praha", listed.get(0).getPlace());
	}

	@Test
	public void defectReport_requiredFieldsAndDraft() {
		DefectsReportActivity form = Robolectric.setupActivity(DefectsReportActivity.class);
		((EditText) form.findViewById(R.id.editHeader)).setText("Vytrhaný obrubník");
		tapAction(form);
		// With only the header filled, the form refuses to send and says the description is
		// missing.
		assertEquals("Vyplňte popis", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// nothing is sent: no service of the app starts (Play services' location binding, no component, may be there)
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			assertNull(started.getComponent());
		}

		form.onBackPressed();
		// The positive button of the leave dialog keeps the draft, so a fresh form shows the
		// header again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DefectsReportActivity reopened = Robolectric.setupActivity(DefectsReportActivity.class);
		assertEquals("Vytrhaný obrubník", ((EditText) reopened.findViewById(R.id.editHeader)).getText().toString());
	}

	@Test
	public void highlight_withPhotoAndPlace_reachesTheServer() throws Exception {
		HighlightAddActivity form = Robolectric.setupActivity(HighlightAddActivity.class);
		((EditText) form.findViewById(R.id.editHeader)).setText("Nové hřiště");
		((EditText) form.findViewById(R.id.editDescription)).setText("Na Lužinách otevřeli hřiště.");
		pickPlace(form, form.findViewById(R.id.select_location));
		choosePhoto(form, form.findViewById(R.id.photoTrigger));
		// the user opens the camera to take another photo instead, then cancels it: the chosen photo stays
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		form.findViewById(R.id.photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The result is delivered with the request code the form used for the camera, as cancelled
		// and with no data.
		shadowOf(form).callOnActivityResult(FormSteps.request(form, CameraStandIn.class).requestCode, Activity.RESULT_CANCELED, null);

		int before = sent(ReportHandler.REPORTS);
		tapAction(form);
		runService(ReportService.class);
		idleUntil(() -> sent(ReportHandler.REPORTS) > before);
		Map<String, Object> report = ReportHandler.REPORTS.get(before);
		// Highlights are expected to carry customer praha13-tipy.
		assertEquals("praha13-tipy", report.get("customer"));
		assertEquals("Nové hřiště", report.get("name"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), (byte[]) report.get("attachments[1]"));
	}

	@Test
	public void highlight_takesThePhonesLastPlaceOncePlayServicesConnect() throws Exception {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(50.047);
		fix.setLongitude(14.326);
		// The fix is simulated before the form exists, so it is already the last known location
		// when the form starts and resolves it to an address.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		HighlightAddActivity form = Robolectric.setupActivity(HighlightAddActivity.class);
		TextView place = form.findViewById(R.id.location);
		idleUntil(() -> place.getText().length() > 0);
		assertEquals("Sluneční náměstí 13, Praha", place.getText().toString());
	}

	@Test
	public void newEvent_reachesTheServerWithItsPhoto() throws Exception {
		AddEventActivity form = Robolectric.setupActivity(AddEventActivity.class);
		tapAction(form);
		// On an empty form, the first check that fails is the event name, shown as the error of
		// row 1's input layout.
		assertEquals("Vyplňte název akce", ((com.google.android.material.textfield.TextInputLayout)
				row(form, 1).findViewById(R.id.editLayout)).getError().toString());

		FormSteps.type(form, 1, "Sousedská slavnost");
		FormSteps.type(form, 2, "Hudba a jídlo pro sousedy.");
		// 86400000 ms is one day, so the start is three days ahead; the end adds 3600000 ms, one
		// hour later.
		Date in3days = new Date(System.currentTimeMillis() + 3 * 86400000L);
		((DateTimePickerStaticWidget) form.adapter.get(7)).setDate(in3days.getTime());
		((DateTimePickerStaticWidget) form.adapter.get(8)).setDate(in3days.getTime() + 3600000L);
		pickPlace(form, row(form, 11).findViewById(R.id.btnButton));
		// The position row fills its value after the picker returns, so that value is awaited
		// before the photo is chosen.
		idleUntil(() -> ((PositionButtonStaticWidget) form.adapter.get(11)).getValue() != null);
		// Here row 5 itself is the photo trigger.
		choosePhoto(form, row(form, 5));

		int before = sent(ReportHandler.EVENTS);
		tapAction(form);
		runService(NewEventService.class);
		idleUntil(() -> sent(ReportHandler.EVENTS) > before);
		Map<String, Object> event = ReportHandler.EVENTS.get(before);
		assertEquals("Sousedská slavnost", event.get("name"));
		// The event's place is the address resolved for the picked point.
		assertEquals("Sluneční náměstí 13, Praha", event.get("place"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), (byte[]) event.get("attachments[1]"));
	}
}
