/*
 * Holds the current configuration in three properties that only apply() replaces, all from one
 * JSON text. Initializing the object reads the bundled resource, so the first access anywhere
 * loads the defaults. fetch() later replaces them on the calling thread, which is why MainActivity
 * calls it from a worker thread.
 */
package cz.jalmevel.cityguide.config

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.RemoteConfigModel

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

// The app's remote configuration: the bundled default (res/raw/remote_config.json) until fetch()
// brings the server's one (R.string.remote_config_url). "config_version" names the version.
object RemoteConfig {
    private val moshi = Moshi.Builder().build()

    var model: RemoteConfigModel = RemoteConfigModel()
        private set
    var ui: RemoteConfigUI = RemoteConfigUI()
        private set
    var version: String = ""
        private set

    init {
        App.context().resources.openRawResource(R.raw.remote_config).bufferedReader().use { apply(it.readText()) }
    }

    private fun apply(json: String) {
        // A null parse result keeps the previous model. Malformed JSON throws here, which fetch()
        // catches.
        model = moshi.adapter(RemoteConfigModel::class.java).fromJson(json) ?: model
        // ui comes from the "ui" object parsed separately. Without that key ui keeps its value,
        // and a reply lacking config_version keeps the old version.
        JSONObject(json).let { o ->
            o.optJSONObject("ui")?.let { ui = moshi.adapter(RemoteConfigUI::class.java).fromJson(it.toString()) ?: ui }
            version = o.optString("config_version", version)
        }
    }

    // Blocking; the old values stay when the server cannot be reached.
    fun fetch(): Boolean = try {
        // A new OkHttpClient is built for each call. The body is applied only for a 2xx response,
        // and the Boolean result reports exactly that.
        OkHttpClient().newCall(Request.Builder().url(App.context().getString(R.string.remote_config_url)).build())
            .execute().use { r -> r.isSuccessful.also { if (it) apply(r.body!!.string()) } }
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

fun getConfigVersion(config: RemoteConfig): String = config.version

@JsonClass(generateAdapter = true)
class RemoteConfigUI {
    /**
     * Initialized in place, so a configuration without these objects still has defaults to read.
     */
    var colors = Colors()
    var iconMapPinInset = Inset()

    @JsonClass(generateAdapter = true)
    class Colors {
        var primaryColor: String? = null
        var mapPinColor: String? = null
        var badgeTintColor: String = "#FFFFFF"
        var badgeBackgroundColor: String = "#D32F2F"
        var badgeNewTintColor: String = "#FFFFFF"
        var badgeNewBackgroundColor: String = "#388E3C"
    }

    @JsonClass(generateAdapter = true)
    class Inset {
        var left = 0
        var top = 0
        var right = 0
        var bottom = 0
    }
}
