/*
 * Runs on the IntentService's single worker thread, one request at a time, so the blocking
 * Geocoder call stays off the main thread. A caller starts it with its ResultReceiver under
 * RECEIVER and a Location under LOCATION_DATA_EXTRA. onHandleIntent asks for at most one match and
 * always answers with a string under RESULT_DATA_KEY, which the caller reads from the result
 * Bundle.
 */
package cz.jalmevel.cityguide.map;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import cz.jalmevel.util.Locales;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the location it is given into an address (Czech) and hands it to the given receiver:
 * result 0 with the address lines joined, 1 with a reason when none is found.
 */
public class FetchAddressIntentService extends IntentService {

    /**
     * All keys share this prefix, so senders and receivers must use the public constants below
     * rather than retyping the strings.
     */
    private static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";

    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        Location location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
        // Without either extra there is no one to answer or nothing to look up, so the request
        // ends and no result is sent.
        if (receiver == null || location == null) {
            return;
        }

        List<Address> addresses = null;
        try {
            addresses = new Geocoder(this, Locales.CZECH).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
            Log.e("FetchAddressIntentService", "getFromLocation", e);
        }

        Bundle bundle = new Bundle();
        if (addresses == null || addresses.isEmpty()) {
            bundle.putString(RESULT_DATA_KEY, "Adresa nenalezena");
            receiver.send(FAILURE_RESULT, bundle);
            return;
        }

        Address address = addresses.get(0);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        bundle.putString(RESULT_DATA_KEY, android.text.TextUtils.join(", ", lines));
        receiver.send(SUCCESS_RESULT, bundle);
    }
}
