package cz.jalmevel.cityguide.constant;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.ListItem;
import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.entity.Section;
import cz.jalmevel.cityguide.util.DB;

import java.util.HashMap;
import java.util.Map;

/**
 * Vlastní ikonka a mapovací údaje.
 */
public enum Icon {

	/**
	 * Maps server icon IDs to drawables. Each iconId must be unique, because the lookup map keeps
	 * only the last constant declared with a given ID.
	 */
	ICON_102( // 
			102, 									// icon_id
			R.drawable.icon_102), 					// drawable_id
	ICON_103( 								// 
			103, 									// icon_id
			R.drawable.icon_103), 					// drawable_id
	ICON_104( // 
			104, 									// icon_id
			R.drawable.icon_104), 					// drawable_id
	ICON_106( // 
			106, 									// icon_id
			R.drawable.icon_106), 					// drawable_id
	ICON_107( // 
			107, 									// icon_id
			R.drawable.icon_107), 					// drawable_id
	ICON_108( // 
			108, 									// icon_id
			R.drawable.icon_108), 					// drawable_id
	ICON_109( // 
			109, 									// icon_id
			R.drawable.icon_109), 					// drawable_id
	ICON_110( // 
			110, 									// icon_id
			R.drawable.icon_110), 					// drawable_id
	ICON_111( // 
			111, 									// icon_id
			R.drawable.icon_111), 					// drawable_id
	ICON_112( // 
			112, 									// icon_id
			R.drawable.icon_112), 					// drawable_id
	ICON_113( // 
			113, 									// icon_id
			R.drawable.icon_113), 					// drawable_id
	ICON_114( // 
			114, 									// icon_id
			R.drawable.icon_114), 					// drawable_id
	ICON_115( // 
			115, 									// icon_id
			R.drawable.icon_115), 					// drawable_id
	ICON_116( // 
			116, 									// icon_id
			R.drawable.icon_116), 					// drawable_id
	ICON_117( // 
			117, 									// icon_id
			R.drawable.icon_117), 					// drawable_id
	ICON_118( // 
			118, 									// icon_id
			R.drawable.icon_118), 					// drawable_id
	ICON_119( // 
			119, 									// icon_id
			R.drawable.icon_119), 					// drawable_id
	ICON_120( // 
			120, 									// icon_id
			R.drawable.icon_120), 					// drawable_id
	ICON_121( // 
			121, 									// icon_id
			R.drawable.icon_121), 					// drawable_id
	ICON_122( // 
			122, 									// icon_id
			R.drawable.icon_122), 					// drawable_id
	ICON_123( // 
			123, 									// icon_id
			R.drawable.icon_123), 					// drawable_id
	ICON_124( // 
			124, 									// icon_id
			R.drawable.icon_124), 					// drawable_id
	ICON_125( // 
			125, 									// icon_id
			R.drawable.icon_125), 					// drawable_id
	ICON_126( // 
			126, 									// icon_id
			R.drawable.icon_126), 					// drawable_id
	ICON_127( // 
			127, 									// icon_id
			R.drawable.icon_127), 					// drawable_id
	ICON_128( // 
			128, 									// icon_id
			R.drawable.icon_128), 					// drawable_id
	ICON_129( // 
			129, 									// icon_id
			R.drawable.icon_129), 					// drawable_id
	ICON_130(
			130, 
			R.drawable.icon_130),
	ICON_131( // 
			131, 									// icon_id
			R.drawable.icon_131), 					// drawable_id
	
	ICON_134( // 
			134, 									// icon_id
			R.drawable.icon_134), 					// drawable_id
	
	
	/** Zavřená obálka v základním provedení (nepřečteno) */
	ENVELOP_CLOSE(
			1, 
			R.drawable.icon_message), 
	
	/** Otevřená obálka v základním provedení (přečteno) */
	ENVELOP_OPEN( // 
			2, 
			R.drawable.icon_message_read), 
	
	
	// --
	/** OBÁLKY - OBECNÉ - PŘEČTENO */
	ENVELOP_OPEN_REGULAR( // 
			2000, 
			R.drawable.icon_message_read), 
	
	/** OBÁLKY - OBECNÉ - NEPŘEČTENO */
	ENVELOP_CLOSE_REGULAR(
			-2000, 
			R.drawable.icon_message), 
	
	
	// --
	/** OBÁLKY - OMEŠTĚ - PŘEČTENO */
	ENVELOP_OPEN_OMESTE( // 
			2001, 
			R.drawable.icon_message_read_omeste), 
	
	/** OBÁLKY - OMEŠTĚ - NEPŘEČTENO */
	ENVELOP_CLOSE_OMESTE( // 
			-2001, 
			R.drawable.icon_message_omeste), 
	
	
	// --
	/** OBÁLKY - BEZPEČNOST - PŘEČTENO */
	ENVELOP_OPEN_BEZPECNOST(
			2002, 
			R.drawable.icon_message_read_bezpecnost), 
	
	/** OBÁLKY - BEZPEČNOST - NEPŘEČTENO */
	ENVELOP_CLOSE_BEZPECNOST( // 
			-2002, 
			R.drawable.icon_message_bezpecnost), 
	
	
	// --
	/** OBÁLKY - OBČAN - PŘEČTENO */
	ENVELOP_OPEN_OBCAN( // 
			2003, 
			R.drawable.icon_message_read_obcan), 
	/** OBÁLKY - OBČAN - NEPŘEČTENO */
	ENVELOP_CLOSE_OBCAN( // 
			-2003, 
			R.drawable.icon_message_obcan), 
	// --
	/** OBÁLKY - DOPRAVA - PŘEČTENO */
	ENVELOP_OPEN_DOPRAVA( // 
			2004, 
			R.drawable.icon_message_read_doprava), 
	/** OBÁLKY - DOPRAVA - NEPŘEČTENO */
	ENVELOP_CLOSE_DOPRAVA( // 
			-2004, 
			R.drawable.icon_message_doprava), 
	// --
	/** OBÁLKY - PROMO - PŘEČTENO */
	ENVELOP_OPEN_PROMO( // 
			1074, 
			R.drawable.icon_message_promo), 
	/** OBÁLKY - PROMO - NEPŘEČTENO */
	ENVELOP_CLOSE_PROMO( // 
			-1074, 
			R.drawable.icon_message_promo), 
	
	ENVELOPE_2005_OPEN( // 
			2005, 
			R.drawable.icon_2005_read),
	ENVELOPE_2005_CLOSED(
			-2005, 
			R.drawable.icon_2005),
	ENVELOPE_2007_OPEN( // 
			2007, 
			R.drawable.icon_2007_read),
	ENVELOPE_2007_CLOSED(
			-2007, 
			R.drawable.icon_2007),
	ENVELOPE_2008_OPEN( // 
			2008, 
			R.drawable.icon_2008_read),
	ENVELOPE_2008_CLOSED(
			-2008, 
			R.drawable.icon_2008),
	ENVELOPE_2009_OPEN( // 
			2009, 
			R.drawable.icon_2009_read),
	ENVELOPE_2009_CLOSED(
			-2009, 
			R.drawable.icon_2009), 
	ENVELOPE_2010_OPEN( // 
			2010, 
			R.drawable.icon_message_read_sport), 		// Sport
	ENVELOPE_2010_CLOSED(
			-2010, 
			R.drawable.icon_message_sport), 
	ENVELOPE_2011_OPEN( // 
			2011, 
			R.drawable.icon_message_read_skoda_auto),
	ENVELOPE_2011_CLOSED(
			-2011, 
			R.drawable.icon_message_skoda_auto),
	ENVELOPE_2012_OPEN( // 
			2012, 
			R.drawable.icon_message_read_lion),
	ENVELOPE_2012_CLOSED(
			-2012, 
			R.drawable.icon_message_lion),
	ENVELOPE_2013_OPEN( // 
			2013, 
			R.drawable.icon_message_read_kultura), 		// Kultura
	ENVELOPE_2013_CLOSED(
			-2013, 
			R.drawable.icon_message_kultura),			// Kultura
	ENVELOPE_2014_OPEN( // 
			2014, 
			R.drawable.icon_message_read_turistika), 		// Turistika
	ENVELOPE_2014_CLOSED(
			-2014, 
			R.drawable.icon_message_turistika),			// Turistika
	ENVELOPE_2015_OPEN( // 
			2015, 
			R.drawable.icon_message_read_umeni), 		// Umění
	ENVELOPE_2015_CLOSED(
			-2015, 
			R.drawable.icon_message_umeni),			// Umění
	ENVELOPE_2016_OPEN( // 
			2016, 
			R.drawable.icon_message_read_skola), 		// Škola
	ENVELOPE_2016_CLOSED(
			-2016, 
			R.drawable.icon_message_skola),			// Škola
	ENVELOPE_2017_OPEN( // 
			2017, 
			R.drawable.icon_message_read_skolka), 		// Školka
	ENVELOPE_2017_CLOSED(
			-2017, 
			R.drawable.icon_message_skolka),			// Školka
	ENVELOPE_2018_OPEN( // 
			2018, 
			R.drawable.icon_message_read_knihovna), 		// Knihovna
	ENVELOPE_2018_CLOSED(
			-2018, 
			R.drawable.icon_message_knihovna),			// Knihovna
	
	
	
	
	/** Výchozí ikonka */
	ICON_1000( // 
			1000, 									// icon_id
			R.drawable.icon_1000), 					// drawable_id
	/** Logo */
	ICON_1001( // 
			1001, 									// icon_id
			R.drawable.icon_1001), 					// drawable_id
	/** Logo */
	ICON_1002( // 
			1002, 									// icon_id
			R.drawable.icon_1002), 					// drawable_id
	/** Logo */
	ICON_1003( // 
			1003, 									// icon_id
			R.drawable.icon_1003), 					// drawable_id
	/** Logo */
	ICON_1004( // 
			1004, 									// icon_id
			R.drawable.icon_1004), 					// drawable_id
	/** Logo */
	ICON_1005( // 
			1005, 									// icon_id
			R.drawable.icon_1005), 					// drawable_id
	/** Logo */
	ICON_1006( // 
			1006, 									// icon_id
			R.drawable.icon_1006), 					// drawable_id
	/** Logo */
	ICON_1007( // 
			1007, 									// icon_id
			R.drawable.icon_1007), 					// drawable_id
	/** Logo */
	ICON_1008( // 
			1008, 									// icon_id
			R.drawable.icon_1008), 					// drawable_id
	/** Hromosvod */
	ICON_1051( // 
			1051, 									// icon_id
			R.drawable.icon_1051), 					// drawable_id
	/** Mapka */
	ICON_1052( // 
			1052, 									// icon_id
			R.drawable.icon_1052), 					// drawable_id
	/** Auto */
	ICON_1053( // 
			1053, 									// icon_id
			R.drawable.icon_1053), 					// drawable_id
	/** Mapy.cz, Google, iDnes */
	ICON_1054( // 
			1054, 									// icon_id
			R.drawable.icon_1054), 					// drawable_id
	/** Informace */
	ICON_1055( // 
			1055, 									// icon_id
			R.drawable.icon_1055), 					// drawable_id
	/** Chat */
	ICON_1056( // 
			1056, 									// icon_id
			R.drawable.icon_1056), 					// drawable_id
	/** Připomínky */
	ICON_1057( // 
			1057, 									// icon_id
			R.drawable.icon_1057), 					// drawable_id
	/** Fb */
	ICON_1058( // 
			1058, 									// icon_id
			R.drawable.icon_1058), 					// drawable_id
	/** Telegram */
	ICON_1059( // 
			1059, 									// icon_id
			R.drawable.icon_1059), 					// drawable_id
	/** Messenger */
	ICON_1060( // 
			1060, 									// icon_id
			R.drawable.icon_1060), 					// drawable_id
	/** Mapka */
	ICON_1061( // 
			1061, 									// icon_id
			R.drawable.icon_1061), 					// drawable_id
	/** Ceduker */
	ICON_1062( // 
			1062, 									// icon_id
			R.drawable.icon_1062), 					// drawable_id
	/** Mapka */
	ICON_1063( // 
			1063, 									// icon_id
			R.drawable.icon_1063), 					// drawable_id
	/** Mapka */
	ICON_1064( // 
			1064, 									// icon_id
			R.drawable.icon_1064), 					// drawable_id
	/** Parkování */
	ICON_1066( // 
			1066, 									// icon_id
			R.drawable.icon_1066), 					// drawable_id
	/** Bus */
	ICON_1067( // 
			1067, 									// icon_id
			R.drawable.icon_1067), 					// drawable_id
	/** Bus */
	ICON_1068( // 
			1068, 									// icon_id
			R.drawable.icon_1068), 					// drawable_id
	/** Bus */
	ICON_1069( // 
			1069, 									// icon_id
			R.drawable.icon_1069), 					// drawable_id
	/** eBox */
	ICON_1070( // 
			1070, 									// icon_id
			R.drawable.icon_1070), 					// drawable_id
	/** Placeholder */
	ICON_1071( // 
			1071, 									// icon_id
			R.drawable.icon_1071), 					// drawable_id
	/** Placeholder vis.ui */
	ICON_1072( // 
			1072, 									// icon_id
			R.drawable.icon_1072), 					// drawable_id
	/** Placeholder google */
	ICON_1073( // 
			1073, 									// icon_id
			R.drawable.icon_126), 					// drawable_id
	
	/** Bike */
	ICON_1102(
			1102, // icon_id 
			R.drawable.icon_1102), // drawable_id 
	/** Noty */
	ICON_1104(
			1104,
			R.drawable.icon_1104),
	/** Closeness */
	ICON_1103(
			1103, // icon_id 
			R.drawable.icon_1103), // drawable_id 
	/** map base1 */
	ICON_1105(
			1105,
			R.drawable.icon_1105),
	/** map base2 */
	ICON_1106(
			1106,
			R.drawable.icon_1106),
		/** map base3 */
		ICON_1107(
				1107,
				R.drawable.icon_1107),
		/** map green1 */
		ICON_1108(
				1108,
				R.drawable.icon_1108),
		/** map green2 */
		ICON_1110(
				1110,
				R.drawable.icon_1110),
		/** card - good location */
		ICON_1112(
				1112,
				R.drawable.icon_1112),
		/** card - naseno comfort */
		ICON_1113(
				1113,
				R.drawable.icon_1113),
		/** map orange1 */
		ICON_1114(
				1114,
				R.drawable.icon_1114),
		/** card - morning sun */
		ICON_1115(
				1115,
				R.drawable.icon_1115),
		/** card - 24hours sun */
		ICON_1116(
				1116,
				R.drawable.icon_1116),
		/** card - free parking */
		ICON_1117(
				1117, // icon_id
				R.drawable.icon_1117), // drawable_id
		/** card - zoo tram from gate */
		ICON_1118(
				1118, // icon_id
				R.drawable.icon_1118), // drawable_id
		/** card - discount more */
		ICON_1119(
				1119, // icon_id
				R.drawable.icon_1119), // drawable_id
		/** card - discount double */
		ICON_1120(
				1120, // icon_id
				R.drawable.icon_1120), // drawable_id
		/** card - white tiger */
		ICON_1121(
				1121, // icon_id
				R.drawable.icon_1121), // drawable_id
		/** map green3 */
		ICON_1122(
				1122, // icon_id
				R.drawable.icon_1122), // drawable_id
		/** card - family friendly */
		ICON_1123(
				1123, // icon_id
				R.drawable.icon_1123), // drawable_id
		/** card - time limited */
		ICON_1124(
				1124, // icon_id
				R.drawable.icon_1124), // drawable_id
		/** card - cooling */
		ICON_1125(
				1125, // icon_id
				R.drawable.icon_1125), // drawable_id
		/** under construction */
		ICON_1127(
				1127, // icon_id
				R.drawable.icon_1127), // drawable_id
		/** investment */
		ICON_1128(
				1128, // icon_id
				R.drawable.icon_1128), // drawable_id
		/** city rules */
		ICON_1129(
				1129, // icon_id
				R.drawable.icon_1129), // drawable_id
		/** ask */
		ICON_1130(
				1130, // icon_id
				R.drawable.icon_1130), // drawable_id
		/** clean */
		ICON_1131(
				1131, // icon_id
				R.drawable.icon_1131), // drawable_id
		/** maintanance */
		ICON_1132(
				1132, // icon_id
				R.drawable.icon_1132), // drawable_id
		/** safe city */
		ICON_1133(
				1133, // icon_id
				R.drawable.icon_1133), // drawable_id
		/** tourist menu */
		ICON_1134(
				1134, // icon_id
				R.drawable.icon_1134), // drawable_id
		/** whats new */
		ICON_1135(
				1135, // icon_id
				R.drawable.icon_1135), // drawable_id
		/** reserve */
		ICON_1136(
				1136, // icon_id
				R.drawable.icon_1136), // drawable_id
		/** sos */
		ICON_1137(
				1137, // icon_id
				R.drawable.icon_1137), // drawable_id
		/** not security */
		ICON_1138(
				1138, // icon_id
				R.drawable.icon_1138), // drawable_id
		/** intro 1 */
		ICON_1139(
				1139, // icon_id
				R.drawable.icon_1139), // drawable_id
		/** intro 2 */
		ICON_1140(
				1140, // icon_id
				R.drawable.icon_1140), // drawable_id
		/** intro 3 */
		ICON_1141(
				1141, // icon_id
				R.drawable.icon_1141), // drawable_id
		/** intro 4 */
		ICON_1142(
				1142, // icon_id
				R.drawable.icon_1142), // drawable_id
		/** intro 5 */
		ICON_1143(
				1143, // icon_id
				R.drawable.icon_1143), // drawable_id
		/** intro 6 */
		ICON_1144(
				1144, // icon_id
				R.drawable.icon_1144), // drawable_id
		/** intro 7 */
		ICON_1145(
				1145, // icon_id
				R.drawable.icon_1145), // drawable_id
		/** intro 8 */
		ICON_1146(
				1146, // icon_id
				R.drawable.icon_1146), // drawable_id
		/** intro 9 */
		ICON_1147(
				1147, // icon_id
				R.drawable.icon_1147), // drawable_id
		/** intro 10 */
		ICON_1148(
				1148, // icon_id
				R.drawable.icon_1148), // drawable_id
		/** intro 11 */
		ICON_1149(
				1149, // icon_id
				R.drawable.icon_1149), // drawable_id
		/** intro 12 */
		ICON_1150(
				1150, // icon_id
				R.drawable.icon_1150), // drawable_id
		/** map well */
		ICON_1076(
				1076, // icon_id
				R.drawable.icon_1076), // drawable_id
		/** map business */
		ICON_1077(
				1077, // icon_id
				R.drawable.icon_1077), // drawable_id
		/** map blue2 */
		ICON_1075(
				1075, // icon_id
				R.drawable.icon_1075), // drawable_id
		/** map golf green-2 */
		ICON_1153(
				1153, // icon_id
				R.drawable.icon_1153), // drawable_id
		/** map golf blue-2 */
		ICON_1154(
				1154, // icon_id
				R.drawable.icon_1154), // drawable_id
		/** map golf location */
		ICON_1155(
				1155, // icon_id
				R.drawable.icon_1155), // drawable_id
		/** map golf logo */
		ICON_1156(
				1156, // icon_id
				R.drawable.icon_1156), // drawable_id
		/** map bus stop */
		ICON_1157(
				1157, // icon_id
				R.drawable.icon_108), // drawable_id
		/** map tram stop */
		ICON_1158(
				1158, // icon_id
				R.drawable.icon_1158), // drawable_id
		
		/** image icon */
		ICON_1082(
			1082, // icon_id
			R.drawable.icon_button_image), // drawable_id
		/** refresh icon */
		ICON_1083(
			1083, // icon_id
			R.drawable.icon_action_refresh), // drawable_id
		/** map type icon */
		ICON_1084(
			1084, // icon_id
			R.drawable.icon_action_maptype), // drawable_id
		/** map marker icon */
		ICON_1085(
			1085, // icon_id
			R.drawable.ic_map_marker), // drawable_id
		
		/** logoicon */
		ICON_1086(1086, R.drawable.ic_logo),

		/** web icon */
		ICON_1087(1087, R.drawable.ic_button_web),
		
		/** odebrat z deníčku */
		ICON_1089(1089, R.drawable.ic_button_remove_from_diary),
		
		/** kolečko na počet aktualizací */
		ICON_1090(1090, R.drawable.pocet_aktualizaci_podklad),
		
		/**	šipka vpravo
		 */
		ICON_1081(1081, R.drawable.arrow_right), 
		
		/** obálka z promo mailu */
		ICON_1088(1088, R.drawable.icon_message_promo), 
		
		/** registrace */
		ICON_1091(1091, R.drawable.ic_button_registration),
		
		/** ikonka na telefon */
		ICON_1092(1092, R.drawable.ic_button_phone),
		
		/** ikonka mapa */
		ICON_1093(1093, R.drawable.ic_button_map),
		
		/** ikonka image */
		ICON_1094(1094, R.drawable.ic_button_image),
		
		/** ikonka email */
		ICON_1095(1095, R.drawable.ic_button_email),
		
		/** ikonka clock */
		ICON_1096(1096, R.drawable.ic_button_clock),
		
		/** ikonka calendar */
		ICON_1097(1097, R.drawable.ic_button_calendar),
		
		/** ikonka attachment */
		ICON_1098(1098, R.drawable.ic_button_attachment),
		
		/** ikonka Přidat do deníčku */
		ICON_1099(1099, R.drawable.ic_button_add_to_diary),
		
		/** ikonka Share */
		ICON_1100(1100, R.drawable.ic_action_share),
		
		/** ikonka Search */
		ICON_1101(1101, R.drawable.ic_action_search),
		
		/** camera */
		ICON_1151(
			1151, // icon_id
			R.drawable.icon_1151), // drawable_id
		/** camera */
		ICON_1152(
			1152, // icon_id
			R.drawable.icon_1152), // drawable_id
	
	;


	/**
	 * Filled by the static block below, after all constants exist. The constructor must not use
	 * this map, since it is still null while constants are being built.
	 */
	private static final Map<Integer, Icon>	map				= new HashMap<Integer, Icon>();

	public final int			iconId;
	public final int			resourceId;

	private Icon(int iconId, int resourceId) {
		this.iconId = iconId;
		this.resourceId = resourceId;
	}
	
    static {
        // If two constants share an iconId, the later one overwrites the earlier here.
        for (Icon obj : values()) {
            map.put(obj.iconId, obj);
        }
    }
    
    /**
     * Zisk ikonky podle jejího ID; pro neznámé ID vrací výchozí ikonku.
     */
    public static Icon iconId2Icon(int iconId) {
    	// Unknown IDs fall back to ICON_1000. Because ICON_1000 is always in the map, this never
    	// returns null.
    	Icon icon = map.get(iconId);
    	if (icon == null) {
    		return map.get(Icon.ICON_1000.iconId);	// defaultní ikonka
    	}
		return icon;
    }
    
    
    /**
     * Konverze z iconID na ResourceID.
     */
    public static Integer iconId2ResourceId(int iconId) {
    	// The null branch only guards a lookup that already falls back to ICON_1000, so unknown
    	// IDs resolve to icon_1000 either way.
    	Icon icon = iconId2Icon( iconId );
		if (icon == null) {
			return R.drawable.icon_1000;	// defaultní ikonka
		}
		return icon.resourceId;
    }

    
    /**
	 * Zisk drawable podle ID ikonky.
	 */
	public static Drawable iconId2Drawable(Context context, int iconId) {
		Icon icon = Icon.iconId2Icon(iconId);
		if (icon == null) {
			return null;
		}
		// The context must be non-null. The resource comes from the resolved icon, so unknown IDs
		// show the default drawable.
		return context.getResources().getDrawable( icon.resourceId );
	}
	
	/**
	 * Zisk ikony položky; s inherit ji může zdědit z nadřazené sekce.
	 */
	public static Icon item2Icon(ListItem item, boolean inherit) {

		// Resolution order: the item's own icon, then (with inherit) the direct parent section's
		// icon, otherwise ICON_1000. Only one level is inherited, and each inherit costs one
		// DB.loadSection call.
		if (item == null) {
			return null;
		} else if (item.getIconId() != null) {
			return iconId2Icon( item.getIconId() );
		} else {
			// An item with no section, or a section that fails to load or has no icon, ends at
			// ICON_1000.
			if (inherit && item instanceof Item) {	// nemá, ale může zdědit...
				Item itemObj = (Item) item;
				if (itemObj.getItemSection() == null) {
					return Icon.ICON_1000;
				}
				Section section = DB.loadSection( itemObj.getItemSection().longValue() );
				if (section != null) {
					// nastavení může zakázat dědění ikonky z dashboardu
					if (Application.App.getContext().getResources().getBoolean(R.bool.inherite_dashboard_section_icon) && 
							section.getType() != null && section.getType().intValue() == SectionType.DASHBOARD.type) {
						return Icon.ICON_1000;
					}
					
					if (section.getIconId() != null) {
						return iconId2Icon(section.getIconId());
					}
				}
			} else if (inherit && item instanceof Section) {		// a sekce dědí ikonku z parenta....
				Section sectionObj = (Section) item;
				// A top-level section has no parent to inherit from.
				if (sectionObj.getSectionSection() == null) {
					return Icon.ICON_1000;
				}
				Section section = DB.loadSection( sectionObj.getSectionSection().longValue() );
				
				// nastavení může zakázat dědění ikonky z dashboardu
				if (Application.App.getContext().getResources().getBoolean(R.bool.inherite_dashboard_section_icon) && 
						section != null && section.getType() != null && section.getType().intValue() == SectionType.DASHBOARD.type) {
					return Icon.ICON_1000;
				}
				
				if (section != null && section.getIconId() != null) {
					return iconId2Icon(section.getIconId());
				}
			} else if (item instanceof Section) { // už jen Dashboard
				Section section = (Section)item;
				if (SectionType.isDashboardItem(section)) {
					return DashboardItem.valueOf(section).icon;
				}
			}
		}
		return Icon.ICON_1000;	
				
	}
	
	
	/**
	 * Zisk ID drawable ikony položky.
	 */
	public static Integer item2ResourceId(ListItem item, boolean inherit) {
		// Returns null only for a null item; every other case ends at some Icon.
		Icon icon = item2Icon(item, inherit);
		if (icon == null) {
			return null;
		} else {
			return icon.resourceId;
		}
	}
	
	
	/**
	 * Zisk drawable ikony položky.
	 */
	public static Drawable item2Drawable(Context context, ListItem item, boolean inherit) {
		Icon icon = item2Icon(item, inherit);
		if (icon == null) {
			return null;
		} else {
			// Follows the same resolution and fallback as item2Icon, so a non-null item always
			// gets a drawable.
			Drawable drawable = context.getResources().getDrawable( icon.resourceId );
			return drawable;
			
		}
	}
	

}
