/*
 * Stores settings checkbox states as booleans in one private SharedPreferences file and builds
 * CheckboxWidget rows that read and write those states. A OneSignal row also sends the matching
 * tag through OneSignalUtils on each toggle. A local row only saves the state and reschedules the
 * starter job when checked. Missing states read as true. The unsubscribe-all dialog unchecks every
 * checkbox row silently, then saves false and sends 0 for each push category in one batch.
 */
package cz.jalmevel.cityguide.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.widget.CheckboxWidget;
import cz.jalmevel.cityguide.workmanager.StarterJobService;
import cz.jalmevel.widget.statics.StaticWidget;
import cz.jalmevel.widget.statics.StaticWidgetListModel;

public class SettingsUtils {

    public static String STREET_BIOKONTEJNERY_SUBSCRIBED_KEY = "STREET_BIOKONTEJNERY_SUBSCRIBED_KEY";
    public static String STREET_CISTENI_SUBSCRIBED_KEY = "STREET_CISTENI_SUBSCRIBED_KEY";
    public static String STREET_VETVEKONTEJNERY_SUBSCRIBED_KEY = "STREET_VETVEKONTEJNERY_SUBSCRIBED_KEY";
    public static String STREET_KONTEJNERY_SUBSCRIBED_KEY = "STREET_KONTEJNERY_SUBSCRIBED_KEY";
    public static String STREET_OSTATNI_SUBSCRIBED_KEY = "STREET_OSTATNI_SUBSCRIBED_KEY";


    public static CheckboxWidget createCheckBoxOnesignal(Context context, String title, String key) {
        // The widget starts from the saved state, which defaults to true for a key never saved.
        boolean checkState = SettingsUtils.getCheckedState(context, key);
        return new CheckboxWidget(title, checkState) {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    // The tag and the saved state are both updated on each toggle, so a key's tag
                    // and preference change together.
                    OneSignalUtils.subscribeSegment(key);
                } else {
                    OneSignalUtils.unsubscribeSegment(key);
                }
                SettingsUtils.saveCheckState(context, key, checked);
            }
        };
    }

    public static CheckboxWidget createCheckBoxLocal(Context context, String title, String key) {
        boolean checkState = SettingsUtils.getCheckedState(context, key);
        return new CheckboxWidget(title, checkState) {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                SettingsUtils.saveCheckState(context, key, checked);

                // Unchecking cancels nothing here; only a check schedules the starter job through
                // a FirebaseJobDispatcher on the Google Play driver.
                if(checked) {
                    // Schedule the starter job again
                    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
                    StarterJobService.Companion.schedule(dispatcher);
                }
            }
        };
    }

    public static void saveCheckState(Context context, String key, boolean checked) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                SETTINGS_FILE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, checked);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after it sees the new value.
        editor.apply();
    }

    /**
     * Name of the preferences file shared by every checkbox key; changing it makes all saved
     * states read as their defaults.
     */
    private static final String SETTINGS_FILE_KEY = "cz.jalmevel.cityguide.SETTINGS_FILE_KEY";

    public static boolean getCheckedState(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                SETTINGS_FILE_KEY, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(key, defaultValue);
    }

    private static boolean getCheckedState(Context context, String key) {
        return getCheckedState(context, key, true);
    }

    public static void showUnsubscribeAllDialog(final Context context, final StaticWidgetListModel model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The negative button has a null listener, so it only closes the dialog.
        builder.setMessage(R.string.settings_unsubscribe_all_dialog)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        for (StaticWidget widget :
                                model) {
                            // Unchecking without firing the listener avoids one tag send and one
                            // save per row; the batch calls below do both for all categories at
                            // once.
                            if (widget instanceof CheckboxWidget) {
                                ((CheckboxWidget) widget).uncheckWithoutFireListener();
                            }
                        }
                        saveUncheckedAll(context);
                        OneSignalUtils.unsubscribeAllSegments(context);
                    }
                })
                .setNegativeButton(R.string.no, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static void saveUncheckedAll(Context context) {
        // Keys come from the same array that OneSignalUtils.unsubscribeAllSegments uses by
        // default, so the saved states and the tags cover the same keys.
        String[] categoryTypes = context.getResources().getStringArray(R.array.push_category_types);
        for (String key :
                categoryTypes) {
            saveCheckState(context, key, false);
        }
    }
}
