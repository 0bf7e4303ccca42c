/*
 * Lists the stored highlights: onLoadAsyncData returns them from the database under the
 * "listables" key, and every item change calls loadData to refresh the list. The first text action
 * opens the screen for adding a new highlight.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cz.jalmevel.cityguide.constant.DashboardItem;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.util.AsyncResult;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.util.Intents;

public class HighlightsActivity extends ListItemActivity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        actionBar.setAction1Text(R.string.highlight_add_new);
        actionBar.enableAction1Text(true);
	}

	@Override
	public AsyncResult onLoadAsyncData(Object... parameters) {
        AsyncResult asyncResult = new AsyncResult();
		asyncResult.put("listables", DB.loadHighlights());
		return asyncResult;
	}

    @Override
    public void onItemChange(Item item) {
        loadData();
    }

    @Override
    public void onActionClicked(View view) {
        switch (view.getId()) {
            case R.id.actionbar_txtAction1:
                startActivity(HighlightAddActivity.intent(this));
                break;
        }
    }

    public static Intent intent(final Context context) {
        Intent intent = Intents.intent(context, R.string.activity_highlight);
        // The section guid extra ties this screen to the highlights dashboard entry.
        intent.putExtra("PARAM_SECTION_GUID", DashboardItem.HIGHLIGHTS.guid);

        return intent;
    }

}
