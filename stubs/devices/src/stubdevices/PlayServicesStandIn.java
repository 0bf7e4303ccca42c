// Stand-in for Google Play services on this phone: GoogleApiAvailability answers that they are available (success), and
// the fused location provider (FusedLocationProviderClient, FusedLocation below) answers from the platform's GPS and
// network providers: the newest last known fix, and GPS updates to the callback until removed.
package stubdevices;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Implements(className = "com.google.android.gms.common.GoogleApiAvailability", isInAndroidSdk = false)
public class PlayServicesStandIn {

	@Implementation
	protected int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}

	@Implementation
	protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
		return 0;
	}

	@Implements(className = "com.google.android.gms.location.FusedLocationProviderClient", isInAndroidSdk = false)
	public static class FusedLocation {
		private final Map<LocationCallback, LocationListener> updates = new HashMap<>();

		private static LocationManager platform() {
			return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		}

		@Implementation
		protected Task<Location> getLastLocation() {
			Location gps = platform().getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location network = platform().getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return Tasks.forResult(gps == null || network != null && network.getTime() > gps.getTime() ? network : gps);
		}

		@Implementation
		protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
			LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
			platform().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, listener,
					looper == null ? Looper.myLooper() : looper);
			updates.put(callback, listener);
			return Tasks.forResult(null);
		}

		@Implementation
		protected Task<Void> removeLocationUpdates(LocationCallback callback) {
			LocationListener listener = updates.remove(callback);
			if (listener != null) platform().removeUpdates(listener);
			return Tasks.forResult(null);
		}
	}
}
