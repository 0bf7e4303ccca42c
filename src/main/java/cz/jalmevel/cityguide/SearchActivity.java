/*
 * Live item search screen: each change of the action-bar search text is stored, the shown list is
 * emptied and a background load runs onLoadAsyncData. That method queries the database with the
 * stored text and returns the items under the "listables" key. The keyboard is shown while the
 * screen is resumed and hidden when it pauses.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.jalmevel.cityguide.util.AsyncResult;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.util.Intents;

public class SearchActivity extends ListItemActivity
{
    String queryString;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        actionBar.enableSearch(true);
    }

    /**
     * Runs on every change of the text; clearing first keeps results for the previous text out of
     * the list while the new load runs.
     */
    public void onQueryTextChange (String s)
    {
        queryString = s;
        adapter.getModel().clear();
        loadAsyncData(null);
    }

    @Override
    public AsyncResult onLoadAsyncData(Object... params)
    {
        AsyncResult asyncResult = new AsyncResult();
        asyncResult.put("listables", DB.loadItemsSearch(queryString));
        return asyncResult;
    }

    public static Intent intent(Context context)
    {
        return Intents.intent(context, R.string.activity_search);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        actionBar.switchKeyboard(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        actionBar.switchKeyboard(true);
    }

    @Override
    protected CharSequence getEmptyListText() {
        return "Nebyly nalezeny žádné položky.";
    }
}
