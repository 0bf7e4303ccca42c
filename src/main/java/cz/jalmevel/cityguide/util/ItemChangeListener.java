/*
 * Declares a single callback that receives an Item.
 */
package cz.jalmevel.cityguide.util;

import cz.jalmevel.cityguide.entity.Item;

public interface ItemChangeListener {
    void onItemChange(Item item);
}
