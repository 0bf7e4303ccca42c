/*
 * Lists the messages of one section through the load hooks of ListItemActivity. The section guid
 * comes from the launching intent and must be set before the base onCreate. The load hook fetches
 * that section's messages, filters them and stores them under "listables". The loaded hook tries
 * once more when that list is empty, then hands the result to the base class. Opening the screen
 * zeroes the new-messages count.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.jalmevel.cityguide.constant.DashboardItem;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.kotlin_utils.FakeDB;
import cz.jalmevel.cityguide.util.AsyncResult;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.util.Intents;

import java.util.List;

public class MessagesActivity extends ListItemActivity {

    long guid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getExtras() must not be null here. Both intent() factories always put
        // PARAM_SECTION_GUID, so the MESSAGES guid default only applies to intents built elsewhere
        // that carry other extras. Set before super.onCreate, which starts the load.
        this.guid = getIntent().getExtras().getLong("PARAM_SECTION_GUID", DashboardItem.MESSAGES.guid);
        super.onCreate(savedInstanceState);
        Application.App.getPreferences().putNewMessagesCount(0L);

    }

    @Override
    public AsyncResult onLoadAsyncData(Object... params) {
        AsyncResult result = new AsyncResult();
        DB.releaseStreetsForCleaning();
        result.put("listables", FakeDB.filterItems(DB.loadMessages(this.guid)));
        return result;
    }

    @Override
    public void onAsyncDataLoaded(AsyncResult asyncResult) {
        // Assumes "listables" holds a List, as put by onLoadAsyncData; an empty list leads to one
        // more load with the same guid before the base class gets the result.
        if (((List<?>) asyncResult.get("listables")).size() == 0) {
            asyncResult.put("listables", FakeDB.filterItems(DB.loadMessages(this.guid)));
        }
        super.onAsyncDataLoaded(asyncResult);
    }

    public static Intent intent(Context context) {
        Intent intent = Intents.intent(context, R.string.activity_messages);
        intent.putExtra("PARAM_SECTION_GUID", DashboardItem.MESSAGES.guid);
        return intent;
    }

    public static Intent intent(Context context, long guid) {
        Intent intent = Intents.intent(context, R.string.activity_messages);
        intent.putExtra("PARAM_SECTION_GUID", guid);
        return intent;
    }

    @Override
    protected DashboardItem getDashboardType(Item item) {
        return DashboardItem.MESSAGES;
    }
}
