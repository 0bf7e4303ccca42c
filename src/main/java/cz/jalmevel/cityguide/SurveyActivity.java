/*
 * Survey list screen: a background load reads the survey questions from the database and returns
 * them under the "listables" key. The action bar gets a title, and an empty list shows a text from
 * resources. The launch intent carries the survey section guid as PARAM_SECTION_GUID.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.jalmevel.cityguide.constant.DashboardItem;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.util.AsyncResult;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.util.Intents;

public class SurveyActivity extends ListItemActivity
{
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        actionBar.setTitle(R.string.surveys_title);
    }

    @Override
    public AsyncResult onLoadAsyncData(Object... params)
    {
        AsyncResult asyncResult = new AsyncResult();
        asyncResult.put("listables", DB.loadSurveyQuestions());
        return asyncResult;
    }

    /**
     * Any item change reloads the whole question list rather than updating one row.
     */
    @Override
    public void onItemChange(Item receivedItem)
    {
        loadData();
    }

    public static Intent intent(Context context)
    {
        Intent intent = Intents.intent(context, R.string.activity_survey);
        intent.putExtra("PARAM_SECTION_GUID", DashboardItem.SURVEY.guid);
        return intent;
    }

    @Override
    protected CharSequence getEmptyListText() {
        return getString(R.string.surveys_none_available);
    }
}
