package cz.jalmevel.cityguide.constant;

import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.entity.Section;

/**
 * Položky na dashboard.
 */
public enum DashboardItem {

	/**
	 * Each guid is matched against section GUIDs and item section references. SOS and CONTACTS
	 * share ICON_128.
	 */
	GUIDE(
		2, 											// guid
		Icon.ICON_102), 							// icon
	NOTICEDESK(
		3, 											// guid
		Icon.ICON_103), 							// icon
	TOWNHALL(
		4, 											// guid
		Icon.ICON_104), 							// icon
	SOS(
		5, 											// guid
		Icon.ICON_128),								// icon	
	HIGHLIGHTS(
		6, 											// guid
		Icon.ICON_106), 							// icon
	FAULTS(
		7, 											// guid
		Icon.ICON_107), 							// icon
	ABOUT(
		8, 											// guid
		Icon.ICON_108), 							// icon
	SERVICES(
		9, 											// guid
		Icon.ICON_109), 							// icon
	EVENTS(
		10, 											// guid
		Icon.ICON_110), 								// icon
	MESSAGES(
		11, 										// guid
		Icon.ICON_111), 							// icon
	DIARY(
		12, 											// guid
		Icon.ICON_112), 								// icon
	WEATHER(
		13, 											// guid
		Icon.ICON_113), 								// icon
	TRANSPORT(
		14, 											// guid
		Icon.ICON_114),								// icon
	MAGAZINE(
		15, 									// guid
		Icon.ICON_115),					// icon
	SURVEY(
		16, 									// guid
		Icon.ICON_116),					// icon
	FACEBOOK(
		17, 									// guid
		Icon.ICON_117),					// icon
	NAMEDAYS(
		18, 									// guid
		Icon.ICON_118),					// icon
	SEARCH(
		19, 									// guid
		Icon.ICON_119),					// icon
	BEZPECNYKOLIN(
		20, 									// guid
		Icon.ICON_120),					// icon
	TRAFFICRESTRICTIONS(
		21, 									// guid
		Icon.ICON_121),					// icon
	SETTINGS(
		22, 									// guid
		Icon.ICON_122),					// icon

	SITUATIONS(
		23, 									// guid
		Icon.ICON_123),					// icon
	RESERVATIONS(
		24, 									// guid
		Icon.ICON_124),					// icon
	BUSINESSMEN(
		25, 									// guid
		Icon.ICON_125),					// icon
	BUSSTOPS(
		26, 									// guid
		Icon.ICON_126),					// icon
	RIDIMRICANY(
		27, 									// guid
		Icon.ICON_127),					// icon
	CONTACTS(
		28, 									// guid
		Icon.ICON_128),					// icon
				
	
	CLEANING(
		29, 									// guid
		Icon.ICON_129),		
	VEREJNEZAKAZKY(
		30, 									// guid
		Icon.ICON_130),
	/**
	 * LOGIN jumps to guid 34; guids 31 to 33 have no dashboard entry, so valueOf returns null for
	 * them.
	 */
	LOGIN(
		34, 									// guid
		Icon.ICON_134),		

	
	
	;

	public final long			guid;
	public final Icon			icon;

	private DashboardItem(long guid, Icon icon) {
		this.guid = guid;
		this.icon = icon;
	}

	/**
	 * Uses the item's owning section GUID, not the item's own GUID. A missing item or section
	 * gives null.
	 */
	public static DashboardItem valueOf(Item item) {
		if (item == null || item.getItemSection() == null) {
			return null;
		} else {
			return valueOf(item.getItemSection().longValue());
		}
	}

	/**
	 * Unlike the Item overload, this assumes a non-null GUID on a non-null section.
	 */
	public static DashboardItem valueOf(Section section) {
		if (section == null) {
			return null;
		} else {
			return valueOf(section.getGuid().longValue());
		}
	}
	
	/**
	 * Linear scan; returns null when no entry has this guid, so callers dereferencing .icon must
	 * be sure the guid is listed.
	 */
	public static DashboardItem valueOf(long guid) {
		for (DashboardItem obj : DashboardItem.values()) {
			if (obj.guid == guid) {
				return obj;
			}
		}
		return null;
	}

}
