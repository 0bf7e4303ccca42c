/*
 * Declares an empty class with no fields or methods.
 */
package cz.jalmevel.cityguide;

public class WidgetListDialog {
}
