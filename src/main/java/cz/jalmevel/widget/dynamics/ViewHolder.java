/*
 * Plain base holder; subclasses add fields for their own views.
 */
package cz.jalmevel.widget.dynamics;

/**
 * Views of one list row, looked up once; id is the widget the row was last mapped for.
 */
public class ViewHolder {

    public long id;

    public ViewHolder() {
    }
}
