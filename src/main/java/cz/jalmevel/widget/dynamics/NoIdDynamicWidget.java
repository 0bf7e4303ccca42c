/*
 * Base for widgets without a record; every instance passes -1 to DynamicWidget as its id.
 */
package cz.jalmevel.widget.dynamics;

/**
 * A widget that stands for no record, so it has no id of its own.
 */
public abstract class NoIdDynamicWidget<H extends ViewHolder> extends DynamicWidget<H> {

    public NoIdDynamicWidget() {
        super(-1);
    }
}
