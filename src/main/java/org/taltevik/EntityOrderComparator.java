/*
 * Sorts objects by the index of their class's simple name in the order list, so listed entities
 * come first and in list order.
 */
package org.taltevik;

import java.util.Comparator;
import java.util.List;

/**
 * Orders objects by the position of their class name in the given list; names not listed come last.
 */
public class EntityOrderComparator implements Comparator<SyncObject> {

	private final List<String> order;

	public EntityOrderComparator(List<String> order) {
		this.order = order;
	}

	@Override
	public int compare(SyncObject lhs, SyncObject rhs) {
		// With order [A, B], an A gets 0, a B gets 1, and any other class gets 2 (the list size).
		// Unlisted classes therefore tie with each other at the end.
		return Integer.compare(position(lhs), position(rhs));
	}

	private int position(SyncObject object) {
		int index = order.indexOf(object.getClass().getSimpleName());
		return index < 0 ? order.size() : index;
	}
}
