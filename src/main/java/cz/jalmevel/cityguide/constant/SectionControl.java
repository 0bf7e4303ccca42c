/*
 * Tests a Section's control code against two codes from Constants. The static checks return false
 * for a null section or null control and never throw.
 */
package cz.jalmevel.cityguide.constant;

import cz.jalmevel.cityguide.entity.Section;

/**
 * Ovládání výpisu sekce (Section.control).
 */
public enum SectionControl {

	SEARCHABLE(Constants.SECTION_CONTROL_SEARCHABLE),
	FILTERABLE(Constants.SECTION_CONTROL_FILTERABLE);

	public final int type;

	private SectionControl(int type) {
		this.type = type;
	}

	private boolean is(Section section) {
		// intValue() compares numbers, not Integer object identity.
		return section != null && section.getControl() != null && section.getControl().intValue() == type;
	}

	public static boolean isSearchable(Section section) {
		return SEARCHABLE.is(section);
	}

	public static boolean isFilterable(Section section) {
		return FILTERABLE.is(section);
	}
}
