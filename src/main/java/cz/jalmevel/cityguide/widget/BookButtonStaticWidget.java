/*
 * A booking button with a clock icon. On click it passes the stored item guid and identifier to
 * the context, which must implement BookingDelegate. Both values go into the saved bundle, so a
 * restored widget books the same item.
 */
package cz.jalmevel.cityguide.widget;

import android.os.Bundle;
import android.view.View;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.util.BookingDelegate;

public class BookButtonStaticWidget extends ButtonStaticWidget {
    /**
     * Zero and null after the no-argument constructor until onRestoreInstanceState fills them from
     * the bundle.
     */
    private long itemGuid;
    private String identifier;


    public BookButtonStaticWidget()
    {
    }
    public BookButtonStaticWidget(String label, long itemGuid, String identifier) {
        super(label, R.drawable.ic_button_clock);
        this.itemGuid = itemGuid;
        this.identifier = identifier;
    }

    @Override
    public void onClick(View v) {
        ((BookingDelegate) getContext()).book(itemGuid, identifier);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putLong("itemGuid", itemGuid);
        bundle.putString("identifier", identifier);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        identifier = bundle.getString("identifier");
        itemGuid = bundle.getLong("itemGuid");
    }
}
