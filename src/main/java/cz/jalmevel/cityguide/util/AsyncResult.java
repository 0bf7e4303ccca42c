package cz.jalmevel.cityguide.util;

import java.util.HashMap;

/**
 * Named results of a background load (AsyncListingActivity.onLoadAsyncData).
 */
public class AsyncResult extends HashMap<String, Object> {
}
