/*
 * Each constant carries a section type code: five come from Constants and four are written inline.
 * The private is() compares a Section's type with one code and answers false for a null section or
 * type. The public helpers pick the constant, so callers never see is() directly.
 */
package cz.jalmevel.cityguide.constant;

import cz.jalmevel.cityguide.entity.Section;

/**
 * Typ sekce (Section.type).
 */
public enum SectionType {

	DASHBOARD(Constants.SECTION_TYPE_DASHBOARD),
	TITLE(Constants.SECTION_TYPE_TITLE),
	MAP_CONTAINER(Constants.SECTION_TYPE_MAP_CONTAINER),
	SUBSECTION(Constants.SECTION_TYPE_SUBSECTION),
	BUS_DEPART(Constants.SECTION_TYPE_BUS_DEPART),
	DASHBOARD_NDCENTER(6),
	TABBAR(7),
	ACTIONBAR(8),
	SUBSECTION_HIDDEN(9);

	public final int type;
	public final int value;

	private SectionType(int type) {
		this.type = type;
		// type and value always hold the same number.
		this.value = type;
	}

	private boolean is(Section section) {
		return section != null && section.getType() != null && section.getType().intValue() == type;
	}

	public static boolean isTitle(Section section) {
		return TITLE.is(section);
	}

	public static boolean isNextLevelSection(Section section) {
		// Only SUBSECTION matches; SUBSECTION_HIDDEN does not count as a next-level section.
		return SUBSECTION.is(section);
	}

	public static boolean isMapContainer(Section section) {
		return MAP_CONTAINER.is(section);
	}

	public static boolean isBusDepart(Section section) {
		return BUS_DEPART.is(section);
	}

	public static boolean isDashboardItem(Section section) {
		// Answers through DashboardItem.valueOf rather than a type code, so a section counts
		// exactly when that lookup yields non-null.
		return DashboardItem.valueOf(section) != null;
	}
}
