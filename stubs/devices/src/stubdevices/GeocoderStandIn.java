// Stand-in for the phone's geocoder (android.location.Geocoder), whose address lookup is a Google server this machine
// cannot reach: a Robolectric shadow the start driver uses. It is present, and a point's address is the point itself
// (its lines the latitude and the longitude, which a form joins as "50.04905, 14.32994"), so a form that names the
// picked place by its address gets one.
package stubdevices;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderStandIn {

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, String.format(Locale.ROOT, "%.5f", latitude));
		address.setAddressLine(1, String.format(Locale.ROOT, "%.5f", longitude));
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return Collections.singletonList(address);
	}
}
