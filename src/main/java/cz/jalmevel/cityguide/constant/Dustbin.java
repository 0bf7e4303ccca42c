package cz.jalmevel.cityguide.constant;

import cz.jalmevel.cityguide.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Waste bin kinds parsed from a space-separated code string.
 */
public enum Dustbin {

	/** Popelnice na směsný odpad. */
	SC(
		"sc", 						// type 
		R.string.dustbin_sc), 		// label
	
	/** Popelnice na směsný a velkoobjemový odpad. */	
	NK(
		"nk", 						// type 
		R.string.dustbin_nk), 		// label
	
	/** Popelnice na plasty. */	
	P(
		"p", 						// type 
		R.string.dustbin_p), 		// label
	
	/** Popelnice na papír. */	
	SB(
		"sb", 						// type 
		R.string.dustbin_sb), 		// label
	
	/** Popelnice na kompost. */
	U(
		"u", 						// type 
		R.string.dustbin_u), 		// label
	
	/** Oddělený sběr - plechovky a kartóny */
	K(
		"ko", 						// type 
		R.string.dustbin_k), 		// label
	
	
	
	;

	public final String			type;
	public final int			labelId;

	private Dustbin(String type, int labelId) {
		this.type = type;
		this.labelId = labelId;
	}
	
	/**
	 * Never returns null. A null input gives an empty list. Unknown or empty tokens (e.g. from
	 * double spaces) are dropped, and a duplicate code yields duplicate entries. Example: "sc P
	 * xx" gives [SC, P].
	 */
	public static List<Dustbin> fromString(String textValue) {
		List<Dustbin> result = new ArrayList<Dustbin>();
		if (textValue != null) {
			for (String type : textValue.split(" ")) {
				Dustbin obj = of(type);
				if (obj != null) {
					result.add(obj);
				}
			}
		}
		return result;
	}
	

	/**
	 * Matching trims the input and ignores case, so " SC " finds SC. Declaration order decides
	 * ties.
	 */
	public static Dustbin of(String type) {
		if (type == null) {
			return null;
		} else {
			for (Dustbin obj : Dustbin.values()) {
				if (obj.type.equalsIgnoreCase(type.trim())) {
					return obj;
				}
			}
		}
		return null;
	}
	
}
