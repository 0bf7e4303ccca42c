/*
 * Notification settings screen built as a static widget list. onCreate loads the push category
 * names and types from resources, sets the title and an optional About action, then fillModel adds
 * a caption, one checkbox per category, a local street-cleaning checkbox, a description and an
 * unsubscribe-all button. Saved instance state is neither stored nor restored, so the list is
 * rebuilt from resources every time.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cz.jalmevel.cityguide.util.SettingsUtils;
import cz.jalmevel.cityguide.widget.ButtonStaticWidget;
import cz.jalmevel.cityguide.widget.CaptionStaticWidget;
import cz.jalmevel.cityguide.widget.TextStaticWidget;
import cz.jalmevel.util.Intents;
import cz.jalmevel.widget.statics.StaticWidgetListModel;

public class SettingsActivity extends BaseStaticAppCompatActivity
{
    public static final String SETTINGS_FILE_KEY = "cz.jalmevel.cityguide.SETTINGS_FILE_KEY";

    protected String[] pushCategory;
    protected String[] pushCategory_types;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        // Passing null starts the superclass without any saved state.
        super.onCreate(null);

        pushCategory = getResources().getStringArray(R.array.push_category);
        pushCategory_types = getResources().getStringArray(R.array.push_category_types);
        // finish() only schedules the close; the title and model below are still set up.
        if (pushCategory.length < 1)
        {
            finish();
        }

        actionBar.setTitle(getString(R.string.settings_title));
        if (getResources().getBoolean(R.bool.info_insettings_enabled))
        {
            actionBar.setAction1Text(R.string.activity_title_about);
            actionBar.enableAction1Text(true);
        }

        fillModel();
    }

    protected void fillModel()
    {
        pushCategory = getResources().getStringArray(R.array.push_category);
        pushCategory_types = getResources().getStringArray(R.array.push_category_types);

        final StaticWidgetListModel listModel = adapter.getModel();

        listModel.add(new CaptionStaticWidget(getString(R.string.settings_category_caption), ""));

        // Names and types are paired by index, so the types array needs at least as many entries
        // as the names array.
        for (int i=0; i<pushCategory.length; i++)
        {
            listModel.add(SettingsUtils.createCheckBoxOnesignal(this, pushCategory[i], pushCategory_types[i]));
        }

        listModel.add(SettingsUtils.createCheckBoxLocal(this, getString(R.string.settings_street_cleaning), SettingsUtils.STREET_CISTENI_SUBSCRIBED_KEY));

        listModel.add(new TextStaticWidget(getString(R.string.settings_description)));
        // The dialog gets the same list model that holds the checkboxes above.
        listModel.add(new ButtonStaticWidget(getString(R.string.settings_unsubscribe_all), R.drawable.ic_notifications_off)
        {
            @Override
            public void onClick(View button)
            {
                SettingsUtils.showUnsubscribeAllDialog(SettingsActivity.this, listModel);
            }
        });
    }

    public static Intent intent(Context context)
    {
        return Intents.intent(context, R.string.activity_settings);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // do nothing
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // do nothing
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        setIntent(intent);
    }

    /**
     * Every action click opens About; the only action enabled here is the text shown when the
     * about-in-settings flag is on.
     */
    @Override
    public void onActionClicked(View v)
    {
        startActivity(AboutActivity.intent(this));
    }
}
