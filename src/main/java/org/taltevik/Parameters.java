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
}
