/*
 * Stores the profi login answer as Moshi JSON in the shared preference file and derives from it
 * whether hidden content shows. The user guid is only read here.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.SharedPreferences

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginRes

// The ticketing-profi sign-in (sign_in's answer, kept as JSON).
object TicketProfiPrefs {
    private const val RESPONSE = "ticket_profi_response"
    private const val USER_GUID = "ticket_profi_user_guid"

    private val sharedPref: SharedPreferences
        get() = App.context().getSharedPreferences(App.context().getString(R.string.preference_file_key), Context.MODE_PRIVATE)
    /**
     * Built once, on first use.
     */
    private val adapter by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(TicketProfiLoginRes::class.java) }

    /**
     * Assigning null removes the key, so showHidden then returns false.
     */
    var response: TicketProfiLoginRes?
        get() = sharedPref.getString(RESPONSE, null)?.let { adapter.fromJson(it) }
        set(value) = sharedPref.edit().putString(RESPONSE, value?.let { adapter.toJson(it) }).apply()

    // A signed-in profi user also sees the hidden sections and items.
    fun showHidden() = !response?.jwt.isNullOrBlank()

    // The signed-in user's own item (business card) guid; 0 when none is known.
    fun userGuid(): Long = sharedPref.getLong(USER_GUID, 0L)
}
