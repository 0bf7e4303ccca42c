package cz.jalmevel.cityguide;

import static cz.jalmevel.cityguide.FormSteps.idleUntil;
import static cz.jalmevel.cityguide.FormSteps.runAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import cz.jalmevel.cityguide.constant.AttributeType;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.GalleryGuide;
import cz.jalmevel.cityguide.entity.GalleryGuideGalleryPoint;
import cz.jalmevel.cityguide.entity.GalleryPoint;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.entity.DaoSession;
import cz.jalmevel.cityguide.kotlin_utils.KmlUtils;
import cz.jalmevel.cityguide.map.MapContent;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.map.KmlPlacemark;
import cz.jalmevel.map.KmlPolygon;
import cz.jalmevel.map.KmlPolyline;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.taltevik.StorageHelper;

import stubdevices.MapsStandIn;
import stubserver.StubServer;

/** The maps: items, guides, KML areas and parking on MapActivity, live buses on MapActivity2, the point picker. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	private DaoSession db;

	@Before
	public void server() throws Exception {
		// Runs before every test: it starts the stub server, opens a new DAO session and grants
		// fine location on the application's shadow.
		StubServer.start();
		db = DB.createSession();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * Inserts an item with only a guid, title and position; the MapContent passed to the screen
	 * refers to that guid.
	 */
	private Item item(long guid, String title, float lat, float lon) {
		Item item = new Item(guid);
		item.setTitle(title);
		item.setLatitude(lat);
		item.setLongitude(lon);
		db.getItemDao().insert(item);
		return item;
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		idleUntil(() -> !MapsStandIn.shapes("Marker").isEmpty() || !MapsStandIn.shapes("Polygon").isEmpty());
		return screen;
	}

	private static List<Object> titles() {
		List<Object> titles = new ArrayList<>();
		// Titles come in the order the markers were recorded, and the bus test compares that order
		// exactly.
		for (Map<String, Object> m : MapsStandIn.shapes("Marker")) titles.add(m.get("Title"));
		return titles;
	}

	@Test
	public void showOnMap_marksTheItemAndItsInfoWindowOpensTheDetail() throws Exception {
		item(9101, "Radnice Prahy 13", 50.0458f, 14.3253f);
		MapActivity map = open(MapActivity.class, MapActivity.intent(RuntimeEnvironment.getApplication(),
				new MapContent(9101, MapContent.Type.ITEM, true)));

		assertEquals("Radnice Prahy 13", ((android.widget.TextView) map.findViewById(R.id.actionbar_txtTitle)).getText().toString());
		Map<String, Object> marker = MapsStandIn.shapes("Marker").get(0);
		assertEquals(new LatLng(50.0458f, 14.3253f), marker.get("Position"));
		// Clicking the info window by its title should start the item detail, with the same guid
		// as the extra.
		MapsStandIn.clickInfoWindow("Radnice Prahy 13");
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(map.getString(R.string.activity_item_detail), detail.getComponent().getClassName());
		assertEquals(9101, detail.getLongExtra("guid", 0));
	}

	@Test
	public void showOnMap_itemNoLongerInTheContentOpensTheMap() throws Exception {
		// Guid 9109 has no row, so the screen is expected to fall back to the generic map title.
		// The title is awaited because it may appear after setup.
		MapActivity map = Robolectric.buildActivity(MapActivity.class, MapActivity.intent(RuntimeEnvironment.getApplication(),
				new MapContent(9109, MapContent.Type.ITEM, true))).setup().get();
		android.widget.TextView title = map.findViewById(R.id.actionbar_txtTitle);
		idleUntil(() -> map.getString(R.string.activity_map_title).contentEquals(title.getText()));
		assertEquals(map.getString(R.string.activity_map_title), title.getText().toString());
	}

	@Test
	public void guideMap_showsItsPointsAndOpensTheSelectedOne() throws Exception {
		db.getGalleryGuideDao().insert(new GalleryGuide(9200L, "G", null, false, null, 1, null, null, "Sochy Lužin", false));
		// Each row is guid, title and latitude; all points share longitude 14.32.
		String[][] points = {{"9201", "Fontána", "50.0431"}, {"9202", "Kašna", "50.0442"}};
		for (String[] p : points) {
			db.getGalleryPointDao().insert(new GalleryPoint(null, null, false, Long.valueOf(p[0]), null, Float.valueOf(p[2]), 14.32f,
					null, "http://127.0.0.1:18765/content/none", null, null, null, p[1]));
			// Each join row links a point to guide 9200, and the guid times ten gives each row a
			// distinct value, 92010 and 92020.
			db.getGalleryGuideGalleryPointDao().insert(new GalleryGuideGalleryPoint(false, 1, Long.valueOf(p[0]) * 10, 9200L, Long.valueOf(p[0])));
		}
		MapActivity map = open(MapActivity.class, MapActivity.intent(RuntimeEnvironment.getApplication(),
				new MapContent(9200, MapContent.Type.GALLERY_GUIDE, true, 9202)));

		assertTrue(titles().containsAll(List.of("Fontána", "Kašna")));
		assertEquals("Kašna", MapsStandIn.infoWindow());
		MapsStandIn.clickInfoWindow("Fontána");
		Intent point = shadowOf(map).getNextStartedActivity();
		assertEquals(map.getString(R.string.activity_guide_point), point.getComponent().getClassName());
		assertEquals(9201, point.getLongExtra("guid", 0));
	}

	@Test
	public void kmlAttribute_drawsItsPolygon() throws Exception {
		// The KML file is saved under the storage helper's Caches directory, and the attribute
		// below refers to it by the relative path zones/park.kml.
		File kml = StorageHelper.getInstance().saveFile("Caches/zones/park.kml", 1000);
		try (FileOutputStream out = new FileOutputStream(kml)) {
			out.write(("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark><Style><LineStyle><color>ff0000ff</color>"
					+ "<width>3</width></LineStyle><PolyStyle><color>7f00ff00</color></PolyStyle></Style><Polygon><outerBoundaryIs>"
					+ "<LinearRing><coordinates>14.32,50.04,0 14.33,50.04,0 14.33,50.05,0 14.32,50.04,0</coordinates></LinearRing>"
					+ "</outerBoundaryIs></Polygon></Placemark></Document></kml>").getBytes("UTF-8"));
		}
		item(9301, "Centrální park", 50.045f, 14.325f);
		db.getAttributeDao().insert(new Attribute(930101L, "zones/park.kml", 1, null, AttributeType.KML.type, null, null, 9301L));
		open(MapActivity.class, MapActivity.intent(RuntimeEnvironment.getApplication(), new MapContent(9301, MapContent.Type.ITEM, true)));

		Map<String, Object> polygon = MapsStandIn.shapes("Polygon").get(0);
		// All four points are kept, including the closing repeat. KML's lon,lat pairs become
		// LatLng(lat, lon), so 14.32,50.04 gives (50.04, 14.32).
		assertEquals(4, ((List<?>) polygon.get("Points")).size());
		assertEquals(new LatLng(50.04f, 14.32f), ((List<?>) polygon.get("Points")).get(0));
		// KML colours are aabbggrr. ff0000ff is alpha ff, blue 00, green 00, red ff, which is
		// 0xFFFF0000 in Android's ARGB; 7f00ff00 likewise becomes 0x7F00FF00.
		assertEquals(0xFFFF0000, polygon.get("StrokeColor"));
		assertEquals(0x7F00FF00, polygon.get("FillColor"));
	}

	@Test
	public void parking_markersTakeTheirAvailabilityColour() throws Exception {
		item(9401, "P+R Stodůlky", 50.046f, 14.307f);
		item(9402, "P+R Zličín", 50.054f, 14.290f);
		// Parking ids "7" and "8" tie the two items to their own availability, so their snippets
		// differ.
		db.getAttributeDao().insert(new Attribute(940101L, null, 1, null, AttributeType.PARKING_ID.type, null, "7", 9401L));
		db.getAttributeDao().insert(new Attribute(940201L, null, 1, null, AttributeType.PARKING_ID.type, null, "8", 9402L));
		MapActivity map = open(MapActivity.class, MapActivity.intent(RuntimeEnvironment.getApplication(), new MapContent[]{
				new MapContent(9401, MapContent.Type.ITEM, true), new MapContent(9402, MapContent.Type.ITEM, true)}));
		runAction(map);

		Map<Object, Object> icons = new java.util.HashMap<>();
		for (Map<String, Object> marker : MapsStandIn.shapes("Marker")) {
			boolean full = "P+R Zličín".equals(marker.get("Title"));
			// The snippet is the parking_free text followed by the counts: 0/60 for Zličín and
			// 34/120 for Stodůlky.
			assertEquals(map.getString(R.string.parking_free) + (full ? "0/60" : "34/120"), marker.get("Snippet"));
			icons.put(full, marker.get("Icon"));
		}
		// the pins are drawn (tinted red and green) only under native graphics: here they differ as objects
		assertNotEquals(icons.get(true), icons.get(false));
	}

	@Test
	public void busPositions_busesMoveOnTheNextRefresh() throws Exception {
		// The bus map is reached as a user would reach it: import the sample content, launch
		// section 14 from the dashboard, and build MapActivity2 from the intent that was started.
		Screens.importSampleContent();
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		DashboardActivity.launchSection(dashboard, 14);
		MapActivity2 map = Robolectric.buildActivity(MapActivity2.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		runAction(map);
		// There are six markers, two per line, in this order. The positions are not stored as
		// departure items of section 14.
		assertEquals(List.of("Linka 177", "Linka 177", "Linka 174", "Linka 174", "Linka 184", "Linka 184"), titles());
		Object before = MapsStandIn.shapes("Marker").get(0).get("Position");
		assertTrue(DB.loadBusDepartItems(14).isEmpty());

		// Advancing the main looper's clock by 30 seconds runs work posted with a delay up to that
		// point, so the next action sees the buses moved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		runAction(map);
		assertEquals(6, MapsStandIn.shapes("Marker").size());
		assertNotEquals(before, MapsStandIn.shapes("Marker").get(0).get("Position"));
	}

	@Test
	public void picker_returnsTheDraggedPoint() throws Exception {
		DefectsReportActivity form = Robolectric.setupActivity(DefectsReportActivity.class);
		form.findViewById(R.id.select_location).performClick();
		LocationPickerMapActivity picker = Robolectric.buildActivity(LocationPickerMapActivity.class,
				shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MapsStandIn.drag(new LatLng(50.0512, 14.3371));
		// Tapping the action is expected to finish the picker with the dragged point as float
		// extras, which are compared within 1e-4.
		FormSteps.tapAction(picker);

		assertTrue(picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(50.0512f, result.getFloatExtra(LocationPickerMapActivity.EXTRA_DEFAULT_LATITUDE, 0), 1e-4);
		assertEquals(14.3371f, result.getFloatExtra(LocationPickerMapActivity.EXTRA_DEFAULT_LONGITUDE, 0), 1e-4);
	}

	@Test
	public void kmlParsing_lineStylesAndFolderAreas() throws Exception {
		File line = File.createTempFile("route", ".kml");
		try (FileOutputStream out = new FileOutputStream(line)) {
			out.write(("<kml><Document><Style id=\"s\"><LineStyle><color>80ff0000</color><width>4.5</width></LineStyle></Style>"
					+ "<Placemark><styleUrl>#s</styleUrl><LineString><coordinates>\n 14.31,50.04,0\n 14.32,50.05,0 </coordinates>"
					+ "</LineString></Placemark></Document></kml>").getBytes("UTF-8"));
		}
		// A single LineString placemark parses to a KmlPolyline, and its style is resolved through
		// styleUrl #s.
		KmlPolyline route = (KmlPolyline) KmlPlacemark.parse(line, 1L);
		// In aabbggrr order, 80ff0000 is alpha 80, blue ff, green 00, red 00, hence 0x800000FF.
		// Coordinates come back as [lat, lon], so the second point, 14.32,50.05, reads 50.05 then
		// 14.32.
		assertEquals(0x800000FF, route.getStrokeColor());
		assertEquals(4.5f, route.getStrokeWidth(), 0);
		assertEquals(50.05f, route.getCoordinates()[1][0], 0);
		assertEquals(14.32f, route.getCoordinates()[1][1], 0);

		// Placemarks inside a Folder count too. The Point is left out and both polygons are kept,
		// whether their tuples are split by newlines with spaces after commas or by single spaces.
		List<KmlPlacemark> areas = KmlUtils.parse(new ByteArrayInputStream(("<kml><Document><Folder><Placemark><Polygon><coordinates>"
				+ "\n14.3, 50.0, 0\n14.4, 50.0, 0\n14.4, 50.1, 0\n</coordinates></Polygon></Placemark>"
				+ "<Placemark><Point><coordinates>14.3,50.0</coordinates></Point></Placemark>"
				+ "<Placemark><Polygon><coordinates>14.3,50.0,0 14.4,50.0,0 14.4,50.1,0</coordinates></Polygon></Placemark>"
				+ "</Folder></Document></kml>").getBytes("UTF-8")));
		assertEquals(2, areas.size());
		// Unclosed rings keep their three points; the third is 14.4,50.1 in both, so its latitude
		// is 50.1.
		assertEquals(3, ((KmlPolygon) areas.get(0)).getCoordinates().length);
		assertEquals(50.1f, areas.get(0).getCoordinates()[2][0], 0);
		assertEquals(50.1f, areas.get(1).getCoordinates()[2][0], 0);
	}
}
