/*
 * Immutable, serializable record of one map entry: a guid, a Type saying whether it is an item, a
 * section or a gallery guide, an active flag and an optional selected gallery point guid.
 */
package cz.jalmevel.cityguide.map;

import cz.jalmevel.cityguide.entity.Item;

import java.io.Serializable;

public class MapContent implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Type {
		ITEM,
		SECTION,
		GALLERY_GUIDE
	}

	public final long guid;
	public final Type type;
	public final boolean active;
	public final long selectedGalleryPointGuid;

	public MapContent(final long guid, final Type type, final boolean active) {
		this.guid = guid;
		this.type = type;
		this.active = active;
		// -1 marks that no gallery point is selected; only the four-argument constructor sets any
		// other value.
		this.selectedGalleryPointGuid = -1;
	}

	public MapContent(final long guid, final Type type, final boolean active, final long selectedGalleryPointGuid) {
		this.guid = guid;
		this.type = type;
		this.active = active;
		this.selectedGalleryPointGuid = selectedGalleryPointGuid;
	}

	public MapContent(final Item item, final boolean active) {
		this(item.getGuid(), Type.ITEM, active);
	}
}
