/*
 * Keeps only item entries whose start date lies after the current moment, sorts them, and puts the
 * filtered list back under "listables" before the base class shows it.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;

import cz.jalmevel.cityguide.constant.DashboardItem;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.util.AsyncResult;
import cz.jalmevel.util.Intents;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CleaningActivity extends ListItemActivity {

    @Override
    public void onAsyncDataLoaded(AsyncResult data) {
        // Entries that are not Item objects are dropped by the loop below.
        List<ListItem> cleaningItems = (List<ListItem>) data.get("listables");

        List<ListItem> futureCleaningItems = new ArrayList<>();

        for (ListItem i : cleaningItems) {
            if (i instanceof Item) {
                Item item = (Item) i;

                // Compared with the current time, so a cleaning starting earlier today is left
                // out.
                if (item.getStartDate().after(new Date())) {
                    futureCleaningItems.add(i);
                }
            }
        }

        // Sorted once only items are left (sortCleaning compares items).
        sortCleaning(futureCleaningItems);

        data.put("listables", futureCleaningItems);

        super.onAsyncDataLoaded(data);
    }

    public static Intent intent(Context c) {
        Intent intent = Intents.intent(c, R.string.activity_cleaning);
        // Section guid under which the base list activity loads its data.
        intent.putExtra("PARAM_SECTION_GUID", DashboardItem.CLEANING.guid);
        return intent;
    }

    @Override
    protected CharSequence getEmptyListText() {
        return getString(R.string.empty_list_no_cleaning);
    }
}
