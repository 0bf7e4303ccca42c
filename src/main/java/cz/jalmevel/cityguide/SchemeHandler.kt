package cz.jalmevel.cityguide

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

import cz.jalmevel.cityguide.fragment.AdvancedMapFragment
import cz.jalmevel.cityguide.fragment.MPListFragment
import cz.jalmevel.cityguide.fragment.ParticipatoryListFragment
import cz.jalmevel.cityguide.fragment.SectionMapFragment
import cz.jalmevel.cityguide.fragment.SectionWidgetFragment
import cz.jalmevel.cityguide.fragment.cards.CardsFragment
import cz.jalmevel.cityguide.fragment.reservation.ReservationListFragment
import cz.jalmevel.cityguide.fragment.Survey2Fragment
import cz.jalmevel.cityguide.fragment.TicketProfiLoginFragment
import cz.jalmevel.cityguide.fragment.TicketProfiMapFragment
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.praha13.fragment.ProfileFragment
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.util.Intents

// What a section's or link's URL opens: the app's own cityguide:// links, other apps, the web.
object SchemeHandler {
    private const val SCHEME = "cityguide"

    // A URL without a scheme is not one the app can open.
    fun parseUrl(url: String?): Uri {
        // Null, empty and whitespace-only input all throw; for example, "  " trims to empty.
        // Trimming also drops stray spaces around a pasted link.
        val uri = Uri.parse(url?.trim()?.takeIf { it.isNotEmpty() } ?: throw IllegalArgumentException("no url"))
        // A bare word such as "section" parses with a null scheme and is rejected here.
        if (uri.scheme.isNullOrEmpty()) throw IllegalArgumentException("no scheme in $url")
        return uri
    }

    // Leaving the app: web pages and other apps.
    fun shouldShowLeaveDialog(p: Uri) = p.scheme == "http" || p.scheme == "https" || (p.scheme == SCHEME && p.host == "open")

    // Opens the links that are no section screen; false leaves the URL to the caller.
    fun handleSpecials(p: Uri, nav: NavigationController): Boolean = when {
        // Web links are opened here, tinted with the theme's primaryEtColor, and count as handled.
        p.scheme == "http" || p.scheme == "https" -> {
            ChromeTabUtils.launch(p.toString(), appContext.getThemeColor(R.attr.primaryEtColor))
            true
        }
        // Any other foreign scheme is left to the caller.
        p.scheme != SCHEME -> false
        p.host == "link" -> {
            // Counts as handled even when guid is missing, is not a number or loads nothing; then
            // nothing happens.
            p.getQueryParameter("guid")?.toLongOrNull()?.let { DB.sectionDao().loadBrief(it) }?.let { nav.navigate(it) }
            true
        }
        // The result is whatever Intents.startSafe returns. FLAG_ACTIVITY_NEW_TASK is needed
        // because appContext is not an activity.
        p.host == "phone" -> Intents.startSafe(appContext, Intents.callPhoneNumber(p.getQueryParameter("number")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // Launches the installed app named by androidPackage, or else the Intents.openAppStore
        // intent for it; a link without androidPackage returns false.
        p.host == "open" -> p.getQueryParameter("androidPackage")?.let { pkg ->
            val intent = appContext.packageManager.getLaunchIntentForPackage(pkg)?.addCategory(Intent.CATEGORY_LAUNCHER)
                ?: Intents.openAppStore(pkg)
            Intents.startSafe(appContext, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } ?: false
        else -> false
    }

    // The screen of a section URL (cityguide://section?guid=N, cityguide://reservations), or null when the URL names none.
    fun getSectionFragment(swc: SectionBrief?, p: Uri): Fragment? {
        // Checked before ownScreen and needs no section.
        if (p.scheme == SCHEME && p.host == "reservations") return ReservationListFragment()
        // A null from ownScreen falls through to the section lookup. This happens for an unknown
        // host, or for "survey2" without id and "mapbox" without swc.
        if (p.scheme == SCHEME) ownScreen(swc, p)?.let { return it }
        if (p.scheme != SCHEME || p.host != "section") return null
        // The section loaded by guid wins. A missing or unparseable guid, or one that loads
        // nothing, falls back to swc, and with neither the result is null.
        val section = p.getQueryParameter("guid")?.toLongOrNull()?.let { DB.sectionDao().loadBrief(it) } ?: swc ?: return null
        return SectionWidgetFragment.newInstance(section)
    }

    // The screens of their own a section's URL names (cityguide://HOST).
    private fun ownScreen(swc: SectionBrief?, p: Uri): Fragment? = when (p.host) {
        "ticketing_profi" -> TicketProfiMapFragment.newInstance()
        "ticketing_profi_login" -> TicketProfiLoginFragment.newInstance()
        "marketplace" -> MPListFragment.newInstance(p.getQueryParameter("slug"), swc?.title.orEmpty(), false)
        "participatory" -> ParticipatoryListFragment.newInstance()
        "survey2" -> p.getQueryParameter("id")?.let { Survey2Fragment.newInstance(it) }
        "profile" -> ProfileFragment()
        "cards" -> CardsFragment.newInstance(swc?.title)
        "map" -> SectionMapFragment.newInstance(sectionGuid = p.getQueryParameter("guid")?.toLongOrNull(), sectionTitle = swc?.title.orEmpty(), sectionColor = null,
            parkingUrl = p.getQueryParameter("parkingUrl"), showRefreshButton = p.getQueryParameter("parkingUrl") != null)
        "mapbox" -> swc?.let { AdvancedMapFragment.newInstance(it) }
        else -> null
    }
}
