/*
 * Button that switches an item in or out of the cultural diary by its visited date: null means
 * add, and a click sets it to now; any other value means remove, and a click clears it.
 * setupValues derives title and icon from that state, and a click saves the item, derives them
 * again, rebinds the button and notifies item listeners.
 */
package cz.jalmevel.cityguide.widget;

import android.view.View;
import android.widget.Button;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.util.CalendarUtils;

public class FavouriteButtonWidget extends ButtonWidget {

    private Item item;

    public FavouriteButtonWidget(Item item) {
        // The parent gets the add title and icon first; setupValues then replaces them to match
        // the item.
        super(Application.App.getContext().getString(R.string.addToCulturalDiary), R.drawable.ic_button_add_to_diary);
        this.item = item;
        setupValues();
    }

    private void setupValues() {
        title = Application.App.getContext().getString(item.getVisitedDate() == null ? R.string.addToCulturalDiary : R.string.removeFromCulturalDiary);
        leftIconResourceId = item.getVisitedDate() == null ? R.drawable.ic_button_add_to_diary : R.drawable.ic_button_remove_from_diary;
    }

    @Override
    public void onClick(View v) {
        item.setVisitedDate(item.getVisitedDate() == null ? CalendarUtils.now() : null);
        item.update();
        setupValues();
        mapButton((Button)v);
        Application.App.fireItemChangeListeners(item);
    }
}
