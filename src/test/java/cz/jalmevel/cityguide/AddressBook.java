/*
 * A Robolectric shadow of Geocoder for the report tests. It reports a geocoder as always present
 * and answers every reverse lookup with one Czech-locale address. The two address lines are fixed,
 * while the coordinates echo the queried point. maxResults is ignored.
 */
package cz.jalmevel.cityguide;

import android.location.Address;
import android.location.Geocoder;

import cz.jalmevel.util.Locales;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder in the report tests: every point lies on Sluneční náměstí. */
@Implements(Geocoder.class)
public class AddressBook {

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address address = new Address(Locales.CZECH);
		address.setAddressLine(0, "Sluneční náměstí 13");
		address.setAddressLine(1, "Praha");
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return Collections.singletonList(address);
	}
}
