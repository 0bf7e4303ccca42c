/*
 * Either shows a pushed message as a list of text widgets or forwards a notification to the
 * dashboard. If the intent carries showMessage, as intents from intent() always do, it sets the
 * title and adds the message and an optional footer. Otherwise it parses the JSON in the
 * com.parse.Data extra, copies title, alert and guid into a DashboardActivity intent, starts it,
 * and finishes this screen.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.jalmevel.cityguide.widget.TextWidget;
import cz.jalmevel.util.BundleUtils;
import cz.jalmevel.util.EmptinessChecker;
import cz.jalmevel.util.Intents;
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter;
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel;
import cz.jalmevel.widget.dynamics.MapperContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationActivity extends BaseListActivity
{
    private static final String TAG = PushNotificationActivity.class.getName();

    @Override
    protected DynamicWidgetListAdapter createAdapter()
    {
        MapperContext mapper = createMapper();

        // TextWidget must be registered so the adapter can render the widgets added in onLoadData.
        mapper.register(TextWidget.class);

        return new DynamicWidgetListAdapter(this, mapper);
    }

    @Override
    public void onLoadData()
    {
        super.onLoadData();

        DynamicWidgetListModel model = adapter.getModel();
        // Cleared first so reloading does not append the same widgets again.
        model.clear();

        Intent intent = getIntent();

        boolean showMessage = BundleUtils.getBoolean(intent, "showMessage", false);
        if (showMessage)
        {
            // Budeme zobrazovat msg.
            actionBar.setTitle(BundleUtils.getString(intent, "title", getString(R.string.notification_default_titile)));
            // A missing message extra gives an empty text widget rather than none.
            model.add(new TextWidget(BundleUtils.getString(intent, "message", "")));

            String footer = BundleUtils.getString(intent, "infoFooterMessage", null);
            // The footer widget is added only for non-empty footer text.
            if (EmptinessChecker.isNotEmpty(footer))
            {
                model.add(new TextWidget(footer));
            }
        }
        else
        {
            // Jedem do detailu, podle toho co je v intent.
            String jsonData = intent.getExtras().getString("com.parse.Data");

            if (EmptinessChecker.isNoneEmpty(jsonData))
            {
                try
                {
                    final JSONObject notification = new JSONObject(jsonData);
                    // A missing key yields null, so the dashboard extra is null rather than
                    // absent.
                    final String title = notification.has("title") ? EmptinessChecker.nvl(notification.getString("title")) : null;
                    final String alert = notification.has("alert") ? EmptinessChecker.nvl(notification.getString("alert")) : null;
                    final String itemGuid = notification.has("guid") ? EmptinessChecker.nvl(notification.getString("guid")) : null;

                    Intent dashboardIntent = DashboardActivity.intent(this);
                    dashboardIntent.putExtra("notificationReceived", true);
                    dashboardIntent.putExtra("notificationItemGuid", itemGuid);
                    dashboardIntent.putExtra("notificationTitle", title);
                    dashboardIntent.putExtra("notificationMessage", alert);
                    // CLEAR_TOP reuses a dashboard already in the task and removes the activities
                    // above it.
                    dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(dashboardIntent);
                    finish();
                }
                catch (JSONException e)
                {
                    // Unparseable JSON is only logged. The screen stays open with an empty list.
                    Log.e(TAG, "Something went wrong with the notification", e);
                }
            }
        }

        // Called on both branches, including after finish(), so the list reflects the cleared or
        // filled model.
        adapter.notifyDataSetChanged();
    }

    public static Intent intent(Context ctx, String title, String message, String infoFooterMessage)
    {
        Intent intent = Intents.intent(ctx, R.string.activity_push_notification);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("showMessage", true);
        intent.putExtra("infoFooterMessage", infoFooterMessage);
        return intent;
    }
}
