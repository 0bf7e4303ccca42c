/*
 * Search results screen driven by search intents: a suggestion tap carries data such as "item-42",
 * which opens that item's detail, while a typed query is kept in lastQuery and the list is
 * reloaded from SearchSuggestionsProvider.getSearchedItems. Intents that arrive while the screen
 * is open go through the same handling but never close it.
 */
package cz.jalmevel.cityguide;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cz.jalmevel.cityguide.util.AsyncResult;
import cz.jalmevel.util.B;

public class SearchActivityOld extends ListItemActivity
{
    public static String message = "-1";

    private String lastQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        actionBar.setTitle(getString(R.string.search_title));
        actionBar.enableAction1Img(true);
        actionBar.setAction1Img(R.drawable.ic_action_search);

        handleIntent(getIntent(), true);
    }

    @Override
    public AsyncResult onLoadAsyncData(Object... params)
    {
        AsyncResult asyncResult = new AsyncResult();

        // The intent is read again here because onNewIntent replaces it; for other actions the
        // query from the previous search is reused.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction()))
        {
            lastQuery = B.getString(getIntent(), SearchManager.QUERY, null);
        }
        asyncResult.put("listables", SearchSuggestionsProvider.getSearchedItems(lastQuery));

        return asyncResult;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Stored first so that getIntent() in onLoadAsyncData sees this search.
        setIntent(intent);
        handleIntent(intent, false);
    }

    private void handleIntent(Intent intent, final boolean finishAfterReport)
    {
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            // Handle suggestion item click
            if (intent.getData() != null)
            {
                String suggestData = intent.getData().toString();
                // Data is split at the first '-': "item-42" gives type "item" and guid 42, and
                // only the item type opens a screen.
                String type = suggestData.substring(0, suggestData.indexOf('-'));
                long guid = Long.parseLong(suggestData.substring(suggestData.indexOf('-')+1));

                if (type.equals("item"))
                {
                    startActivity(ItemDetailActivity.intent(this, guid));
                }

                // When a suggestion launches the screen directly, it finishes so it does not stay
                // behind the detail.
                if (finishAfterReport)
                {
                    finish();
                }
            }
            // Handle searched item
            else
            {
                lastQuery = intent.getStringExtra(SearchManager.QUERY);

                adapter.getModel().clear();
                loadData();
            }
        }
    }

    @Override
    public void onActionClicked(View v)
    {
        if (v.getId() == R.id.actionbar_imgAction1)
        {
            onSearchRequested();
        }
    }
}
