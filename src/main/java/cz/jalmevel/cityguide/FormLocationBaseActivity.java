/*
 * Base for form screens that fill in an address from the device's location. onCreate builds a
 * GoogleApiClient, onStart connects it, and onConnected triggers a single location update, asking
 * for the fine location permission first when it is missing. Each received fix is stored in
 * latitude and longitude, then reverse-geocoded off the main thread, and any non-null address text
 * is passed to the subclass through onLocationObtained. The manualDefectLocation flag, which
 * survives instance state, stops automatic fixes from being requested or applied.
 */
package cz.jalmevel.cityguide;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import cz.jalmevel.util.B;
import cz.jalmevel.util.Locales;
import cz.jalmevel.util.Toasts;

import java.io.IOException;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class FormLocationBaseActivity extends FormBaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = "FormLocationBaseActivity";

    /**
     * Coordinates are held as floats, narrowed from the doubles that Location reports, and are
     * also what refreshAddress geocodes.
     */
    protected float latitude, longitude;
    protected boolean manualDefectLocation;

    public static final int RC_FINE_LOCATION = 1;

    private GoogleApiClient googleApiClient;

    private LocationListener locationListener;

    /**
     * Runs on the main thread after a successful reverse geocode, and only with a non-null
     * address.
     */
    protected abstract void onLocationObtained(final String addressTxt);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // The pending location listener is removed, and the field cleared, before the client is
        // disconnected, so no update arrives after the screen has stopped.
        if (locationListener != null) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            lm.removeUpdates(locationListener);
            locationListener = null;
        }
        googleApiClient.disconnect();
        super.onStop();
    }

    protected void refreshAddress() {
        // On older platforms, or when no Geocoder is present, nothing happens and
        // onLocationObtained is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

            if (!Geocoder.isPresent()) {
                return;
            }

            (new GetAddressTask(this)).execute(new LatLng(latitude, longitude));
        }
    }

    /**
     * EasyPermissions calls this method again once RC_FINE_LOCATION is granted, and that call
     * resumes the GPS request.
     */
    @AfterPermissionGranted(RC_FINE_LOCATION)
    protected void handleActualLoaction() {
        this.handleActualLoaction(LocationManager.GPS_PROVIDER);
    }

    protected void handleActualLoaction(final String provider) {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // When the location is set manually no request is made. Any earlier listener is
            // removed first so that only one single update is ever pending.
            if (!manualDefectLocation) {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationListener != null) {
                    lm.removeUpdates(locationListener);
                }
                locationListener = new LocationListener() {
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        Log.i(TAG, "onStatusChanged");
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        Log.i(TAG, "provider enabled");
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        // If GPS is disabled the request is retried with the network provider. If
                        // that is disabled too, the user is shown a long toast and has to enter
                        // the location by hand.
                        if (provider.equals(LocationManager.GPS_PROVIDER)) {
                            handleActualLoaction(LocationManager.NETWORK_PROVIDER);
                        } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                            Toasts.showLongToast("Nebylo možné určit polohu automaticky, prosím zadejte ji ručně.");
                        }
                        Log.i(TAG, "provider disabled");
                    }

                    @Override
                    public void onLocationChanged(Location location) {
                        Log.i(TAG, "onLocationChanged" + location);
                        // The flag is checked again here because the user may have switched to
                        // manual entry while the fix was pending.
                        if (location != null && !manualDefectLocation) {
                            latitude = (float) location.getLatitude();
                            longitude = (float) location.getLongitude();
                            manualDefectLocation = false;
                            refreshAddress();
                        }
                    }
                };
                // A null looper makes the callbacks arrive on the calling thread's looper, and the
                // request delivers at most one fix.
                lm.requestSingleUpdate(provider, locationListener, null);
            }
        } else {
            // When the permission is missing, the request is made here and the method returns, and
            // the annotated method above continues once it is granted.
            EasyPermissions.requestPermissions(this, getString(R.string.fine_rationale), RC_FINE_LOCATION, perms);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Each connection, including the reconnect from onStart, starts a fresh location request.
        handleActualLoaction();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Reverse-geocodes one LatLng with a Czech locale and returns a one-line address, or null when
     * the lookup fails or finds nothing.
     */
    private class GetAddressTask extends AsyncTask<LatLng, Void, String> {
        Context mContext;

        public GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected String doInBackground(LatLng... params) {
            Geocoder geocoder =
                    new Geocoder(mContext, Locales.CZECH);
            LatLng location = params[0];
            List<Address> addressList = null;
            try {
                // Only one result is asked for. An IOException or IllegalArgumentException is
                // logged and turned into a null result.
                addressList = geocoder.getFromLocation(
                        location.latitude,
                        location.longitude,
                        1);
            } catch (IOException ioException) {
                Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
                ioException.printStackTrace();
                return null;
            } catch (IllegalArgumentException illegalArgumentException) {
                Log.e("LocationSampleActivity", "Illegal arguments " +
                        Double.toString(location.latitude) +
                        " , " +
                        Double.toString(location.longitude) +
                        " passed to address service");
                illegalArgumentException.printStackTrace();
                return null;
            }

            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                String s1 = null, s2 = null;

                // With at least two address lines, the first two are joined. Otherwise the
                // single address line, or failing that the sub-admin area, is used.
                if (address.getMaxAddressLineIndex() >= 1) {
                    s1 = address.getAddressLine(0);
                    s2 = address.getAddressLine(1);
                } else {
                    if (address.getMaxAddressLineIndex() >= 0) {
                        s2 = address.getAddressLine(0);
                    } else {
                        s2 = address.getSubAdminArea();
                    }
                }

                if (s2 != null && s1 != null) {
                    return String.format("%s, %s", s1, s2);
                } else if (s2 == null && s1 == null) {
                    return null;
                } else {
                    // Exactly one of the two parts is non-null at this point.
                    return (s1 != null) ? s1 : s2;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String address) {
            // A null result is dropped silently, so a failed lookup leaves the form as it was.
            if (address != null) {
                onLocationObtained(address);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag keeps a manually entered location from being overwritten by an automatic
        // fix after the activity is recreated; a missing value is restored as false.
        outState.putBoolean("manualDefectLocation", manualDefectLocation);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        manualDefectLocation = B.getBoolean(outState, "manualDefectLocation", false);
    }
}
