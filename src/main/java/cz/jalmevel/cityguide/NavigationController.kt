/*
 * Turns navigation requests such as URLs, items, sections, tabs and dialogs into fragment
 * transactions on one FragmentManager and one container. Most screen methods follow one pattern:
 * look at the fragment now in the container, do nothing if it already has the target class, and
 * otherwise replace it and push a back stack entry so Back returns to the previous screen. URL
 * navigation passes through customHandle, then SchemeHandler parsing, then a leave dialog or
 * special handling, and only then a section fragment. URLs that cannot be parsed open outside the
 * app. Tab and tutorial navigation clear the stack instead of pushing, and dialogs are found again
 * through fixed tags.
 */
package cz.jalmevel.cityguide

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cz.jalmevel.cityguide.config.RemoteConfig
import cz.jalmevel.cityguide.config.getConfigVersion
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.fragment.BaseFragment
import cz.jalmevel.cityguide.fragment.BookingFragment
import cz.jalmevel.cityguide.fragment.DebugIconFragment
import cz.jalmevel.cityguide.fragment.DefectsFragment
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.EditorItemFragment
import cz.jalmevel.cityguide.fragment.ErrorFragment
import cz.jalmevel.cityguide.fragment.IMpRefreshDelegate
import cz.jalmevel.cityguide.fragment.IRefreshDelegate
import cz.jalmevel.cityguide.fragment.ISettingsLocalizedNotifDialogFragment
import cz.jalmevel.cityguide.fragment.LeaveAppDialogFragment
import cz.jalmevel.cityguide.fragment.LeaveExternalAppDialogFragment
import cz.jalmevel.cityguide.fragment.ListFragmentSimpleMHD
import cz.jalmevel.cityguide.fragment.LoggerFragment
import cz.jalmevel.cityguide.fragment.MpRatingDialogFragment
import cz.jalmevel.cityguide.fragment.ProfileFragmentEmailNotVerified
import cz.jalmevel.cityguide.fragment.RatingDialogFragment
import cz.jalmevel.cityguide.fragment.SectionMapFragment
import cz.jalmevel.cityguide.fragment.SectionViewPagerFragment
import cz.jalmevel.cityguide.fragment.SettingsFragment
import cz.jalmevel.cityguide.fragment.SettingsLocalizedNotifDialogFragment
import cz.jalmevel.cityguide.fragment.SurveyDetailFragment
import cz.jalmevel.cityguide.fragment.VideoFragment
import cz.jalmevel.cityguide.fragment.reservation.ReservationBookingDetailFragment
import cz.jalmevel.cityguide.fragment.reservation.ReservationListFragment
import cz.jalmevel.cityguide.fragment.tutorial.TutorialTabFragment
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.EditorItem
import cz.jalmevel.cityguide.utils.Platform
import cz.jalmevel.cityguide.utils.PushNotificationService
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.defects.Defect
import cz.jalmevel.et_kutils.fragments.DevDialogFragment
import cz.jalmevel.et_kutils.fragments.IDevModeDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.getETColor

/**
 * containerId is the view every guarded method checks and replaces. Several later methods write to
 * R.id.container directly, so they act on the same view only when the controller was built with
 * that id. customHandle gets the first chance at every URL; its default returns false, so URLs
 * fall through to the normal handling.
 */
open class NavigationController(fragmentManager: FragmentManager, containerId: Int, val customHandle: (String?) -> Boolean = { false }) : FragmentNavigator(containerId, fragmentManager) {


    fun navigate(fragment: BaseFragment) {
        // The guard skips the push only when the fragment in the container has exactly the class
        // BaseFragment. A subclass has a different javaClass, so it does not match.
        fragmentManager.takeIf { it.findFragmentById(containerId)?.javaClass != BaseFragment::class.java }?.let {
            it.beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit()
        }
    }

    // Wraps a bare URL in a fresh SectionBrief so it follows the same path as URLs that come from
    // sections.
    fun navigate(url: String) {
        navigate(SectionBrief().apply { this.url = url })
    }

    // The default for withLeaveDialog is read from RC.hasLeaveAppDialog on each call, so callers
    // that do not pass it follow the current config value.
    open fun navigate(swc: SectionBrief?, withLeaveDialog: Boolean = RC.hasLeaveAppDialog) {

        // When customHandle returns true for the URL, which may be null, none of the steps below
        // run.
        if (customHandle(swc?.url)) return

        // A parse failure means the app cannot route the URL itself. A non-null URL then goes to
        // the leave dialog or straight to a Chrome custom tab tinted with primaryEtColor. A null
        // URL is dropped silently.
        val parsedUrl = try {
            SchemeHandler.parseUrl(swc?.url)
        } catch (e: Exception) {
            if (swc?.url != null) {
                if (withLeaveDialog) {
                    navigateWithLeaveAppDialog(swc)
                } else {
                    ChromeTabUtils.launch(swc.url!!, appContext.getThemeColor(R.attr.primaryEtColor))
                }
            }
            return
        }

        // SchemeHandler decides per parsed URL whether a confirmation is needed, and only when the
        // caller allows the dialog.
        if (withLeaveDialog && SchemeHandler.shouldShowLeaveDialog(parsedUrl)) {
            navigateWithLeaveAppDialog(swc)
        } else if (!SchemeHandler.handleSpecials(parsedUrl, this)) {
            // If getSectionFragment returns null, the elvis return leaves navigate before commit,
            // so nothing is replaced or pushed.
            fragmentManager.takeIf { it.findFragmentById(containerId)?.javaClass != Fragment::class.java }?.let {
                it.beginTransaction()
                    .replace(containerId, SchemeHandler.getSectionFragment(swc, parsedUrl)
                        ?: return)
                    .addToBackStack(null)
                    .commit()
            }
        }
    }

    // Installs the dashboard as the base screen. The fragment comes from getFragmentX with the
    // dashboard_default_class resource, and ErrorFragment is used when that yields null.
    fun navigateToDashboard(context: Context = appContext) {
        var fragment = context.getFragmentX(R.string.dashboard_default_class)
        // The arguments are set before the fallback, so only the resolved dashboard, not
        // ErrorFragment, gets TOOLBAR_DONT_SHOW_BACK and hides its back arrow.
        fragment?.let {
            it.arguments = Bundle().apply {
                putBoolean(TOOLBAR_DONT_SHOW_BACK, true)
            }
        }

        if (fragment == null) fragment = ErrorFragment.newInstance()

        // commitNowAllowingStateLoss runs at once and without a back stack entry, and it is
        // allowed even after the activity state has been saved.
        fragmentManager.beginTransaction()
            .replace(containerId, fragment, "Dashboard")
            .commitNowAllowingStateLoss()

        // The same instance is replaced again on R.id.container inside a back stack entry named
        // "Dashboard". Both transactions use the tag "Dashboard", which isDashboardAdded looks up.
        fragmentManager.beginTransaction()
            .addToBackStack("Dashboard")
            .replace(R.id.container, fragment, "Dashboard")
            .commitAllowingStateLoss()
    }

    // Compares the class of the incoming fragment, not the instance, so asking for the tab already
    // shown does nothing. When the tab changes, the stack is cleared and the tab is placed without
    // a back stack entry, making it the root.
    fun navigateToTabFragment(fragment: Fragment) {
        if (fragmentManager.findFragmentById(containerId)?.javaClass != fragment.javaClass) {
            fragmentManager.clearStack()
            fragmentManager.beginTransaction()
                .replace(containerId, fragment)
                .commit()
        }
    }

    fun navigateToTutorial() {
        // The chain continues only when the tutorial is not already shown and clearStack returns
        // non-null. The fragment is built through reflection, which needs a public no-argument
        // constructor.
        fragmentManager.takeIf { it.findFragmentById(containerId)?.javaClass != TutorialTabFragment::class.java }
            ?.clearStack()?.apply {
                beginTransaction()
                    .replace(containerId, TutorialTabFragment::class.java.newInstance())
                    .commit()
            }
    }


    // Pushes the defect list unless a DefectsFragment is already in the container.
    fun navigateToDefects2() {
        fragmentManager.takeIf { it.findFragmentById(containerId)?.javaClass != DefectsFragment::class.java }?.let {

            it.beginTransaction()
                .replace(containerId, DefectsFragment())
                .addToBackStack(null)
                .commit()
        }
    }

    // Unlike the list, this has no class guard, so each call pushes another DefectsFragment for
    // the given defect, even on top of the list.
    fun navigateToDefect2(defect: Defect) {
        fragmentManager.let {

            it.beginTransaction()
                .replace(containerId, DefectsFragment.newInstance(defect))
                .addToBackStack(null)
                .commit()
        }
    }

    fun navigateToSettings() {
        fragmentManager.takeIf { it.findFragmentById(containerId)?.javaClass != SettingsFragment::class.java }?.let {

            it.beginTransaction()
                    .replace(containerId, SettingsFragment())
                    .addToBackStack(null)
                    .commit()
        }
    }

    fun navigateToVideo() {
        fragmentManager.takeIf { it.findFragmentById(containerId)?.javaClass != VideoFragment::class.java }?.let {

            it.beginTransaction()
                .replace(containerId, VideoFragment())
                .addToBackStack(null)
                .commit()
        }
    }

    fun navigateToProfileNotVerified() {
        fragmentManager.takeIf { it.findFragmentById(containerId)?.javaClass != ProfileFragmentEmailNotVerified::class.java }?.let {

            it.beginTransaction()
                .replace(containerId, ProfileFragmentEmailNotVerified())
                .addToBackStack(null)
                .commit()
        }
    }

    // Uses the same guard as navigateToProfileNotVerified. If that profile screen is already
    // shown, the card-loading variant is not pushed.
    fun navigateToProfileNotVerifiedLoadMplaCard() {

        fragmentManager.takeIf { it.findFragmentById(containerId)?.javaClass != ProfileFragmentEmailNotVerified::class.java }?.let {

            it.beginTransaction()
                .replace(containerId, ProfileFragmentEmailNotVerified.newInstanceShouldLoadNewMplaCard())
                .addToBackStack(null)
                .commit()
        }
    }

    fun navigateToDebugIcon() {
        fragmentManager.takeIf { it.findFragmentById(containerId)?.javaClass != DebugIconFragment::class.java }?.let {

            it.beginTransaction()
                .replace(containerId, DebugIconFragment())
                .addToBackStack(null)
                .commit()
        }
    }

    // Opens the editor for an existing EditorItem. It is skipped when an EditorItemFragment is
    // already in the container.
    fun navigateToEditorItemFragment(item: EditorItem, categories: HashMap<String, String>?) {
        fragmentManager.takeIf { it.findFragmentById(containerId)?.javaClass != EditorItemFragment::class.java }?.let {

            it.beginTransaction()
                .replace(containerId, EditorItemFragment.newInstance(item, categories))
                .addToBackStack(null)
                .commit()
        }
    }

    // Opens the editor from an item type and section slug instead of an item, with the same
    // one-editor guard.
    fun navigateToEditorItemFragment(itemType: ItemType, sectionSlug: String, categories: HashMap<String, String>?) {
        fragmentManager.takeIf { it.findFragmentById(containerId)?.javaClass != EditorItemFragment::class.java }?.let {

            it.beginTransaction()
                .replace(containerId, EditorItemFragment.newInstance(itemType, sectionSlug, categories))
                .addToBackStack(null)
                .commit()
        }
    }

    fun navigateToDeparts(item: ItemFull) {
        fragmentManager.takeIf { it.findFragmentById(containerId)?.javaClass != ListFragmentSimpleMHD::class.java }?.let {

            it.beginTransaction()
                .replace(containerId, ListFragmentSimpleMHD.newInstance(item))
                .addToBackStack(null)
                .commit()
        }
    }

    fun navigateToBookings(item: ItemFull) {
        fragmentManager.takeIf { it.findFragmentById(containerId)?.javaClass != BookingFragment::class.java }?.let {

            it.beginTransaction()
                .replace(containerId, BookingFragment.newInstance(item))
                .addToBackStack(null)
                .commit()
        }
    }

    // Has no class guard, so each call pushes another map under the tag "SectionMapFragment".
    // commitAllowingStateLoss lets it run after state has been saved.
    open fun navigateToSectionMapFragment(items: ArrayList<ItemFull>? = null, itemGuids: ArrayList<Long>? = null, sectionTitle: String, sectionColor: Int? = null, path: String? = null) {
        fragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.container, SectionMapFragment.newInstance(items, itemGuids, sectionTitle = sectionTitle, sectionColor = sectionColor, path = path),"SectionMapFragment")
            .commitAllowingStateLoss()
    }

    // Pushes a survey detail tinted with the theme's primaryEtColor, with no duplicate check.
    fun navigateToSurveyDetailPribram(guid: Long) {
        fragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.container, SurveyDetailFragment.newInstance(guid, appContext.getThemeColor(R.attr.primaryEtColor)),"SurveyDetailFragment")
            .commitAllowingStateLoss()
    }

    // Pushes a pager for the section that opens at itemGuid. Each call adds a back stack entry.
    open fun navigateToSectionViewPager(itemGuid: Long, section: SectionFull) {
        fragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, SectionViewPagerFragment.newInstance(section, itemGuid), "SectionViewPagerFragment")
                .commitAllowingStateLoss()
    }

    // Either item or itemGuid identifies the detail. A null sectionColor falls back to the theme
    // attribute defaultSectionColor.
    open fun navigateToDetail(item: ItemFull? = null, itemGuid: Long? = null, sectionColor: Int? = null, sharable: Boolean? = null) {

        fragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, DetailFragment.newInstance(item, itemGuid, sectionColor
                        ?: appContext.getThemeColor(R.attr.defaultSectionColor), sharable = sharable), "DetailFragment")
                .commitAllowingStateLoss()
    }

    // Returns null when R.id.container is empty or holds a fragment that is not a BaseFragment.
    fun getLastFragment() = fragmentManager.findFragmentById(R.id.container) as? BaseFragment

    // The "leave_dialog" tag check means repeated taps while the dialog is up do not stack more
    // dialogs.
    fun navigateWithLeaveAppDialog(section: SectionBrief?) {
        fragmentManager.takeIf { it.findFragmentByTag("leave_dialog") == null }?.apply {
            LeaveAppDialogFragment.newInstance(section).show(beginTransaction(), "leave_dialog")
        }
    }

    fun navigateWithExternalAppLeaveDialog(func: () -> Unit) {
        // The confirmation dialog is shown only when the config flag is true.
        if (!c.hasLeaveExternalAppDialog) {
            func()
        } else {
            // Shows the dialog only when none with this tag exists. func is handed to the dialog
            // to run there, and with no dialog it runs at once above.
            fragmentManager.takeIf { it.findFragmentByTag("external_leave_dialog") == null }?.apply {
                LeaveExternalAppDialogFragment.newInstance(func).show(beginTransaction(), "external_leave_dialog")
            }
        }
    }

    // Because apply is inline, the return in the tag check leaves this whole method, so an
    // existing "rating_dialog" blocks a second one. The transaction begun in ft is then never
    // used.
    fun navigateToRatingDialogFragment(etguid: String, iRefreshDelegate: IRefreshDelegate) {
        fragmentManager.beginTransaction().also { ft ->

            fragmentManager.findFragmentByTag("rating_dialog")?.apply { return }

            RatingDialogFragment.newInstance(etguid, iRefreshDelegate).apply {
                show(ft, "rating_dialog")
            }
        }
    }

    // Same single-instance rule as the rating dialog, under its own tag "mp_rating_dialog".
    fun navigateToMpRatingDialogFragment(l: Long, iRefreshDelegate: IMpRefreshDelegate) {
        fragmentManager.beginTransaction().also { ft ->

            fragmentManager.findFragmentByTag("mp_rating_dialog")?.apply { return }

            MpRatingDialogFragment.newInstance(l, iRefreshDelegate).apply {
                show(ft, "mp_rating_dialog")
            }
        }
    }

    fun navigateSettingsLocalizedNotifDialogFragment(delegate: ISettingsLocalizedNotifDialogFragment) {
        fragmentManager.beginTransaction().also { ft ->

            fragmentManager.findFragmentByTag("notif_dialog")?.apply { return }

            // The delegate is assigned to the new instance after newInstance and before show.
            SettingsLocalizedNotifDialogFragment.newInstance().apply {
                this.delegate = delegate
                show(ft, "notif_dialog")
            }
        }
    }

    // Unlike the other dialogs, an existing "debug_dialog" is dismissed and a new one shown, so
    // calling this again refreshes its content. The rename flow below relies on this. The cast
    // assumes that tag only ever holds a DevDialogFragment.
    fun navigateToDevDialogFragment(iDevModeDelegate: IDevModeDelegate, importerVersion: String, importerUrl: String, activity: MainActivity? = null) {
        fragmentManager.beginTransaction().also { ft ->

            fragmentManager.findFragmentByTag("debug_dialog")?.apply { (this as DevDialogFragment).dismiss() }

            // Collects the app version name and code, the SDK level, device model and hardware,
            // the importer version and the remote config version into one newline-separated block.
            val version = "Verze: ${Platform.getAppVersionName()} (${Platform.getAppVersionCode()})\n" +
                    "Android SDK: ${Build.VERSION.SDK_INT}\n" +
                    "Model: ${Build.MODEL}\n" +
                    "Hardware: ${Build.HARDWARE}\n" +
                    "Room DB: 86\n" +
                    "Importer DB: $importerVersion\n" +
                    "Remote Config: ${getConfigVersion(RemoteConfig)}"

            // The dialog's main text gets the instance id appended, while versionText shows the
            // block without it.
            val version2 = version + "\nInstanceId: " + CityguidePrefs.instanceIdFromToken

            val versionText = TextWidget().apply {
                setText(version)
                paddingTopPx = 0
                paddingBottomPx = 0
                paddingLeftPx = 0
                paddingRightPx = 0
            }

            val versionText2 = TextWidget().apply {
                setText("Název zařízení: ${CityguidePrefs.getInstanceName() ?: "-"}")
                paddingTopPx = 0
                paddingBottomPx = 0
                paddingLeftPx = 0
                paddingRightPx = 0
                // The click does nothing unless an activity was passed. With the default null, the
                // name row cannot be edited.
                onClickListener = {
                    activity?.also { ac ->

                        val input = EditText(ac).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT
                            )
                            setPadding(24.dp, 16.dp, 24.dp, 16.dp)
                            setText(CityguidePrefs.getInstanceName())
                        }

                        AlertDialog.Builder(ac).apply {
                            setTitle("Zadejte název")
                            setView(input)
                            // Saves the typed name, calls
                            // PushNotificationService.callUpdate(true), and reopens this dialog
                            // with the same arguments so the new name is shown.
                            setPositiveButton(appContext.getString(R.string.ok)) { _, _ ->
                                CityguidePrefs.setInstanceName(input.text.toString())
                                PushNotificationService.callUpdate(true)
                                navigateToDevDialogFragment(iDevModeDelegate, importerVersion, importerUrl, ac)
                            }
                            setNegativeButton(appContext.getString(R.string.cancel)) { _, _ -> }
                            show()
                        }

                        // Runs after show, so the field that is now visible gets focus.
                        input.requestFocus()
                    }
                }
            }

            // The first two rows go to the dialog's version area, and the importer, base URL and
            // button rows go to its footer.
            val versionWidgets = arrayListOf<MyDynamicWidget<*>>(versionText, versionText2)

            val importUrlText = TextWidget().apply {
                setText("Importer URL: $importerUrl")
                paddingTopPx = 0
                paddingBottomPx = 0
                paddingLeftPx = 0
                paddingRightPx = 0
            }

            val mppBaseUrlText = TextWidget().apply {
                setText("MPP base URL: ${RC.general.mppBaseUrl}")
                paddingTopPx = 0
                paddingBottomPx = 0
                paddingLeftPx = 0
                paddingRightPx = 0
            }

            // Calls the same callUpdate(true) as the rename flow, without changing the instance
            // name.
            val forceUpdateButton = ButtonWidget().apply {
                paddingTopPx = 8.dp
                paddingBottomPx = 8.dp
                paddingLeftPx = 0
                paddingRightPx = 0
                setText("update Instance Id".uppercase())
                setTextColor(color = appContext.getETColor(R.color.white))
                gravity = Gravity.CENTER
                onClickListener = {
                    PushNotificationService.callUpdate(true)
                }
                setBackgroundButtonColor(appContext.getETColor(R.color.colorPrimary))
            }

            val footerWidgets = arrayListOf<MyDynamicWidget<*>>(importUrlText, mppBaseUrlText, forceUpdateButton)

            DevDialogFragment.newInstance("Info", version2, iDevModeDelegate, versionWidgets, footerWidgets).apply {
                show(ft, "debug_dialog")
            }
        }
    }

    fun navigateToLogger() {
        fragmentManager.takeIf { it.findFragmentById(containerId)?.javaClass != LoggerFragment::class.java }?.let {

            it.beginTransaction()
                .replace(containerId, LoggerFragment())
                .addToBackStack(null)
                .commit()
        }
    }

    // Ensures a ReservationListFragment sits under the detail, so Back from the detail lands on
    // the list.
    fun navigateToReservationDetailFromReservationRoot(reservationId: String, organizationId: String? = null) {
        val fm = fragmentManager

        // Remove any detail fragments or other screens on top until we reach Reservations root
        while (fm.backStackEntryCount > 0 && fm.findFragmentById(containerId) !is ReservationListFragment) {
            if (!fm.popBackStackImmediate()) break
        }
        // No list was found in the stack, so everything is popped and a new list is installed as
        // the root without a back stack entry. executePendingTransactions makes it current before
        // the detail is pushed.
        if (fm.findFragmentById(containerId) !is ReservationListFragment) {
            while (fm.backStackEntryCount > 0) {
                if (!fm.popBackStackImmediate()) break
            }

            fm.beginTransaction()
                .replace(containerId, ReservationListFragment())
                .commitAllowingStateLoss()
            fm.executePendingTransactions()
        }

        // Push the reservation detail on top of the list
        fm.beginTransaction()
                .addToBackStack(null)
                .replace(containerId, ReservationBookingDetailFragment.newInstance(reservationId, organizationId), "ReservationBookingDetailFragment")
                .commitAllowingStateLoss()
        // Runs the push at once, so on return the container already holds the detail.
        fm.executePendingTransactions()
    }

    // Finds the tag set by navigateToDashboard, which may sit anywhere in the manager, not only in
    // the container.
    fun isDashboardAdded() = fragmentManager.findFragmentByTag("Dashboard") != null

    // Searches every fragment the manager holds, not just the one in the container, and returns
    // the first ProfileFragmentEmailNotVerified, or null if there is none.
    fun geProfileFragment() = fragmentManager.fragments.firstOrNull { it is ProfileFragmentEmailNotVerified } as? ProfileFragmentEmailNotVerified

    // Uses the same clearStack helper that tab and tutorial navigation run before they replace the
    // root.
    fun clearBackstack() {
        fragmentManager?.clearStack()
    }

}
