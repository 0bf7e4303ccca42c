/*
 * Maps numeric contact type codes to enum constants that carry an icon resource, and turns a
 * contact into an Android intent. A lookup goes from the Contact to its type code and then scans
 * values() in order. createContactIntent switches on the result to call the matching Intents
 * helper.
 */
package cz.jalmevel.cityguide.constant;

import android.content.Intent;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.entity.Contact;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.StringUtils;

public enum ContactType {

	PHONE(
		1, 			// type 
		R.drawable.ic_button_phone),
	
	EMAIL(
		2, 			// type 
		R.drawable.ic_button_email),
	
	WWW(
		3, 			// type 
		R.drawable.ic_button_web),
	
	/**
	 * EBOX reuses the web icon. createContactIntent has no case for it, so it falls to the default
	 * branch and returns null.
	 */
	EBOX(
		4, 			// type (datová schránka)
		R.drawable.ic_button_web),
	;

	public final int			type;
	public final int			iconResourceId;

	private ContactType(int type, int iconResourceId) {
		this.type = type;
		this.iconResourceId = iconResourceId;
		
	}

	public static ContactType valueOf(Contact contact) {
		if (contact == null) {
			return null;
		} else {
			return valueOf(contact.getType());
		}
	}
	
	/**
	 * A null Integer is rejected before intValue() is called. An unknown code such as 9 matches no
	 * constant and also yields null.
	 */
	public static ContactType valueOf(Integer type) {
		if (type == null) {
			return null;
		} else {
			for (ContactType obj : ContactType.values()) {
				if (obj.type == type.intValue()) {
					return obj;
				}
			}
		}
		return null;
	}

	/**
	 * Vytvoří intent pro kontaktování.
	 */
	public static Intent createContactIntent(Contact contact) {
		// A null contact or an empty value returns null before any type lookup.
		if (contact != null && !StringUtils.isEmpty(contact.getValue())) {
			ContactType contactType = valueOf(contact);
			if (contactType == null) {
				return null;
			}
			switch (contactType) {
				case PHONE:
					return Intents.callPhoneNumber(contact.getValue());
				case EMAIL:
					return Intents.sendEmail(contact.getValue());
				case WWW:
					return Intents.browseURL(contact.getValue());
				default:
					return null;
			}
		} else {
			return null;
		}
	}

}
