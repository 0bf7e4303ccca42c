package cz.jalmevel.cityguide.constant;

public class Constants {
	
	public static final long CONTENT_ID = 1L;
	
	/**
	 * Název parametru s GUID položky
	 */
	public static final String ITEM_GUID_PARAM = "itemGuid";
	
	/**
	 * Identifikátor policie
	 */
	public static final long ITEM_POLICE_OFFICER_GUID = 5000L;
	
	/**
	 * Identifikátor promo inzerátu
	 */
	public static final long ITEM_PROMO_GUID = 990L;
	
	public static final int SECTION_CONTROL_SEARCHABLE = 1;

	public static final int SECTION_CONTROL_FILTERABLE = 2;

	/**
	 * Section type codes form a separate group from the control codes above, even though both
	 * start at 1, so values from the two groups must not be mixed.
	 */
	public static final int SECTION_TYPE_DASHBOARD = 1;

	public static final int SECTION_TYPE_TITLE = 2;

	public static final int SECTION_TYPE_MAP_CONTAINER = 3;
	
	public static final int SECTION_TYPE_SUBSECTION = 4;
	
	public static final int SECTION_TYPE_BUS_DEPART = 5;
	
	/**
	 * Úřední deska.
	 */
	public static final long SECTION_UREDNI_DESKA_GUID = 112;
	
	/**
	 * Čistění
	 */
	public static final long SECTION_STREET_CLEANING_GUID = 100;
	
	/**
	 * GUID odkazu na průvodce Ladovým krajem.
	 */
	public static final long GUIDE_LINK_LADA_GUID = 9999;
	
	/**
	 * Cíl odkazu na průvodce Ladovým krajem.
	 */
	public static final String GUIDE_LINK_LADA_URL = "http://www.laduv-kraj.cz/";
	
	public static final String		SCHEMA_LINK				= "cityguide://link?guid=";
	

	/**
	 * These prefixes end with '?' and take query pairs built from the SCHEMA_PARAM_ names below.
	 */
	public static final String		SCHEMA_OPEN				= "cityguide://open?";
	
	public static final String		SCHEMA_PHONE			= "cityguide://phone?number=";
	
	public static final String		SCHEMA_BUS_POSITION		= "cityguide://bus_positions?";

	public static final String		SCHEMA_PARAM_SECTION_GUID	= "sectionGuid";

	public static final String		SCHEMA_PARAM_ICONS			= "icons[]";

	public static final String		SCHEMA_PARAM_PACKAGE		= "androidPackage";
	
	public static final String 		SCHEMA_PARAM_BUS_LINES 		= "buses[]";
	
	/** on/off ladicí režim aplikace. */
	public static final boolean DEBUG_MODE = false;

	/** on/off vyvolání updatu v rámci GCM. */
	public static final boolean DEBUG_GCM_UPDATE = false;
	
}
