/*
 * Ordered, growing list of request parameters, handed to the HTTP client's post.
 */
package org.taltevik;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters of an import, in the order they were added.
 */
public class Parameters implements Serializable {

	private final List<Parameter> values = new ArrayList<Parameter>();

	public void add(Parameter parameter) {
		values.add(parameter);
	}

	public Iterable<Parameter> getValues() {
		return values;
	}

	/** The parameters as name=value pairs joined by an ampersand (for the log). */
	public String concatValues() {
		StringBuilder b = new StringBuilder();
		for (Parameter p : values) {
			// The ampersand is skipped only while the builder is empty, so [a=1, b=2] gives
			// a=1&b=2 and no parameters give an empty string. Names and values are not encoded.
			b.append(b.length() == 0 ? "" : "&").append(p.getName()).append('=').append(p.getValue());
		}
		return b.toString();
	}
}
