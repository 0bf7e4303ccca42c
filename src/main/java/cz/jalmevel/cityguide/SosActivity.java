/*
 * Item list screen for the SOS section; its launch intent carries the SOS section guid as
 * PARAM_SECTION_GUID, and the rest comes from ListItemActivity.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;

import cz.jalmevel.cityguide.constant.DashboardItem;
import cz.jalmevel.util.Intents;

public class SosActivity extends ListItemActivity
{
    public static Intent intent(Context context)
    {
        Intent intent = Intents.intent(context, R.string.activity_sos);
        intent.putExtra("PARAM_SECTION_GUID", DashboardItem.SOS.guid);
        return intent;
    }
}
