package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.SharedPreferences

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.EshopTokenRes

// The NIA sign-in token the e-shop and voucher calls send (create_token's answer, kept as JSON).
object NiaPrefs {
    private const val TOKEN = "nia_jwt_token_res"

    private val sharedPref: SharedPreferences by lazy {
        App.context().getSharedPreferences(App.context().getString(R.string.preference_file_key), Context.MODE_PRIVATE)
    }
    private val adapter by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(EshopTokenRes::class.java) }

    var niaJWTTokenRes: EshopTokenRes?
        get() = sharedPref.getString(TOKEN, null)?.let { adapter.fromJson(it) }
        set(value) = sharedPref.edit().putString(TOKEN, value?.let { adapter.toJson(it) }).apply()
}
