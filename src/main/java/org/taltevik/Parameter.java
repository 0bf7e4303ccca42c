/*
 * Immutable name-and-value pair whose value is always kept as a string.
 */
package org.taltevik;

import java.io.Serializable;

/**
 * One named request parameter.
 */
public class Parameter implements Serializable {

	private final String name;
	private final String value;

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public Parameter(String name, long value) {
		// A long becomes its decimal text; for example, 42 gives "42".
		this(name, String.valueOf(value));
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
