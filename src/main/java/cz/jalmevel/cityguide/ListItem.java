/*
 * Getters through which listings title, search, order and draw an icon for any row, whatever class
 * backs it.
 */
package cz.jalmevel.cityguide;

/**
 * A row of a section listing: an entity.Item or an entity.Section.
 */
public interface ListItem {

    String getTitle();

    String getSearchText();

    Integer getSortIndex();

    Integer getIconId();
}
