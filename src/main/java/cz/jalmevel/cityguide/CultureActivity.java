/*
 * Lists the events stored in DB as visited and reloads the whole list whenever any item changes.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;

import cz.jalmevel.cityguide.constant.DashboardItem;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.util.AsyncResult;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.util.Intents;

public class CultureActivity extends ListItemActivity {

    @Override
    public AsyncResult onLoadAsyncData(Object... params) {
        AsyncResult result = new AsyncResult();
        // Replaces the base loading with the visited events only.
        result.put("listables", DB.loadVisitedEvents());
        return result;
    }

    @Override
    public void afterLoadAsyncData(AsyncResult data) {
        // Sets the empty-list text after each load; the list view decides whether it is shown.
        textView.setText(getEmptyListText());
    }

    @Override
    public void onItemChange(Item item) {
        // Any item change reloads the list, since a change may add or remove a visited event.
        loadData();
    }

    public static Intent intent(Context context) {
        Intent intent = Intents.intent(context, R.string.activity_culture);
        intent.putExtra("PARAM_SECTION_GUID", DashboardItem.DIARY.guid);
        return intent;
    }

    @Override
    protected CharSequence getEmptyListText() {
        return getString(R.string.diary_empty_list);
    }
}
