/*
 * Hashing helper used to derive stable file names from addresses.
 */
package org.taltevik.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImportUtils {

	/** @return the lower-case hex MD5 of the UTF-8 bytes, 32 characters */
	public static String md5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(Charset.forName("UTF-8")));
			// %032x left-pads with zeros, because BigInteger drops leading zero bytes and the
			// result would otherwise be shorter.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
