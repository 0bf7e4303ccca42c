/*
 * Maps a media card's numeric type (1 text, 2 image) to an enum constant by a linear scan,
 * returning null for a null card, a null type or an unknown code.
 */
package cz.jalmevel.cityguide.constant;

import cz.jalmevel.cityguide.entity.MediaCard;

public enum MediaCardType {

	TEXT(
		1), 										// type
	IMAGE(
		2), 										// type
	
	;

	public final int			type;

	private MediaCardType(int type) {
		this.type = type;
	}

	public static MediaCardType valueOf(MediaCard mediaCard) {
		if (mediaCard == null) {
			return null;
		} else {
			return valueOf(mediaCard.getType());
		}
	}

	public static MediaCardType valueOf(Integer type) {
		if (type == null) {
			return null;
		} else {
			for (MediaCardType obj : MediaCardType.values()) {
				if (obj.type == type.intValue()) {
					return obj;
				}
			}
		}
		return null;
	}

}
