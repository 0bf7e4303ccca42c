/*
 * Null and the zero-length string both count as empty.
 */
package org.taltevik.utils;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
