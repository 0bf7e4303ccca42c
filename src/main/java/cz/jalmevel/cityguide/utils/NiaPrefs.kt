/*
 * Stores two server answers as Moshi JSON strings in the shared preference file. Each property
 * parses on read and serialises on write, so every get builds a new object, and changes to it are
 * kept only after it is assigned back.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.SharedPreferences

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.EshopTokenRes
import cz.jalmevel.cityguide.model.NiaEnvelope

// The NIA sign-in (niaRegRes) and the token the e-shop and voucher calls send (create_token's answer), kept as JSON.
object NiaPrefs {
    private const val TOKEN = "nia_jwt_token_res"
    private const val REGISTRATION = "nia_reg_res"

    private val sharedPref: SharedPreferences
        get() = App.context().getSharedPreferences(App.context().getString(R.string.preference_file_key), Context.MODE_PRIVATE)
    /**
     * One Moshi with reflective Kotlin support, built on first use and shared by both adapters.
     */
    private val moshi by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }
    private val adapter by lazy { moshi.adapter(EshopTokenRes::class.java) }
    private val regAdapter by lazy { moshi.adapter(NiaEnvelope::class.java) }

    /**
     * Assigning null removes the stored JSON, so the getter then returns null; the same holds for
     * niaRegRes.
     */
    var niaJWTTokenRes: EshopTokenRes?
        get() = sharedPref.getString(TOKEN, null)?.let { adapter.fromJson(it) }
        set(value) = sharedPref.edit().putString(TOKEN, value?.let { adapter.toJson(it) }).apply()

    var niaRegRes: NiaEnvelope?
        get() = sharedPref.getString(REGISTRATION, null)?.let { regAdapter.fromJson(it) }
        set(value) = sharedPref.edit().putString(REGISTRATION, value?.let { regAdapter.toJson(it) }).apply()
}
