// Stand-in for Google Play services on this phone: GoogleApiAvailability answers that they are available (success), a
// GoogleApiClient connects (ApiClient below), and the fused location provider (FusedLocationProviderClient, and
// LocationServices.FusedLocationApi through a client: FusedLocation and FusedLocationApi below) answers from the
// platform's GPS and network providers: the newest last known fix, and GPS updates to the callback until removed.
package stubdevices;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.GmsClientEventManager;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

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

		static Location lastFix() {
			Location gps = platform().getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location network = platform().getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return gps == null || network != null && network.getTime() > gps.getTime() ? network : gps;
		}

		@Implementation
		protected Task<Location> getLastLocation() {
			return Tasks.forResult(lastFix());
		}

		@Implementation
		protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
			LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
			// Only the GPS provider with no minimum distance; the request's priority and fastest
			// interval are ignored, where the fused provider blends sources by priority.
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

	// LocationServices.FusedLocationApi (play-services-location 17.0.0's internal class), read through a connected client.
	@Implements(className = "com.google.android.gms.internal.location.zzq", isInAndroidSdk = false)
	public static class FusedLocationApi {
		@Implementation
		protected Location getLastLocation(GoogleApiClient client) {
			return FusedLocation.lastFix();
		}
	}

	// The client GoogleApiClient.Builder builds (play-services-base 17.0.0's internal class): connect() connects at once,
	// and its connection callbacks hear onConnected on the client's looper; disconnect() disconnects.
	@Implements(className = "com.google.android.gms.common.api.internal.zaaw", isInAndroidSdk = false)
	public static class ApiClient {
		@RealObject private Object client;
		private boolean connected;

		private GmsClientEventManager events() {
			return ReflectionHelpers.getField(client, "zags");
		}

		@Implementation
		protected void connect() {
			// Connecting never fails or suspends here: onConnectionFailed and
			// onConnectionSuspended are never called.
			connected = true;
			events().enableCallbacks();
			new Handler(((GoogleApiClient) client).getLooper()).post(() -> events().onConnectionSuccess(null));
		}

		@Implementation
		protected void disconnect() {
			connected = false;
			events().disableCallbacks();
		}

		@Implementation
		protected boolean isConnected() {
			return connected;
		}
	}
}
