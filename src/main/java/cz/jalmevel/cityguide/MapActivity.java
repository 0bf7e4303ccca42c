/*
 * Shows items, sections or gallery-guide points on a map, together with optional KML shapes and
 * live parking occupancy. onCreate waits for the map asynchronously; afterMapInit then sets up
 * controls, location permission and camera, and hands the MapContent extras to MapOverlayLoader.
 * The loader reads the database and KML files off the main thread, fills smartparkingIds and
 * returns points and placemarks, which onPostExecute turns into markers and shapes before fitting
 * the camera. Parking occupancy is requested through ActionActivity after loading and from the
 * action button, and onActivityResult recolours the markers from the stored availability
 * attributes.
 */
package cz.jalmevel.cityguide;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatDelegate;
import android.util.Log;
import android.view.View;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.PolygonOptions;
import com.androidmapsextensions.PolylineOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import cz.jalmevel.action.ActionResult;
import cz.jalmevel.cityguide.constant.AttributeType;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.GalleryPoint;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.entity.Section;
import cz.jalmevel.cityguide.kotlin_utils.KmlUtils;
import cz.jalmevel.cityguide.map.MapContent;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.cityguide.util.VectorUtils;
import cz.jalmevel.map.KmlPlacemark;
import cz.jalmevel.map.KmlPolygon;
import cz.jalmevel.map.KmlPolyline;
import cz.jalmevel.util.B;
import cz.jalmevel.util.EmptinessChecker;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.NetworkUtils;
import cz.jalmevel.util.ResourceUtils;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.util.Toasts;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.taltevik.Parameter;
import org.taltevik.Parameters;

public class MapActivity extends BaseActivity implements GoogleMap.OnInfoWindowClickListener, View.OnClickListener
{
	/**
	 * Enables AppCompat's loading of vector drawables from resources for the whole process, set
	 * once when the class loads.
	 */
	static
	{
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

    /**
     * Assigned only in the map-ready callback, so it stays null until then; several handlers below
     * check it for null.
     */
    GoogleMap map;

    public static final String PARAM_MAP_CONTENT = "PARAM_MAP_CONTENT";
    public static final String PARAM_MAP_CONTENTS = "PARAM_MAP_CONTENTS";
    /**
     * Maps item guid to parking id for each loaded item that has a parking-id attribute. It is
     * rebuilt by every loader run and read by onPostExecute, to decide whether the refresh action
     * is shown, and by importParkingAvailability.
     */
    private Map<Long,String> smartparkingIds;
    private static boolean hasAtLeastOneAvailability = false;

    protected static final int REQ_CODE_BUS_POSITIONS = 55344;
    long guid = -1;

    /**
     * Request code for the location permission, matched again in onRequestPermissionsResult.
     */
    public static final int MAP_PERMISSIONS_REQUEST_FINE_LOCATION = 1;

	@Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState)
	{
        // Uses the base class's two-argument onCreate with the layout from getActivityLayout,
        // which subclasses may override; the lint suppression covers not calling the one-argument
        // super.
        super.onCreate(savedInstanceState, getActivityLayout());

        actionBar.setTitle(R.string.activity_map_title);

        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

	    View viewMapSwitcher = findViewById(R.id.mapSwitcher);

	    // The map-type switcher is shown and wired only when AppUtils.handleGooglePlayServices
	    // returns true; otherwise it is hidden and gets no click listener.
	    if (AppUtils.handleGooglePlayServices(this))
	    {
		    viewMapSwitcher.setVisibility(View.VISIBLE);
		    viewMapSwitcher.setOnClickListener(this);
	    }
	    else
	    {
		    viewMapSwitcher.setVisibility(View.GONE);
	    }

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // Setup continues in afterMapInit once the map is ready; savedInstanceState is captured
        // here so the saved map type can be restored there.
        supportMapFragment.getExtendedMapAsync(
            new OnMapReadyCallback()
            {
                public void onMapReady(GoogleMap googleMap)
                {
                    MapActivity.this.map = googleMap;
                    afterMapInit(googleApiAvailability, savedInstanceState);
                }
            }
        );
    }

    public void afterMapInit(GoogleApiAvailability googleApiAvailability, Bundle savedInstanceState)
    {
        // With a null map a Play services error dialog is shown and none of the setup below runs.
        if (map == null)
        {
            googleApiAvailability.getErrorDialog(
                this,
                7,
                0).show();
            return;
        }

	    map.getUiSettings().setZoomControlsEnabled(true);
	    map.setOnInfoWindowClickListener(this);

	    // My-location is enabled at once if fine location is already granted; otherwise permission
	    // is requested and onRequestPermissionsResult enables it later.
	    if (ContextCompat.checkSelfPermission(MapActivity.this,
			    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
		    map.setMyLocationEnabled(true);
	    }
	    else
	    {
		    ActivityCompat.requestPermissions(MapActivity.this,
				    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				    MAP_PERMISSIONS_REQUEST_FINE_LOCATION);
	    }

        // The camera starts at the configured default position; onPostExecute later refits it to
        // the loaded content.
        map.moveCamera(getDefaultMapPosition());

        Resources res = getResources();

        if (res.getBoolean(R.bool.traffic_enabled))
        {
            map.setTrafficEnabled(true);
        }

        // Both extras are checked independently, and each one that is present starts its own
        // loader. A single MapContent also sets the title from its database record, falling back
        // to the generic title when loadListItem returns null.
        MapContent mapContent = B.getSerializable(getIntent(), PARAM_MAP_CONTENT);

        if (mapContent != null)
        {
	        String title = loadListItem(mapContent);
            actionBar.setTitle(StringUtils.nevl(title, getString(R.string.activity_map_title)));
            actionBar.setBiggerRightMarginTitle();

            new MapOverlayLoader().execute(mapContent);
        }

        MapContent[] mapContents = B.getSerializable(getIntent(), PARAM_MAP_CONTENTS);

	    if (mapContents != null)
	    {
		    actionBar.setTitle(getString(R.string.activity_map_title));
		    actionBar.setBiggerRightMarginTitle();

		    new MapOverlayLoader().execute(mapContents);
	    }

        // The map type saved under mapType in onSaveInstanceState is applied here, with normal as
        // the fallback passed in.
        map.setMapType(B.getInt(savedInstanceState, "mapType", GoogleMap.MAP_TYPE_NORMAL));
    }

	@Override
    protected void onSaveInstanceState(Bundle outState)
	{
        super.onSaveInstanceState(outState);

        if (map != null)
        {
            outState.putInt("mapType", map.getMapType());
        }
    }

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.mapSwitcher)
		{
			this.changeMap();
		}
	}

	/**
	 * Cycles from normal to satellite to terrain and back to normal; any other current type also
	 * returns to normal.
	 */
	private void changeMap()
	{
		int mapType = this.map.getMapType();

		if (mapType == GoogleMap.MAP_TYPE_NORMAL)
		{
			this.map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		}
		else if (mapType == GoogleMap.MAP_TYPE_SATELLITE)
		{
			this.map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		}
		else
		{
			this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
	}

	/**
	 * Returns the title of the record a single MapContent points at; a missing item yields null,
	 * and an unknown type throws.
	 */
	private String loadListItem(MapContent content)
	{
		if (content.type == MapContent.Type.ITEM)
		{
			Item object = DB.loadItem(content.guid);
			return object != null ? object.getTitle() : null;
		}
		else if (content.type == MapContent.Type.SECTION)
		{
			Section object = DB.loadSection(content.guid);
			return object.getTitle();
		}
		else if (content.type == MapContent.Type.GALLERY_GUIDE)
		{
			return DB.loadGuide(content.guid).getTitle();
		}
		else
		{
			throw new IllegalArgumentException("Unknown map content type " + content.type);
		}
	}

    protected int getActivityLayout()
    {
        return R.layout.activity_map;
    }

    /**
     * Reads the default zoom and coordinates from resources; the coordinates are stored as strings
     * and parsed as floats.
     */
    protected CameraUpdate getDefaultMapPosition()
    {
        int zoom = getResources().getInteger(R.integer.default_zoom);
        float longitude =  Float.valueOf(getString(R.string.default_longitude));
        float latitude = Float.valueOf(getString(R.string.default_latitude));

        return CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
    }

	@Override
	public void onInfoWindowClick(final Marker marker)
	{
		// onPostExecute stores a MapPoint on each marker; a click on a marker without one, or on
		// an inactive point, does nothing.
		MapPoint mapPoint = (MapPoint) marker.getData();

		if (mapPoint != null && mapPoint.active)
		{
			Intent intent = null;

			if (MapContent.Type.GALLERY_GUIDE == mapPoint.type)
			{
				// jedna se o galerii... takze spatne pokud pri kliknuti neni k dispozici definice galerie
				GalleryPoint galleryPoint = DB.loadGuidePoint(mapPoint.guid);

				// A gallery point opens its detail only if it still exists in the database and has
				// a media-cards definition URL; otherwise the click is ignored.
				if (galleryPoint == null)
				{
					return;
				}

				if (!StringUtils.isNotEmpty(galleryPoint.getMediaCardsDefinitionUrl()))
				{
					return;
				}

				intent = GuidePointActivity.intent(getApplicationContext(), mapPoint.guid);
			}
			else
			{
				// Items, including those loaded from a section, open the item detail screen.
				intent = ItemDetailActivity.intent(getApplicationContext(), mapPoint.guid);
			}

			startActivity(intent);
		}
	}

    /**
     * Carries the loader's output from doInBackground to onPostExecute: points become markers, and
     * placemarks become polygons or polylines.
     */
    private static class OverlayContent
    {
        List<MapPoint> points = new ArrayList<MapPoint>();
	    List<KmlPlacemark> kmlPlacemarks = new ArrayList<KmlPlacemark>();
    }

    /**
     * Marker payload: guid and type pick the detail screen on click, active decides whether a
     * click opens anything, and guid also keys the parking lookup in onActivityResult.
     */
    private static class MapPoint
    {
        LatLng point;
        long guid;
        MapContent.Type type;
        boolean active;
        String title;

        public MapPoint(long guid, MapContent.Type type, String title, LatLng point, boolean active)
        {
            this.point = point;
            this.guid = guid;
            this.type = type;
            this.active = active;
            this.title = title;
        }
    }

    private class MapOverlayLoader extends AsyncTask<MapContent, Integer, OverlayContent>
    {
        /**
         * Guid of the gallery point whose info window opens after loading; it stays -1 unless
         * gallery-guide content sets it.
         */
        long selectedGalleryPoitGuid = -1;

        @Override
        protected OverlayContent doInBackground(MapContent... params)
        {
            // Replaced on every run on the background thread, then read on the main thread by
            // onPostExecute and importParkingAvailability.
            smartparkingIds = new HashMap<Long,String>();

        	OverlayContent overlayContent = new OverlayContent();

        	if (EmptinessChecker.isNotEmpty(params))
        	{
	            for (MapContent mapContent : params)
	            {
					// An item adds at most one point, a section adds one per located item, and a
					// guide adds one per gallery point with both coordinates. getParkingId returns
					// null for a missing item, so item.getGuid() below is reached only for loaded
					// items.
					if (mapContent.type == MapContent.Type.ITEM)
					{
						Item item = DB.loadItem(mapContent.guid);
						addItem(overlayContent, mapContent, item);
						String parkingId = getParkingId(item);
						if (parkingId != null)
						{
							smartparkingIds.put(item.getGuid(),parkingId);
						}
					}
					else if (mapContent.type == MapContent.Type.SECTION)
					{
						Section section = DB.loadSection(mapContent.guid);

						if (section != null)
						{
							for (Item item : section.getSectionItems())
							{
								addItem(overlayContent, mapContent, item);
								String parkingId = getParkingId(item);
								if (parkingId != null)
								{
									smartparkingIds.put(item.getGuid(),parkingId);
								}
							}
						}
					}
					else if (mapContent.type == MapContent.Type.GALLERY_GUIDE)
					{
						selectedGalleryPoitGuid = mapContent.selectedGalleryPointGuid;

						for (GalleryPoint galleryPoint : AppUtils.extractGalleryPoints(DB.loadGuide(mapContent.guid)))
						{
							if (EmptinessChecker.isNoneNull(galleryPoint.getLatitude(), galleryPoint.getLongitude()))
							{
								LatLng position = new LatLng(galleryPoint.getLatitude(), galleryPoint.getLongitude());
								MapPoint mapPoint = new MapPoint(galleryPoint.getGuid(), MapContent.Type.GALLERY_GUIDE, galleryPoint.getTitle(), position, mapContent.active);

								overlayContent.points.add(mapPoint);
							}
						}
					}
	            }
        	}
            return overlayContent;
        }

        /**
         * Returns the value of the first parking-id attribute, or null for a missing item or for
         * one without such an attribute.
         */
        private String getParkingId(Item item)
        {
            if (item == null)
            {
                return null;
            }

            List<Attribute> attributes = AppUtils.extractAttributes(AttributeType.PARKING_ID, item.getItemAttributes());

            if (EmptinessChecker.isNotEmpty(attributes))
            {
                return attributes.get(0).getValue();
            }

            return null;
        }

		/**
		 * Adds a point only when both coordinates are present, then appends shapes from every KML
		 * attribute file. Each file goes through both KmlPlacemark.parse and KmlUtils.parse, and
		 * the results of both are appended; an exception from the second is printed and the loop
		 * goes on.
		 */
		private void addItem(OverlayContent overlayContent, MapContent mapContent, Item item)
		{
			// na mape zobrazit jen existujici vec... v detailu muze existovat vec, ktera vubec neexistuje
			if (item != null)
			{
				if (EmptinessChecker.isNoneNull(item.getLatitude(), item.getLongitude()))
				{
					LatLng position = new LatLng(item.getLatitude(), item.getLongitude());
					MapPoint mapPoint = new MapPoint(item.getGuid(), mapContent.type, item.getTitle(), position, mapContent.active);

					overlayContent.points.add(mapPoint);
				}

				List<Attribute> attributes = AppUtils.extractAttributes(AttributeType.KML, item.getItemAttributes());

				for (Attribute attribute : attributes)
				{
					File file = ResourceUtils.pathFile(MapActivity.this, attribute.getPath());

					KmlPlacemark kmlPlacemark = KmlPlacemark.parse(file, attribute.getGuid());

					if (kmlPlacemark != null)
					{
						overlayContent.kmlPlacemarks.add(kmlPlacemark);
					}

					try
					{
						List<KmlPlacemark> list = KmlUtils.parse(new FileInputStream(file));

						overlayContent.kmlPlacemarks.addAll(list);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		@Override
        protected void onPostExecute(final OverlayContent overlayContent)
        {
            // The refresh action is enabled only when at least one loaded item has a parking id.
            if(MapActivity.this.smartparkingIds != null && MapActivity.this.smartparkingIds.size() > 0)
            {
                actionBar.setAction1Text("Obnovit");
                actionBar.enableAction1Text(true);
            } else
            {
                actionBar.enableAction1Text(false);
            }

	        // Every marker position and every shape vertex goes into one bounds builder, and
	        // totalPoints counts them for the single-point zoom below.
	        final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
	        int totalPoints = 0;

	        if (overlayContent.points.size() > 0)
	        {
		        for (final MapPoint mapPoint : overlayContent.points)
		        {
			        boundsBuilder.include(mapPoint.point);
			        totalPoints++;

			        BitmapDescriptor bitmapDescriptor = VectorUtils.getMarkerFromVectorRes(MapActivity.this, R.drawable.ic_map_marker, 0);

			        final Marker marker = map.addMarker(
					        new MarkerOptions()
							        .position(mapPoint.point)
							        .icon(bitmapDescriptor)
							        .data(mapPoint.guid)
							        .title(mapPoint.title)
			        );

			        // Replaces the guid set through the options with the whole MapPoint, which
			        // onInfoWindowClick and onActivityResult cast the data to.
			        marker.setData(mapPoint);

			        // Opens the info window of the gallery point selected in the loaded content,
			        // if there is one.
			        if (this.selectedGalleryPoitGuid == mapPoint.guid)
			        {
				        marker.showInfoWindow();
			        }
		        }
	        }

			if (overlayContent.kmlPlacemarks.size() > 0)
			{
				for (KmlPlacemark kmlPlacemark : overlayContent.kmlPlacemarks)
				{
					if (kmlPlacemark instanceof KmlPolygon)
					{
						KmlPolygon polygon = (KmlPolygon) kmlPlacemark;

						PolygonOptions options = new PolygonOptions();
						options.fillColor(polygon.getFillColor());
						options.strokeColor(polygon.getStrokeColor());
						options.strokeWidth(polygon.getStrokeWidth());

						for (float[] coords : polygon.getCoordinates())
						{
							// Vertex arrays are read with latitude first and longitude second.
							LatLng latLng = new LatLng(coords[0], coords[1]);

							options.add(latLng);
							boundsBuilder.include(latLng);
							totalPoints++;
						}

						map.addPolygon(options);
					}
					else if (kmlPlacemark instanceof KmlPolyline)
					{
						KmlPolyline polyline = (KmlPolyline) kmlPlacemark;

						PolylineOptions options = new PolylineOptions();
						options.color(polyline.getStrokeColor());
						options.width(polyline.getStrokeWidth());

						for (float[] coords : polyline.getCoordinates())
						{
							LatLng latLng = new LatLng(coords[0], coords[1]);

							options.add(latLng);
							boundsBuilder.include(latLng);
							totalPoints++;
						}

						map.addPolyline(options);
					}
				}
			}

	        final int finalTotalPoints = totalPoints;

	        // The fit waits for the first camera change, and the listener removes itself first so
	        // later moves keep their own position. Bounds get 50 pixels of padding, and when
	        // exactly one point was collected the camera then zooms to level 15. Empty bounds, or
	        // a fit before layout, throw IllegalStateException, and the camera then stays where it
	        // was.
	        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
	        {
		        public void onCameraChange(CameraPosition cameraPosition)
		        {
			        try
			        {
				        // Move camera.
				        map.setOnCameraChangeListener(null);
				        map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));

				        if (finalTotalPoints == 1)
				        {
					        map.moveCamera(CameraUpdateFactory.zoomTo(15));
				        }
			        }
			        catch (IllegalStateException e)
			        {
			        }
		        }
	        });

            // nastaveni zoomu pri inicializaci mapy
            if(!getResources().getString(R.string.app_name).equals("Řičany")){
                    // Zoom 15 is applied at once unless the app name resource equals the literal
                    // in the condition above; the bounds fit from the listener still follows on
                    // the next camera change.
                    map.moveCamera(CameraUpdateFactory.zoomTo(15));
            }

            // Runs after the markers exist, so onActivityResult has markers to recolour.
            importParkingAvailability();
        }
    }

	/**
	 * Builds an intent for several contents, read back from PARAM_MAP_CONTENTS in afterMapInit.
	 */
	public static Intent intent(Context context, MapContent[] mapPoints)
	{
		Intent intent = Intents.intent(context, R.string.activity_map);
		intent.putExtra(PARAM_MAP_CONTENTS, mapPoints);

		return intent;
	}

	/**
	 * Builds an intent for one content, read back from PARAM_MAP_CONTENT in afterMapInit, which
	 * also uses it for the title.
	 */
	public static Intent intent(Context context, MapContent mapPoint)
	{
		Intent intent = Intents.intent(context, R.string.activity_map);
		intent.putExtra(PARAM_MAP_CONTENT, mapPoint);

		return intent;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MAP_PERMISSIONS_REQUEST_FINE_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The map may still be loading here; in that case afterMapInit checks the
					// permission again itself.
					if (this.map != null)
					{
						this.map.setMyLocationEnabled(true);
					}
				}
				return;
			}
		}
	}

	@Override
	public void onActionClicked(View v)
	{
		// The action button is enabled only when parking ids exist, and importParkingAvailability
		// rechecks that before doing anything.
		importParkingAvailability();
	}

    private void importParkingAvailability()
    {
        // Nothing is requested without parking ids, when offline (then with a toast), or when the
        // URL resource is empty.
        if(smartparkingIds == null || smartparkingIds.size() < 1)
        {
            return;
        }

        if (NetworkUtils.isOffline(this))
        {
            Toasts.showLongToast("Nepodařilo se načíst informace o parkovacích místech. Zkontrolujte připojení k Internetu a zkuste to znovu.");
            return;
        }

        String smartparkingUrl = getString(R.string.smartparking_url);

        if(StringUtils.isNotEmpty(smartparkingUrl))
        {
            // Keys and values are filled in one pass over the same entry set, so index c in each
            // list belongs to the same item.
            List<Long> keys = new ArrayList<Long>();
            List<String> values = new ArrayList<String>();

            for (Map.Entry<Long,String> entry : smartparkingIds.entrySet())
            {
                keys.add(entry.getKey());
                values.add(entry.getValue());
            }

            // The request code must match the one checked in onActivityResult.
            ActionActivity.show(
                    this,
                    ItemDetailActivity.REQ_CODE_SMARTPARKING,
                    smartparkingUrl,
                    createParamsParking(keys, values),
                    ActionResult.createHandler()
                            .replaceMessage("CONFLICT", "Nepodařilo se načíst obsazenost parkoviště."));
        }
    }

    /**
     * Builds one parameter per item, named g[guid] and holding its parking id; for example, guid
     * 12 with parking id P3 gives g[12]=P3. The c < values.size() check stops at the shorter list.
     */
    private Parameters createParamsParking(List<Long> keys, List<String> values)
    {
        Parameters parkingParameters = new Parameters();

        for(int c = 0; c < keys.size(); c ++)
        {
            if(c < values.size())
            {
                parkingParameters.add(new Parameter("g[" + keys.get(c) + "]",values.get(c)));
            }
        }

        Log.i("Smartparking", parkingParameters.concatValues());

        return parkingParameters;
    }

    /**
     * A value counts as full when the text before the first slash is exactly "0": "0/40" is full,
     * "3/40" is not, and null or any exception counts as not full.
     */
    private boolean isFull(String value)
    {
        try
        {
            return value.split("/")[0].equals("0");
        }
        catch(Exception e)
        {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // The expected smart-parking request code is passed alongside the actual one; a null
        // result is ignored.
        ActionResult actionResult = ActionActivity.onActionResult(ItemDetailActivity.REQ_CODE_SMARTPARKING, requestCode, resultCode, intent);

        if (actionResult != null)
        {
            if(actionResult.is("SUCCESS"))
            {
                if (map == null)
                {
                    return;
                }

                for (final Marker marker : map.getMarkers())
                {
	                // Markers whose data is not a MapPoint keep guid 0 and are still looked up.
	                long guid = 0;

	                try
	                {
		                guid = ((MapPoint) marker.getData()).guid;
	                }
	                catch (Exception e)
	                {
	                }

                	// Gray stays when no availability attribute exists. Otherwise each attribute
                	// overwrites the colour and the snippet, so the last one wins, red when full
                	// and green otherwise.
                	int markerColor = R.color.gray;

                	for (Attribute attribute : DB.loadAttributes(guid, AttributeType.PARKING_AVAILABILITY))
	                {
		                markerColor = (isFull(attribute.getValue())) ? R.color.red : R.color.green;

		                marker.setSnippet(getString(R.string.parking_free) + attribute.getValue());

		                // pokud je informace o parkovacim okne otevrena, tak dojde k jejimu refreshnuti
		                if (marker.isInfoWindowShown())
		                {
			                marker.hideInfoWindow();
			                marker.showInfoWindow();
		                }
	                }

                	BitmapDescriptor bitmapDescriptor = VectorUtils.getMarkerFromVectorRes(this, R.drawable.ic_map_marker, markerColor);

                	marker.setIcon(bitmapDescriptor);
                }
            }
            else
            {
                // Any result other than SUCCESS shows the generic parking error.
                Toasts.showLongToast(getString(R.string.error_parking_load));
            }
        }
    }

}
