/*
 * Reads and writes the app's per-user settings in a private SharedPreferences file. Guid sets are
 * stored as string sets and parsed back to Long on every read, and the dashboard order is stored
 * as "guid:position" strings. Each write uses apply(), which returns before the disk write
 * finishes, while later reads in the process already see the new value. UserInfo is kept as a
 * Moshi JSON string.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.SharedPreferences

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.UserInfo

// The fragment generation's own settings.
object CityguidePrefs {
    private const val HIDDEN_ITEMS = "hidden_items"
    private const val FAVORITE_ITEMS = "favorite_items"
    private const val OPENED_ITEMS = "opened_items"
    private const val MPLA_CARD = "mpla_card"
    private const val DASHBOARD_MAP = "dashboard_map"
    private const val INSTANCE_ID = "instance_id_from_token"
    private const val INSTANCE_NAME = "instance_name"
    private const val RESERVATION_ORGANIZATION_ID = "reservation_organization_id"
    private const val RESERVATION_ORGANIZATION_NAME = "reservation_organization_name"
    private const val PIN = "pin"
    private const val USER_INFO = "user_info"

    /**
     * Fetched anew on every use. NiaPrefs and TicketProfiPrefs open the same file through the same
     * resource, so keys must stay distinct across all three.
     */
    private val sharedPref: SharedPreferences
        get() = App.context().getSharedPreferences(App.context().getString(R.string.preference_file_key), Context.MODE_PRIVATE)

    // Items the user hid; an import marks them hidden again.
    var hiddenItems: Set<Long>
        get() = sharedPref.getStringSet(HIDDEN_ITEMS, emptySet())!!.mapNotNull { it.toLongOrNull() }.toHashSet()
        set(value) = sharedPref.edit().putStringSet(HIDDEN_ITEMS, value.map { it.toString() }.toSet()).apply()

    /**
     * Rewrites the whole set: a stored {5, 9} plus 7 writes {5, 7, 9}, and a guid already present
     * leaves the set unchanged.
     */
    fun addHiddenItem(guid: Long) {
        hiddenItems = hiddenItems + guid
    }

    fun isHidden(guid: Long) = hiddenItems.contains(guid)

    // The PIN that guards the resident cards; entering it authorizes this run of the app.
    var pin: String?
        get() = sharedPref.getString(PIN, null)
        set(value) = sharedPref.edit().putString(PIN, value).apply()

    /**
     * Held in memory only and never stored, so it is false again at every process start.
     */
    var authorized = false

    fun isAuthorized() = authorized

    // The items the user marked as favourite.
    val favoriteItems: Set<Long>
        get() = longSet(FAVORITE_ITEMS)

    fun addFavoriteItem(guid: Long) = putLongSet(FAVORITE_ITEMS, favoriteItems + guid)

    fun removeFavoriteItem(guid: Long) = putLongSet(FAVORITE_ITEMS, favoriteItems - guid)

    // The items whose detail was opened, for icons that show an opened state.
    fun itemOpened(guid: Long) = putLongSet(OPENED_ITEMS, longSet(OPENED_ITEMS) + guid)

    fun isItemOpened(guid: Long) = longSet(OPENED_ITEMS).contains(guid)

    // The linked MPLA payment card; none until the user links one.
    val mplaCard: String?
        get() = sharedPref.getString(MPLA_CARD, null)

    /**
     * Entries that are not numbers are dropped, e.g. {"12", "x"} reads as {12}.
     */
    private fun longSet(key: String) = sharedPref.getStringSet(key, emptySet())!!.mapNotNull { it.toLongOrNull() }.toHashSet()

    private fun putLongSet(key: String, value: Set<Long>) = sharedPref.edit().putStringSet(key, value.map { it.toString() }.toSet()).apply()

    // The user's order of the dashboard tiles: section guid to position ("guid:position" entries).
    fun loadDashboardMap(): Map<Long, Int> = sharedPref.getStringSet(DASHBOARD_MAP, emptySet())!!.mapNotNull {
        // An entry needs exactly one colon, a Long guid and an Int position. "42:3" gives 42 to 3,
        // while "42" or "42:a" is skipped; for a repeated guid, toMap keeps the last pair it
        // meets.
        it.split(":").takeIf { p -> p.size == 2 }?.let { p -> p[0].toLongOrNull()?.let { g -> p[1].toIntOrNull()?.let { g to it } } }
    }.toMap()

    /**
     * PushNotificationService compares the push id with this value and then overwrites it.
     */
    var instanceIdFromToken: String?
        get() = sharedPref.getString(INSTANCE_ID, null)
        set(value) = sharedPref.edit().putString(INSTANCE_ID, value).apply()

    fun getInstanceName(): String? = sharedPref.getString(INSTANCE_NAME, null)

    fun setInstanceName(name: String) = sharedPref.edit().putString(INSTANCE_NAME, name).apply()

    // The reservation price list (organization) the user picked; none means the default one.
    val reservationOrganizationId: String?
        get() = sharedPref.getString(RESERVATION_ORGANIZATION_ID, null)

    val reservationOrganizationName: String?
        get() = sharedPref.getString(RESERVATION_ORGANIZATION_NAME, null)

    /**
     * Both values are written in one edit, and clearReservationOrganization removes both, so they
     * stay paired.
     */
    fun setReservationOrganization(id: String, name: String) =
        sharedPref.edit().putString(RESERVATION_ORGANIZATION_ID, id).putString(RESERVATION_ORGANIZATION_NAME, name).apply()

    fun clearReservationOrganization() =
        sharedPref.edit().remove(RESERVATION_ORGANIZATION_ID).remove(RESERVATION_ORGANIZATION_NAME).apply()

    // When the section's screen was last opened (ms), 0 if never.
    fun sectionOpened(guid: Long): Long = sharedPref.getLong("section_opened_$guid", 0L)

    fun setSectionOpened(guid: Long) = sharedPref.edit().putLong("section_opened_$guid", System.currentTimeMillis()).apply()

    private val userInfoAdapter by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(UserInfo::class.java) }

    // The signed-in user of the city's account service (login's answer), kept as JSON; null when signed out.
    fun getUserInfo(): UserInfo? = sharedPref.getString(USER_INFO, null)?.let { userInfoAdapter.fromJson(it) }

    /**
     * Passing null removes the key, so getUserInfo then returns null.
     */
    fun setUserInfo(userInfo: UserInfo?) = sharedPref.edit().putString(USER_INFO, userInfo?.let { userInfoAdapter.toJson(it) }).apply()
}
