/*
 * Form field checks. An email must match Android's EMAIL_ADDRESS pattern in full, and null always
 * fails.
 */
package cz.jalmevel.validation;

import android.util.Patterns;

/**
 * Checks of form input.
 */
public class Validation {

	public static boolean isEmail(String value) {
		return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
	}
}
