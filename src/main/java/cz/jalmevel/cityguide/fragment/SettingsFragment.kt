/*
 * Builds the settings list, with a toggle label for localized notifications and a database wipe
 * button. It adds developer tools only when DevPrefs reports a development or debug build. Wipes
 * run through clean(), which shows loading and runs the job on the IO dispatcher. hideLoading()
 * moves back to the UI thread, and showUrlDebugPage re-imports the data and opens the dashboard.
 * The dialog reports its answer through localizedNotifChanged, which saves it and rebuilds the
 * list.
 */
package cz.jalmevel.cityguide.fragment

import android.preference.PreferenceManager
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.fragments.IDevModeDelegate
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.ButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Settings: localized notifications, wiping the app's data; for developers the info dialog,
// icons, log and reloading the data.
class SettingsFragment : BaseDynamicWidgetFragmentV2(false), ISettingsLocalizedNotifDialogFragment, IDevModeDelegate {

    /**
     * Fetches the default SharedPreferences on every read rather than holding them.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(appContext)
    /**
     * Prefilled with the current preparator URL and kept as a field, so edits survive rebuilds of
     * the list.
     */
    private val debugUrl = EditTextWidget("debugUrl").apply { textValue = C.preparatorUrl }

    override fun showData() {
        super.showData()
        val model = MyDynamicWidgetListModel()
        model.add(TextWidget("localizedNotif").apply {
            // A missing preference reads as false, so the label starts as off.
            setText(getString(if (prefs.getBoolean(LOCALIZED_NOTIF, false)) R.string.localized_notif_on else R.string.localized_notif_off))
            onClickListener = { navigator?.navigateSettingsLocalizedNotifDialogFragment(this@SettingsFragment) }
        })
        model.add(button(R.string.settings_clean_database) { clean { cleanDatabase() } })
        // A null result counts as false, so those tools stay hidden.
        if (DevPrefs.isDevOrDebug() == true) {
            model.add(button(R.string.settings_dev_info) {
                navigator?.navigateToDevDialogFragment(this, App.database.openHelper.readableDatabase.version.toString(), C.preparatorUrl, activity as? MainActivity)
            })
            model.add(button(R.string.settings_debug_icons) { navigator?.navigateToDebugIcon() })
            model.add(button(R.string.settings_logger) { navigator?.navigateToLogger() })
            model.add(button(R.string.settings_clean_and_load) { clean { debugCleanAndLoad() } })
            model.add(debugUrl)
            // Nothing starts when the field's text is null.
            model.add(button(R.string.settings_clean_with_url) { debugUrl.textValue?.let { url -> clean { debugCleanWithUrl(url) } } })
        }
        w.adapter?.updateData(model)
    }

    /**
     * The label text also serves as the widget's id.
     */
    private fun button(text: Int, onClick: () -> Unit) = ButtonWidget(getString(text)).apply {
        setText(getString(text))
        onClickListener = { onClick() }
    }

    /**
     * The job runs in GlobalScope, so it is not tied to this fragment's lifecycle. It runs with
     * this fragment as its receiver.
     */
    private fun clean(job: suspend SettingsFragment.() -> Unit) {
        w.showLoading()
        GlobalScope.launch(Dispatchers.IO) { job() }
    }

    /**
     * May be called from the IO job, so the work is posted to the UI thread. A detached fragment
     * has no activity, and nothing happens.
     */
    override fun hideLoading() {
        activity?.runOnUiThread { w.hideLoading() }
    }

    /**
     * A null URL makes the import use its default address.
     */
    fun showDebugPage() = showUrlDebugPage(null)

    // After a clean: the data imported again (from url, else the default address), then the dashboard shows it.
    fun showUrlDebugPage(url: String?) {
        CityguidePreparatorRepository().import(url).observe(viewLifecycleOwner) {
            // Any final status, whether success or error, ends on the dashboard.
            if (it.status != Status.LOADING) navigator?.navigateToDashboard()
        }
    }

    override fun localizedNotifChanged(enabled: Boolean) {
        // apply() saves asynchronously, and showData() then redraws the label from the new value.
        prefs.edit().putBoolean(LOCALIZED_NOTIF, enabled).apply()
        showData()
    }

    companion object {
        private const val LOCALIZED_NOTIF = "localized_notif"
    }
}
