/*
 * Adds timestamp-to-date reading to the extras helpers it inherits.
 */
package cz.jalmevel.util;

import android.os.Bundle;

import java.util.Date;

/**
 * The same reads as {@link B}, plus dates kept as timestamps.
 */
public class BundleUtils extends B {

    public static Date getDateFromTimestamp(Bundle bundle, String key) {
        // The containsKey check makes a missing key give null rather than a date at timestamp 0.
        return bundle == null || !bundle.containsKey(key) ? null : new Date(bundle.getLong(key));
    }
}
