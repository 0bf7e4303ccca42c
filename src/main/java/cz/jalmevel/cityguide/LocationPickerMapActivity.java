/*
 * Lets the user choose one point on a map and returns it to the caller as float latitude and
 * longitude extras. A starting point may arrive under the same extra keys; when both are present,
 * a draggable marker and the camera start there. A map tap places the marker only while no marker
 * and no coordinates exist, and after that, dragging the marker changes the stored point. The save
 * action hands the point back with RESULT_OK and closes the screen.
 */
package cz.jalmevel.cityguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import cz.jalmevel.cityguide.util.VectorUtils;
import cz.jalmevel.util.B;
import cz.jalmevel.util.EmptinessChecker;
import cz.jalmevel.util.Intents;

public class LocationPickerMapActivity extends MapActivity implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener {

    /**
     * The same two keys carry the starting point in and the chosen point back out.
     */
    public static final String EXTRA_DEFAULT_LATITUDE = "EXTRA_DEFAULT_LATITUDE";
    public static final String EXTRA_DEFAULT_LONGITUDE = "EXTRA_DEFAULT_LONGITUDE";

    /**
     * Stays null until a marker is placed in afterMapInit or by the first qualifying map tap.
     */
    Marker reportLocation;
    /**
     * Boxed so that null can mean no point has been chosen yet.
     */
    Float latitude = null;
    Float longitude = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the fields are set if the base creation reaches the map
        // callbacks that read them.
        latitude = B.getFLOAT(getIntent(), EXTRA_DEFAULT_LATITUDE);
        longitude = B.getFLOAT(getIntent(), EXTRA_DEFAULT_LONGITUDE);

        super.onCreate(savedInstanceState);

        actionBar.setTitle(R.string.activity_location_picker_title);
        actionBar.setAction1Text(R.string.save_selected_location);
        actionBar.enableAction1Text(true);
    }

    @Override
    public void afterMapInit(GoogleApiAvailability availability, Bundle savedInstanceState) {
        super.afterMapInit(availability, savedInstanceState);
        map.setOnMarkerClickListener(this);
        map.setOnMarkerDragListener(this);
        map.setOnMapClickListener(this);

        // A starting marker is placed only when both coordinates came with the intent.
        if (EmptinessChecker.isAllNotNull(latitude, longitude)) {
            BitmapDescriptor marker = VectorUtils.getMarkerFromVectorRes(this, R.drawable.ic_map_marker, 0);
            reportLocation = map.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .icon(marker)
                    .draggable(true));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker-click behaviour in place.
        return false;
    }

    @Override
    public void onActionClicked(View view) {
        super.onActionClicked(view);
        if (view.getId() == R.id.actionbar_txtAction1) {
            Toast.makeText(getApplicationContext(), getString(R.string.pick_location_save), Toast.LENGTH_SHORT).show();
            // The launching intent is reused as the result, so the caller's other extras come back
            // too, and a starting point stays in place when nothing new was chosen.
            Intent returnIntent = getIntent();
            if (EmptinessChecker.isAllNotNull(latitude, longitude)) {
                returnIntent.putExtra(EXTRA_DEFAULT_LATITUDE, latitude);
                returnIntent.putExtra(EXTRA_DEFAULT_LONGITUDE, longitude);
            }
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    protected CameraUpdate getDefaultMapPosition() {
        // The zoom is read from an integer resource and widened to float.
        float zoom = getResources().getInteger(R.integer.default_zoom);
        if (EmptinessChecker.isAllNotNull(latitude, longitude)) {
            return CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
        } else {
            return super.getDefaultMapPosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hint is shown again on every resume, not only on the first start.
        showInfoLongToast();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Once a starting point or marker exists, taps only move the camera; the point then
        // changes only by dragging.
        if (EmptinessChecker.isAllNull(reportLocation, latitude, longitude)) {
            BitmapDescriptor marker = VectorUtils.getMarkerFromVectorRes(this, R.drawable.ic_map_marker, 0);

            reportLocation = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(marker)
                    .draggable(true));

            // Narrowing the double coordinates to float loses precision.
            latitude = Float.valueOf((float) latLng.latitude);
            longitude = Float.valueOf((float) latLng.longitude);
        }
        // The camera centres on every tap, whether or not a marker was placed.
        map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    public static Intent intent(Context context) {
        return Intents.intent(context, R.string.activity_map_location_picker);
    }

    private void showInfoLongToast() {
        Toast.makeText(this, getString(R.string.pick_location_hint), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Dragging is the only way to change the stored point after the marker exists.
        latitude = Float.valueOf((float) marker.getPosition().latitude);
        longitude = Float.valueOf((float) marker.getPosition().longitude);
    }
}
